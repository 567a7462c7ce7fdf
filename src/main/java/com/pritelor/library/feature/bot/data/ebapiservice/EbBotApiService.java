/*
 * Turns a BotQuery into a Flowable that sends one bot request per subscription and emits one
 * parsed response. The query text and database version go as URL parameters, while the
 * conversation id and context go in a JSON body. parseResponse maps the reply's meta and data
 * objects into an EbBotApiServiceResponse, or into a FailedApiServiceResponse that query turns
 * into a BotApiNetworkException.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;

import com.pritelor.library.feature.bot.data.BotApiService;
import com.pritelor.library.feature.bot.data.BotApiServiceResponse;
import com.pritelor.library.feature.bot.data.BotQuery;
import com.pritelor.library.feature.bot.data.FailedApiServiceResponse;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DebugUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EbBotApiService implements BotApiService {

    private final Context context;
    private final EbBotApiConfig config;
    private final BotAdditionalContentParser contentParser;

    public EbBotApiService(Context context, EbBotApiConfig config, BotAdditionalContentParser contentParser) {
        this.context = context;
        this.config = config;
        this.contentParser = contentParser;
    }

    @Override
    public Flowable<BotApiServiceResponse> query(BotQuery query) {

        // A blank query sends nothing and returns a Flowable that completes at once with no items.
        if (Util.isNotEmpty(query.getQuery())) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("term", URLEncoder.encode(query.getQuery(), "UTF-8"));
                params.put("db_version", Database.getDbVersion());
                if (DebugUtil.isDebug()) {
                    params.put("debug", true);
                }

                String contextData = query.getContext();
                // The context must be JSON object text; anything else throws JSONException and
                // yields Flowable.error before any request is made.
                JSONObject contextObject = contextData == null ? null : new JSONObject(contextData);

                JSONObject post = new JSONObject();

                // Both keys are always present in the body, explicitly null when the query has no
                // value.
                if (query.getConversationId() != null) {
                    post.put("conversation_id", query.getConversationId());
                } else {
                    post.put("conversation_id", JSONObject.NULL);
                }

                if (contextData != null) {
                    post.put("context", contextObject);
                } else {
                    post.put("context", JSONObject.NULL);
                }

                return Flowable.create(emitter -> {
                    // Created inside the emitter, so each subscription triggers its own request.
                    BotEbApiRequest request = new BotEbApiRequest(context, AttendeeApi.getInstance());
                    request.setPostBody(post);
                    request.withParams(params);
                    request.onJsonObject((success, r, data) -> {
                        BotApiServiceResponse response = parseResponse(success, data);
                        if (response instanceof FailedApiServiceResponse) {
                            // tryOnError does not throw if the downstream is already cancelled.
                            emitter.tryOnError(new BotApiNetworkException());
                        } else {
                            // Success emits exactly one response, followed by completion.
                            emitter.onNext(response);
                            emitter.onComplete();
                        }
                    });
                    request.schedule();
                }, BackpressureStrategy.BUFFER);

            } catch (UnsupportedEncodingException | JSONException e) {
                return Flowable.error(e);
            }
        }

        return Flowable.empty();
    }

    BotApiServiceResponse parseResponse(boolean success, JSONObject data) {
        BotApiServiceResponse response;
        // Starts as the failure result and is replaced only when meta, meta.type and data all
        // parse.
        response = new FailedApiServiceResponse();
        if (success && data != null) {
            try {
                JSONObject meta = data.getJSONObject("meta");

                Date timestamp = DateUtil.now();
                String type = meta.getString("type");
                // isNull is true for both missing keys and JSON null, so absent optional fields
                // become null rather than throwing.
                String intent = meta.isNull("intent") ? null : meta.getString("intent");
                String query = meta.isNull("query") ? null : meta.getString("query");
                // optString turns a numeric id into text, so 42 becomes "42".
                String conversationId = meta.isNull("conversation_id") ? null : meta.optString("conversation_id");
                JSONObject contextObject = meta.isNull("context") ? null : meta.optJSONObject("context");
                // The context object is kept as serialized JSON, the same form query parses from
                // BotQuery.getContext.
                String context = contextObject == null ? null : contextObject.toString();

                JSONObject dataObject = data.getJSONObject("data");

                String text = dataObject.isNull("text") ? null : dataObject.optString("text");
                String additionalContent = dataObject.isNull("additional_content") ? null : dataObject.optString("additional_content");
                // Item ids are read from dataObject later, when getItemsOfType is called.
                EbCompoundBotMessageData compoundData = new EbCompoundBotMessageData(config, dataObject);

                List<BotAdditionalContent> parsedAdditionalContent = contentParser.parse(additionalContent);

                response = new EbBotApiServiceResponse(true, timestamp, type, intent, query, text, compoundData, conversationId, context, parsedAdditionalContent);

            } catch (JSONException e) {
                // A JSON error leaves the failure result, which query reports as a
                // BotApiNetworkException.
                Log.verbose("EventbaseBotService", e.getMessage());
            }
        }

        return response;
    }
}

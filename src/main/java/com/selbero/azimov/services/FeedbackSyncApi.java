package com.selbero.azimov.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for synchronising Feedback answers to the server
 */
public class FeedbackSyncApi {
        /**
         * Created lazily on the first getInstance call. The constructor is protected so only this
         * package or a subclass can build another instance.
         */
        protected static FeedbackSyncApi instance;
        protected boolean fullSync;
        protected List<FeedbackAnswer> answers;

        protected FeedbackSyncApi() {

        }

        /**
         * Get the singleton instance
         *
         * @return the instance
         */
        public static FeedbackSyncApi getInstance() {
                if (instance == null) {
                        instance = new FeedbackSyncApi();
                }
                return instance;
        }

        /**
         * Refresh favorites
         */
        public void refreshFavorites() {
                markFavoritesFromConfig();
        }

        /**
         * Check and mark all favorites from the CONFIG
         */
        public void markFavoritesFromConfig() {
            // An entry is used only when it is non-null, at least 1, and has no answers of type
            // "e". Such events get requestFeedback(fav, true).
            final List<Long> favs = CONFIG.getEventFeedbackInjectedFavorites();

            for (int i= 0; i < favs.size(); ++i) {
                final Long fav = favs.get(i);
                if (fav != null && fav >= 1 && !FeedbackAnswers.hasAnswersForEvent(fav, "e")) {
                    EventFavorites.requestFeedback(fav, true);
                }
            }
        }

        /**
         * Whether the sync is a full sync
         *
         * @return flag indicating whether sync is full
         */
        public boolean isFullSync() {
                return fullSync;
        }

        /**
         * Set the feedback answers
         *
         * @param answers the answers
         */
        public void setAnswers(List<FeedbackAnswer> answers) {
                this.answers = answers;
        }

        /**
         * Whether the service can sync
         *
         * @return flag indicating the service can sync or not
         */
        public boolean canSync() {
                // The endpoint flag from isSyncEnabled is passed into the config check, so both
                // sources decide the result.
                return CONFIG.isFeedbackEnableAutoSync(isSyncEnabled());
        }

        /**
         * Set whether the sync is a full sync
         *
         * @param setFullSync flag for a full sync
         */
        public void setFullSync(boolean setFullSync) {
                fullSync = setFullSync;
        }

        /**
         * Check if the feedback sync endpoint is enabled
         *
         * @return the available flag
         */
        public boolean isSyncEnabled() { return EbApiEndpoint.feedback_sync.isEnabled(); }

        /**
         * Sync
         *
         * @param onFinishListener the on finish listener
         */
        public void sync(OnFinishListener onFinishListener) {
            // nothing to sync when the endpoint is disabled
            if (!isSyncEnabled()) {
                // A disabled endpoint reports success, so callers see the sync as finished rather
                // than failed.
                if (onFinishListener != null) {
                    onFinishListener.onFinish(true);
                }
                return;
            }

            // the feedback object
            boolean hasData = false;
            JSONObject feedbackObj = new JSONObject();
            JSONArray feedbackArr = new JSONArray();

            // the identifiers
            final List<FeedbackAnswers.FeedbackAnswerIdentifier> identifiers = new ArrayList<FeedbackAnswers.FeedbackAnswerIdentifier>();

            // unsynchronised answers
            try (Cursor cr = FeedbackAnswers.getUnsynchronisedAnswers()) {
                while (cr.moveToNext()) {
                    try {
                        final JSONObject answerObj = new JSONObject();

                        // read
                        final String objectId = cr.getString(cr.getColumnIndexOrThrow("event_Serial"));
                        final String type = cr.getString(cr.getColumnIndexOrThrow("type"));
                        final long questionSerial = cr.getLong(cr.getColumnIndexOrThrow("question_serial"));
                        final long setId = cr.getLong(cr.getColumnIndexOrThrow("set_id"));
                        // The identifier is recorded before the row is encoded. A row that then
                        // fails to encode is still marked synchronised when the request succeeds.
                        identifiers.add(new FeedbackAnswers.FeedbackAnswerIdentifier(objectId, type, setId, questionSerial));

                        // encode
                        answerObj.put("object_id", objectId);
                        answerObj.put("type", type);
                        // Set id and question serial are sent as strings. handleSyncResponse reads
                        // them back with getLong, which parses numeric strings, so "12" comes back
                        // as 12.
                        answerObj.put("question_set_id", String.valueOf(setId));
                        answerObj.put("question_id", String.valueOf(questionSerial));

                        // An empty timestamp or "0" is replaced by the current time. Any other
                        // value is parsed as UTC and re-emitted as ISO 8601.
                        final String timestamp = cr.getString(cr.getColumnIndexOrThrow("timestamp"));
                        // falls back to the current time when there is no timestamp
                        answerObj.put("timestamp", !TextUtils.isEmpty(timestamp) && !TextUtils.equals(timestamp, "0") ? DateUtil.DateBuilder.fromUtc(timestamp).toIso8601() : DateUtil.DateBuilder.now().toIso8601());

                        // encode blob
                        final String answer = cr.getString(cr.getColumnIndexOrThrow("ANSWER"));
                        // A stored answer must be JSON array text. Anything else throws
                        // JSONException, and only that row is dropped from the payload.
                        if (TextUtils.isEmpty(answer)) {
                            answerObj.put("values", new JSONArray());
                        } else {
                            answerObj.put("values", new JSONArray(answer));
                        }

                        // add to array
                        feedbackArr.put(answerObj);

                        hasData = true;
                    } catch (JSONException ex) {
                        Log.verboseWithThrowable("FeedbackSyncApi", "JSON invalid", ex);
                        // Failed rows still set hasData, so the request is a POST even when no row
                        // could be encoded.
                        hasData = true;
                    } catch (Exception ex) {
                        Log.verboseWithThrowable("FeedbackSyncApi", "Error in sync", ex);
                        hasData = true;
                    }
                }
                // add the answers
                feedbackObj.put("feedback", feedbackArr);
            } catch (JSONException ex) {
                // If the outer put fails, feedbackObj has no "feedback" key. The response handler
                // then skips saving and does not set changed.
                Log.verboseWithThrowable("FeedbackSyncApi", "JSON invalid", ex);
            }

            // the listener
            final ApiRequest.JsonObjectRequestListener listener = (success, call, response) -> dispatchSyncResponse(identifiers, feedbackObj, onFinishListener, success, call, response);

            // create the request
            final ApiRequest request = EbApiRequest.create(EbApiEndpoint.feedback_sync);

            // add get / post
            if (!hasData) {
                // With no unsynchronised rows the request is a GET. The empty "feedback" array
                // still makes the response handler open a transaction, refresh favorites and
                // report a change.
                request.get();
            } else {
                request.withJson(feedbackObj);
            }

            // add version
            request.withVersion("FeedbackSyncApi_sync_version");

            // schedule
            request.onJsonObject(listener);
            request.schedule();
        }

        /**
         * Dispatch the response handling to the thread manager
         *
         * @param identifiers    the answer identifiers
         * @param feedbackObject the data
         * @param finishListener the finish listener
         * @param success        a flag indcating the success
         * @param call           the call
         * @param response       the response JSON
         */
        private void dispatchSyncResponse(final List<FeedbackAnswers.FeedbackAnswerIdentifier> identifiers, final JSONObject feedbackObject, final OnFinishListener finishListener, final boolean success, ApiRequest call, JSONObject response) {
            // Response handling runs on a ThreadManager thread so the database work stays off the
            // caller's thread. The UI work is handed back to the main thread at the end.
            ThreadManager.getInstance().execute(() ->
                            handleSyncResponse(success, response, identifiers, feedbackObject, finishListener)
                    );
        }

        /**
         * Handle the synce response
         *
         * @param success        the flag indicating success
         * @param response       the response
         * @param identifiers    the identifiers
         * @param feedbackObject the feedback object data
         * @param finishListener the finish listener
         */
        private void handleSyncResponse(boolean success, JSONObject response, List<FeedbackAnswers.FeedbackAnswerIdentifier> identifiers, JSONObject feedbackObject, OnFinishListener finishListener) {
            final ResponseResult responseResult = new ResponseResult();

            // successful only when there is a response
            responseResult.success = (success && response != null);
            if (responseResult.success) {
                // mark the sent answers as synchronised
                for (FeedbackAnswers.FeedbackAnswerIdentifier id : identifiers) {
                    // Every identifier collected in sync is marked, including rows that failed to
                    // encode.
                    FeedbackAnswers.markSynchronised(id);
                }

                // if there is anything in the array
                final JSONArray feedbackArray = response.optJSONArray("feedback");
                if (feedbackArray != null) {
                    // All entries are saved in one transaction. It is committed even when
                    // individual entries fail to parse.
                    final SQLiteDatabase db = UserDataBase.getUserDatabase();
                    db.beginTransaction();
                    try {
                        // save the answers
                        for (int i = 0; i < feedbackArray.length(); ++i) {
                            try {
                                final JSONObject obj = feedbackArray.getJSONObject(i);

                                final String objectId = obj.getString("object_id");
                                final long questionId = obj.getLong("question_id");
                                final long questionSetId = obj.getLong("question_set_id");
                                final String timestamp = obj.getString("timestamp");
                                // The type is stored in its short code form, not as it was sent.
                                final String type = DataObjectUtil.shortTypeCode(obj.getString("type"));
                                JSONArray valuesObject;
                                try {
                                    // "values" may be a JSON array or a string holding JSON array
                                    // text. The fallback parses the string.
                                    valuesObject = obj.getJSONArray("values");
                                } catch (JSONException jex) {
                                    valuesObject = new JSONArray(obj.getString("values"));
                                }

                                // FIXME abstract out to the 'class'?
                                FeedbackAnswers.saveAnswer(objectId, type, questionId, questionSetId, valuesObject, timestamp, true);

                                // mark if required questions changed
                                if (questionId == -1) {
                                    // A question id of -1 raises requiredChanged, which later
                                    // posts OnRequiredFeedbackChanged.
                                    responseResult.requiredChanged = true;
                                }
                            } catch (JSONException jex) {
                                Log.debugWithThrowable("FeedbackSyncApi", "sync", jex);
                                // One malformed entry makes the listener receive false. The
                                // remaining entries are still saved and committed.
                                responseResult.success = false;
                            }
                        }

                        // refresh
                        refreshFavorites();

                        // flag to other components
                        responseResult.changed = true;

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }

            // continue on UI thread
            Util.runOnMainThread(() -> {
                // Events are posted first (change, then required change), and the listener runs
                // last, all on the main thread.
                if (responseResult.changed) {
                    BusProvider.post(new FeedbackAnswers.OnFeedbackChanged());
                }
                if (responseResult.requiredChanged) {
                    BusProvider.post(new FeedbackAnswers.OnRequiredFeedbackChanged());
                }

                if (finishListener != null) {
                    finishListener.onFinish(responseResult.success);
                }
            });
        }

        /**
         * Whether answers are stored that were not synchronised yet
         *
         * @return true when at least one unsynchronised answer exists
         */
        public boolean hasPendingChanges() {
            try (Cursor cr = FeedbackAnswers.getUnsynchronisedAnswers()) {
                return cr != null && cr.moveToFirst();
            }
        }

        public boolean isAvailable() {
            return true;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean requiresLogin() {
            return false;
        }

        public void onEventChanged(long eventSerial) {
            // nothing
        }

        public void onEventRemoved(String eventSerial) {
            // nothing
        }

        /**
         * Response data
         */
        private static class ResponseResult {
                /**
                 * Written on the worker thread and read only inside the main-thread runnable
                 * queued after the writes.
                 */
                boolean success;
                boolean changed;
                boolean requiredChanged;
        }

        /**
         * An event indicating the feedback has been sent
         */
        public static class FeedbackSent {
        }
}

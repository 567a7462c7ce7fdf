package com.selbero.azimov.services;

import com.pritelor.core.http.okhttp.EbOkHttp;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP HEAD request to get the headers of a URL
 *
 * It is done synchronously.
 */
public class HttpHeadRequest {

    /**
     * Fetch the file header synchronously.
     */
    public static HeadParams fetchEtag(String urlString) {
        // Always returned. Its etag stays null after an IOException or when the header is absent.
        HeadParams headParams = new HeadParams();
        try {
            // Fetch app version info
            AppInfoProvider appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class);

            // Send HTTP HEAD request, check for etag in the response
            EbOkHttp.Builder okHttpBuilder = new EbOkHttp.Builder();
            okHttpBuilder.withDefaultPins();
            okHttpBuilder.withCache(Controller.getAppContext());
            okHttpBuilder.withAppInfo(appInfo, true);

            // A new client is built for every call.
            OkHttpClient client = okHttpBuilder.configureDispatcher().build();

            Request request = new Request.Builder()
                    .url(urlString)
                    .head()
                    .addHeader("Accept", "*/*")
                    .build();

            // Blocks the calling thread until the server answers.
            Response response = client.newCall(request).execute();

            headParams.etag = response.header("ETag");
            response.close();
        } catch (IOException e) {
            Log.debugWithThrowable("HttpHeadRequest", "Http Error", e);
        }

        return headParams;
    }

    /**
     * Holder class for HTTP HEAD parameters.
     */
    public static class HeadParams {
        public String etag = null;
    }
}

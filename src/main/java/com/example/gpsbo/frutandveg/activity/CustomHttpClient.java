/*
 * Performs a blocking HTTP GET with OkHttp and returns the reply body as text, throwing any
 * network error to the caller. Because it blocks until the reply arrives, the callers here run it
 * on a worker thread.
 */
package com.example.gpsbo.frutandveg.activity;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class CustomHttpClient {

    public static final int HTTP_TIMEOUT = 30 * 1000;

    public static String executeHttpGet(String data)
            throws Exception {
        String result = "";

        // A new client is built for each call, so no connection pool or settings carry over
        // between requests.
        OkHttpClient client = new OkHttpClient();
        try {
            Request request = new Request.Builder().url(data).build();

            Response response = client.newCall(request).execute();
            // The body is read fully into one string; OkHttp does not throw for an error status,
            // so such a reply's body is returned like any other.
            result = response.body().string();
        } catch (Exception e) {
            // on failure the error goes to the caller, which takes it as no reply
            throw e;
        }
        return result;
    }

}

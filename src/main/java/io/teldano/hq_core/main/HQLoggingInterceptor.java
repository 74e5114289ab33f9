/*
 * Logs each request's URL, headers and body, then the response's status code, URL, headers and
 * body, under the tag HQI.
 */
package io.teldano.hq_core.main;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class HQLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Log.d("HQI", String.format("==> %s\n%s\n%s",
                request.url(),
                request.headers(),
                bodyToString(request)));


        Response response = chain.proceed(request);
        // string() reads the whole body into memory and closes the original, so the full response
        // text is held here before being passed on.
        String responseBody = response.body().string();

        Log.d("HQI", String.format("<== %d %s \n%s\n%s",
                response.code(),
                response.request().url(),
                response.headers(),
                responseBody));

        // The body was consumed for logging, so hand on a fresh copy
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseBody))
                .build();
    }

    /**
     * Writes the request body into a buffer and decodes it as UTF-8; an IOException while writing
     * yields "--".
     */
    private static String bodyToString(final Request request){
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "--";
        }
    }
}

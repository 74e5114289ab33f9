/*
 * Sends one POST through an OkHttp client that has the interceptor, aimed at a local
 * MockWebServer. It checks that the interceptor logs the request and the response under the HQI
 * tag, and that both bodies still reach their receivers whole.
 */
package io.teldano.hq_core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HQLoggingInterceptorTest {

    @Test
    public void logsRequestAndResponseAndHandsOnTheWholeBody() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"status\":\"ok\"}"));
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HQLoggingInterceptor()).build();
            Request request = new Request.Builder()
                    .url(server.url("/sdk/silo"))
                    .post(RequestBody.create("{\"data\":1}", MediaType.get("application/json")))
                    .build();

            try (Response response = client.newCall(request).execute()) {
                // The response body can still be read in full here, so reading it for the log did
                // not use it up.
                assertEquals("{\"status\":\"ok\"}", response.body().string());
            }
            // The server received the whole request body, so logging the request did not consume
            // it.
            assertEquals("{\"data\":1}", server.takeRequest().getBody().readUtf8());

            List<String> logged = ShadowLog.getLogsForTag("HQI").stream()
                    .map(log -> log.msg).collect(Collectors.toList());
            // One line per direction: each starts with an arrow and the URL, with the status code
            // before the URL on the response line, and ends with that direction's body.
            assertEquals(2, logged.size());
            assertTrue(logged.get(0).startsWith("==> " + server.url("/sdk/silo")));
            assertTrue(logged.get(0).endsWith("{\"data\":1}"));
            assertTrue(logged.get(1).startsWith("<== 200 " + server.url("/sdk/silo")));
            assertTrue(logged.get(1).endsWith("{\"status\":\"ok\"}"));
        }
    }
}

/*
 * Covers the SDK's utility helpers: the run guards, the retry loop with its fallback, building the
 * payload JSON, hex decoding and encryption, and JSON-to-map conversion. JUnit makes a new
 * instance for each test method, so the runs and fallbacks counters start at zero in every test.
 */
package io.teldano.hq_core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger runs = new AtomicInteger();
    private final AtomicInteger fallbacks = new AtomicInteger();

    @Test
    public void onceIfDifferAndRateLimitGuards() {
        // doOnce records the key, so the second call with "start" does not run.
        Utils.doOnce(app, "start", runs::incrementAndGet);
        Utils.doOnce(app, "start", runs::incrementAndGet);
        assertEquals(1, runs.get());

        // doIfDiffer runs only when the value differs from the one last seen for the key: a, a, b
        // gives two runs in all, bringing the count to 3.
        Utils.doIfDiffer(app, "ref", "a", runs::incrementAndGet);
        Utils.doIfDiffer(app, "ref", "a", runs::incrementAndGet);
        assertEquals(2, runs.get());
        Utils.doIfDiffer(app, "ref", "b", runs::incrementAndGet);
        assertEquals(3, runs.get());

        // limit takes no context and keys by name; the second call falls inside the 60000 ms
        // window, so it is skipped.
        Utils.limit("upload", 60_000, runs::incrementAndGet);
        Utils.limit("upload", 60_000, runs::incrementAndGet);
        assertEquals(4, runs.get());
    }

    @Test
    public void aServerExceptionStopsTheRetriesAndIsRethrown() throws Throwable {
        HQSdkServerException refused = new HQSdkServerException("refused");
        try {
            // Five retries are allowed and the sixth argument asks for the last failure to be
            // swallowed. Even so, an HQSdkServerException ends the loop after the first run and is
            // rethrown unchanged, and the fallback never runs.
            Utils.retryIOOnException(5, 1, 1, 2.0, fallbacks::incrementAndGet, true, () -> {
                runs.incrementAndGet();
                throw refused;
            });
            fail();
        } catch (HQSdkServerException e) {
            assertSame(refused, e);
        }
        assertEquals(1, runs.get());
        assertEquals(0, fallbacks.get());
    }

    @Test
    public void fallbackRunsAfterEachFailureAndTheLastIsSwallowedOnlyWhenAsked() throws Throwable {
        // Three retries mean four runs in all, with the fallback called three times; the final
        // IOException is swallowed because the flag is true.
        Utils.retryIOOnException(3, 1, 2, 2.0, fallbacks::incrementAndGet, true, () -> {
            runs.incrementAndGet();
            throw new IOException("down");
        });
        assertEquals(4, runs.get());
        assertEquals(3, fallbacks.get());

        try {
            // With zero retries and the flag false, the single failure propagates; a null fallback
            // is accepted.
            Utils.retryIOOnException(0, 1, 1, 2.0, null, false, () -> {
                throw new IOException("down");
            });
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void payloadJsonHexAndEncryption() throws Exception {
        Map<String, List<String>> data = new LinkedHashMap<>();
        data.put("a", List.of("1", "2"));
        data.put("b", List.of());
        // The map becomes the members of a JSON object without the outer braces, and list items
        // are written unquoted, so "1" appears as 1.
        assertEquals("\"a\":[1,2],\"b\":[]", Utils.getJsonFromMap(data));
        // A null map gives a fixed marker array rather than an exception.
        assertEquals("[\"invalid\"]", Utils.getJsonFromMap(null));

        // An odd-length hex string is read as if it had a leading zero, so "abc" gives the bytes
        // 0x0a and 0xbc.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, Utils.fromHex("abc"));

        byte[] key = Utils.fromHex("000102030405060708090a0b0c0d0e0f");
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
        cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(key));
        // encrypt wraps the getJsonFromMap body in braces under "data". It places that next to
        // version, the scheme version as a string, the uuid and the utc number. It encrypts the
        // result with the cipher it is given and returns Base64 with no line wraps, so decrypting
        // with the same key and IV recovers that JSON.
        String encrypted = Utils.encrypt("2.1.7", 18, "u-1", data, 42L, cipher);

        Cipher decipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
        decipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(key));
        String payload = new String(decipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        assertEquals("{\"version\":\"2.1.7\",\"scheme_version\":\"18\",\"uuid\":\"u-1\",\"utc\":42,"
                + "\"data\":{\"a\":[1,2],\"b\":[]}}", payload);
    }

    @Test
    public void jsonToMapKeepsListedKeysWithValues() throws Throwable {
        // jsonObjectToMap keeps only the keys it knows, here appLink, and drops a value equal to
        // the "bnc_no_value" marker, while toHashmap copies every key and value.
        JSONObject json = new JSONObject("{\"appLink\":\"x\",\"identity\":\"bnc_no_value\",\"other\":\"y\"}");
        assertEquals(Map.of("appLink", "x"), Utils.jsonObjectToMap(json));
        assertEquals(Map.of("appLink", "x", "identity", "bnc_no_value", "other", "y"), Utils.toHashmap(json));
    }
}

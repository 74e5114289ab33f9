/*
 * Holds the SDK's static helpers and the state they share. There is a four-thread pool for
 * background work and an in-memory map of last-run times for rate limiting. A Gson instance and
 * the default request headers are also kept here. Preference-backed guards (doOnce, doIfDiffer)
 * run a task only the first time, or only when a value changes. The referrer helpers move work off
 * the main thread and then use doIfDiffer to log each new referrer as an event through HQApi.
 * Other helpers cover retry with growing delays, debug-only logging, and building and encrypting
 * the JSON payload. The rest handle hex decoding and JSON-to-map conversion.
 */
package io.teldano.hq_core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import io.teldano.hq_core.main.HQApi;
import io.teldano.hq_core.models.SWEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "HQMonitor";

    /**
     * Built once at class load with double-brace initialisation, an anonymous HashMap subclass.
     * Authorization carries the Basic credential from Props.
     */
    public static Map<String, String> hqmHeaders = new HashMap<String, String>(){{
        put("Authorization", Props.creds);
        put("HqmVersion", BuildConfig.VERSION_NAME);
    }};

    /**
     * At most four tasks run at once; later submissions wait in the executor's queue.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
    /**
     * Orders events by key with compareTo, so every key must be non-null.
     */
    private static final Comparator<SWEvent> swEventComparator = (o1, o2) -> o1.key.compareTo(o2.key);

    public static Gson gson = new Gson();

    /**
     * Uses the application context so the preferences are not tied to an activity. A null context
     * is logged in debug mode and returns null, and callers must check for that.
     */
    public static SharedPreferences getSP(Context context){
        if (context == null){
            handleError("getSP: context == null");
            return null;
        }
        return context.getApplicationContext().getSharedPreferences(BuildConfig.SP_NAME, Context.MODE_PRIVATE);
    }
    public static SharedPreferences getAppSP(Context context){
        if (context == null){
            handleError("getAppSP: context == null");
            return null;
        }
        return context.getApplicationContext().getSharedPreferences(Props.APP_SP_NAME, Context.MODE_PRIVATE);
    }

    public static void bg(Runnable runnable){
        threadPool.submit(runnable);
    }

    /**
     * Kept only in memory, so limits start afresh in each process.
     */
    private static Map<String, Long> lastRunTimeMap = new HashMap<>();

    /**
     * The task runs on the caller's thread when strictly more than millisLimit has passed since
     * the last recorded run; the first call always runs because the missing entry counts as 0.
     * Example with a 1000 ms limit and a last run at 5000: a call at 5800 sees 800 and is skipped,
     * and a call at 6001 runs. The time is recorded only after run returns, so a task that throws
     * is tried again on the next call.
     */
    public static void limit(String key, long millisLimit, Runnable runnable){
        long nowTime = System.currentTimeMillis();
        Long lastRunTime = lastRunTimeMap.get(key);
        if (lastRunTime == null)lastRunTime = 0L;
        if (nowTime - lastRunTime > millisLimit){
            ld(String.format("Performing task for %s", key));
            runnable.run();
            lastRunTimeMap.put(key, nowTime);
        } else {
            ld(String.format("Task '%s' ignored: %d < %d", key, (nowTime - lastRunTime), millisLimit));
        }
    }

    public static void ld(String msg){
        if (HQApi.isDebug){
            Log.d(TAG, msg);
        }
    }

    public static void le(String msg){
        Log.e(TAG, msg);
    }

    /**
     * The flag is committed before the task runs, so a task that throws or is interrupted by
     * process death is never run again for this key. The "doOnce_" prefix keeps these flags apart
     * from other preference keys.
     */
    public static void doOnce(Context context, String key, Runnable runnable){
        SharedPreferences sp = getSP(context);
        if (sp == null){
            handleError("doOnce: sp == null");
            return;
        }
        key = "doOnce_" + key;

        boolean done = sp.getBoolean(key, false);
        if (!done){
            // commit writes to disk synchronously, so the flag is stored before run starts.
            sp.edit().putBoolean(key, true).commit();
            runnable.run();
        }
    }

    /**
     * The last value is stored under "doINE_" plus the key, and the task runs only when current
     * differs from it. The stored default is "", so a first call with "" does not run, while any
     * other first value does. The new value is committed before the task runs.
     */
    public static void doIfDiffer(Context context, String key, String current, Runnable runnable){
        SharedPreferences sp = getSP(context);
        if (sp == null){
            handleError("doOnce: sp == null");
            return;
        }
        key = "doINE_" + key;

        String value = sp.getString(key, "");
        boolean neq = !value.equals(current);
        if (neq){
            sp.edit().putString(key, current).commit();
            runnable.run();
        }
    }

    // Retries with growing delays; a server exception stops the retries and is rethrown
    public static void retryIOOnException(int retryCount, long sleepTime, long sleepTimeMax, double multiplier, Runnable fallback, boolean retryOnFailReason, ThrowingRunnable throwingRunnable) throws Throwable{
        // Makes up to retryCount attempts. After each failure it runs fallback, sleeps, then
        // multiplies the delay and caps it at sleepTimeMax. The long *= double assignment
        // truncates, e.g. 1000, 2.0, 5000 gives sleeps of 1000, 2000, 4000 and 5000. A failed loop
        // ends with one more attempt, whose error is swallowed when retryOnFailReason is true and
        // thrown otherwise. A server exception skips fallback, sleep and the last attempt. With
        // retryCount 0 only that last attempt runs.
        if (throwingRunnable == null)return;
        long _sleepTime = sleepTime;
        HQSdkServerException exception = null;

        for (int i = 0; i < retryCount; i++) {
            try {
                throwingRunnable.run();
                return;
            } catch (HQSdkServerException e) {
                exception = e;
                break;
            } catch (Throwable e){
                handleException(e);
            }

            if (fallback != null)fallback.run();

            try {
                Thread.sleep(_sleepTime);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the loop goes on to the next attempt.
                handleException(e);
            }

            _sleepTime *= multiplier;
            if (_sleepTime > sleepTimeMax)_sleepTime = sleepTimeMax;
        }

        if (exception != null)throw exception;

        if (retryOnFailReason){
            try{
                throwingRunnable.run();
            } catch (Throwable throwable){
                handleException(throwable);
            }
        } else {
            throwingRunnable.run();
        }
    }

    public static void handleException(Exception e){
        if (HQApi.isDebug){
            e.printStackTrace();
        }
    }

    public static void handleException(Throwable e){
        if (HQApi.isDebug){
            e.printStackTrace();
        }
    }

    /**
     * Errors are only logged through ld, so nothing is shown outside debug mode.
     */
    public static void handleError(String message){
        if (HQApi.isDebug)ld(message);
    }

    public static void sortEvents(List<SWEvent> events) {
        Collections.sort(events, swEventComparator);
    }

    /**
     * Builds the inside of a JSON object without its braces, e.g. {k=[1, 2], e=[]} becomes
     * "k":[1,2],"e":[]. List items are appended as they are, not quoted, so callers must pass text
     * that is already valid JSON. An empty map gives "". A null map gives the complete array
     * ["invalid"], which is why encrypt adds braces only for non-null data.
     */
    public static String getJsonFromMap(Map<String, List<String>> data){
        if (data == null){
            return "[\"invalid\"]";
        }

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, List<String>> entry : data.entrySet()) {
            sb.append("\"");
            sb.append(entry.getKey());
            sb.append("\":[");
            if (entry.getValue().size() > 0){
                for (String s : entry.getValue()){
                    sb.append(s);
                    sb.append(",");
                }
                // Drops the comma after the last item; empty lists are skipped so "[" is not
                // removed.
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("],");
        }

        // Drops the comma after the last entry.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    public static String encrypt(String version, int scheme_version, String uuid, Map<String, List<String>> data, long utc, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        if (cipher == null){
            handleError("encrypt: cipher == null");
            return null;
        }

        // The JSON is assembled by concatenation with no escaping, so version and uuid must not
        // contain quotes. scheme_version is written as a quoted string, and utc as a bare number.
        String textToEncrypt = "{\"version\":\"" + version + "\"," +
                "\"scheme_version\":\"" + scheme_version + "\"," +
                "\"uuid\":\"" + uuid + "\"," +
                "\"utc\":" + utc + "," +
                "\"data\":" + (data == null ? Utils.getJsonFromMap(null) : "{" + Utils.getJsonFromMap(data) + "}") +
                "}";

        byte[] res = null;

        byte[] textToEncryptBytes = textToEncrypt.getBytes();
        // A Cipher object keeps internal state, so calls that share one are serialised on it;
        // doFinal also returns it to its initialised state for the next call.
        synchronized (cipher){
            res = cipher.doFinal(textToEncryptBytes);
        }
        if (res == null){
            handleError("encrypt: cip == null");
            return null;
        }
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        return Base64.encodeToString(res, Base64.NO_WRAP);
    }

    /**
     * An odd-length string gets a leading zero, e.g. "abc" becomes "0abc" and then bytes 0x0a and
     * 0xbc. Each pair is parsed in base 16 and narrowed to a byte, so "ff" gives -1. Non-hex
     * characters throw NumberFormatException.
     */
    public static byte[] fromHex(String hex){
        if (hex.length() % 2 !=0)hex = "0" + hex;
        byte[] result = new byte[hex.length()/2];
        for (int i = 0; i < result.length; i++)
        {
            int index = i * 2;
            result[i] = (byte) Integer.parseInt(hex.substring(index, index+2), 16);
        }
        return result;
    }

    /**
     * Shallow copy: nested JSONObject and JSONArray values, and JSONObject.NULL, are stored
     * unchanged.
     */
    public static Map<String, Object> toHashmap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> res = new HashMap<>();
        Iterator<String> keysIt = jsonObject.keys();
        while (keysIt.hasNext()){
            String key = keysIt.next();
            if (key == null)continue;

            Object value = jsonObject.get(key);
            res.put(key, value);

        }
        return res;
    }

    public static <T> void parseReferrer(Context context, Map<String, T> params, String suffix) {
        if (params == null || params.isEmpty()) return;

        // Android's UI thread is named "main". Work is moved off it because doIfDiffer commits
        // preferences to disk synchronously.
        if ("main".equals(Thread.currentThread().getName())) {
            Utils.bg(() -> _parseReferrer(context, params, suffix));
        } else {
            _parseReferrer(context, params, suffix);
        }
    }

    private static <T> void _parseReferrer(Context context, Map<String, T> params, String suffix) {
        if (params == null) return;

        // Relies on the map's toString form: {a=1, b=2} becomes {a=1&b=2}, and stripping the
        // braces gives a=1&b=2. A value that itself contains ", " is split into extra pairs.
        String referrer = params.toString().replace(", ", "&");
        // Already off the main thread here, so the string overload runs its work directly.
        parseReferrer(context, referrer.substring(1, referrer.length() - 1), suffix);
    }

    public static void parseKochavaAttribution(Context context, String data) {
        if (data == null || data.isEmpty()) return;

        if ("main".equals(Thread.currentThread().getName())) {
            Utils.bg(() -> _parseKochavaAttribution(context, data));
        } else {
            _parseKochavaAttribution(context, data);
        }
    }

    public static void parseReferrer(Context context, String referrer, String suffix) {
        if (referrer == null || referrer.isEmpty()) return;

        if ("main".equals(Thread.currentThread().getName())) {
            Utils.bg(() -> _parseReferrer(context, referrer, suffix));
        } else {
            _parseReferrer(context, referrer, suffix);
        }
    }

    private static void _parseKochavaAttribution(Context context, String data) {
        if (data == null || data.isEmpty()) return;

        // Logs the raw string as the "referrer_ko" event only when it differs from the last one
        // stored.
        doIfDiffer(context, "referrer_ko", data, () -> {
            HQApi.logEvent("referrer_ko", data);
        });
    }

    private static void _parseReferrer(Context context, String referrer, String suffix) {
        if (referrer == null || referrer.isEmpty()) return;

        // With suffix "_x" the event is named "referrer_x" and its last value is stored under
        // "doINE_referrer_x".
        String key = "referrer" + suffix;

        doIfDiffer(context, key, referrer, () -> {
            Map<String, Object> params = referrerStringToMap(referrer);
            params.put("utc", System.currentTimeMillis());
            HQApi.logEvent(key, params);
        });
    }

    /**
     * Splits on "&" and then "=", keeping only pieces with exactly two parts. String.split drops
     * trailing empty parts, so "a=1&b&c=2=3&d=" gives just {a=1}. Values are not URL-decoded.
     */
    private static Map<String, Object> referrerStringToMap(String referrer) {
        Map<String, Object> res = new HashMap();
        String[] array = referrer.split("&");
        for (String s : array) {
            String[] pair = s.split("=");
            if (pair.length != 2)continue;
            res.put(pair[0], pair[1]);
        }

        return res;
    }


    /**
     * Copies twelve fixed keys into a new map, leaving out any that are missing, null or equal to
     * the marker string checked by isOk. A null object gives an empty map. JSONObject.NULL is not
     * Java null, so it is copied.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject jsonParams) throws Throwable {
        Map<String, Object> params = new HashMap<>();

        Object appLink = jsonObjectGetValue(jsonParams,"appLink");
        Object deviceFingerPrintID = jsonObjectGetValue(jsonParams,"deviceFingerPrintID");
        Object externalIntentExtra = jsonObjectGetValue(jsonParams,"externalIntentExtra");
        Object externalIntentUri = jsonObjectGetValue(jsonParams,"externalIntentUri");
        Object googlePlayReferrer = jsonObjectGetValue(jsonParams,"googlePlayReferrer");
        Object googleSearchInstallIdentifier = jsonObjectGetValue(jsonParams,"googleSearchInstallIdentifier");
        Object identity = jsonObjectGetValue(jsonParams,"identity");
        Object installParams = jsonObjectGetValue(jsonParams,"installParams");
        Object installReferrerParams = jsonObjectGetValue(jsonParams,"installReferrerParams");
        Object linkClickID = jsonObjectGetValue(jsonParams,"linkClickID");
        Object linkClickIdentifier = jsonObjectGetValue(jsonParams,"linkClickIdentifier");
        Object userURL = jsonObjectGetValue(jsonParams,"userURL");

        if (isOk(appLink)){
            params.put("appLink", appLink);
        }
        if (isOk(deviceFingerPrintID)){
            params.put("deviceFingerPrintID", deviceFingerPrintID);
        }
        if (isOk(externalIntentExtra)){
            params.put("externalIntentExtra", externalIntentExtra);
        }
        if (isOk(externalIntentUri)){
            params.put("externalIntentUri", externalIntentUri);
        }
        if (isOk(googlePlayReferrer)){
            params.put("googlePlayReferrer", googlePlayReferrer);
        }
        if (isOk(googleSearchInstallIdentifier)){
            params.put("googleSearchInstallIdentifier", googleSearchInstallIdentifier);
        }
        if (isOk(identity)){
            params.put("identity", identity);
        }
        if (isOk(installParams)){
            params.put("installParams", installParams);
        }
        if (isOk(installReferrerParams)){
            params.put("installReferrerParams", installReferrerParams);
        }
        if (isOk(linkClickID)){
            params.put("linkClickID", linkClickID);
        }
        if (isOk(linkClickIdentifier)){
            params.put("linkClickIdentifier", linkClickIdentifier);
        }
        if (isOk(userURL)){
            params.put("userURL", userURL);
        }

        return params;
    }

    /**
     * Compares with the marker string through equals, so only a String value equal to it is
     * rejected.
     */
    private static boolean isOk(Object objValue) {
        return objValue != null && !"bnc_no_value".equals(objValue);
    }

    private static Object jsonObjectGetValue(JSONObject jsonParams, String key) {
        if (jsonParams == null) return null;

        Object res = null;

        // has is checked first, so get, which throws for missing keys, is only called for keys
        // that exist.
        if (jsonParams.has(key)){
            try {
                res = jsonParams.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return res;
    }
}

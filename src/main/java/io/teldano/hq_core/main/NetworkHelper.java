/*
 * Process-wide client for the server API: one Retrofit endpoint set over OkHttp, an interceptor
 * that adds an HMAC signature header to request bodies, and calls for registration, silo upload,
 * user groups, segments and reports. The API secret that register obtains is stored in shared
 * preferences and cached; it keys both the HMAC and the AES cipher that sendToSilo hands to
 * Utils.encrypt. Until a secret exists, non-register requests go out unsigned and cipher stays
 * null, so register must succeed first. Calls other than register read the device uuid via HQApi,
 * and all of them except sendToSilo return early without any callback when it is null.
 */
package io.teldano.hq_core.main;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import io.teldano.hq_core.BuildConfig;
import io.teldano.hq_core.HQSdkServerException;
import io.teldano.hq_core.Props;
import io.teldano.hq_core.Utils;
import io.teldano.hq_core.interfaces.HQCallback;
import io.teldano.hq_core.interfaces.IEndpoints;
import io.teldano.hq_core.models.ApiKey;
import io.teldano.hq_core.models.ApiResponse;
import io.teldano.hq_core.models.EncodedRequest;
import io.teldano.hq_core.models.GetSegmentsResponse;
import io.teldano.hq_core.models.Report;
import io.teldano.hq_core.models.SegmentData;
import io.teldano.hq_core.models.SegmentRequest;
import io.teldano.hq_core.models.SegmentSavedRequest;
import io.teldano.hq_core.models.SiloResponse;
import io.teldano.hq_core.models.UserGroup;
import io.teldano.hq_core.models.UserGroupsRequestBody;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.internal.EverythingIsNonNull;

class NetworkHelper {
    /**
     * Static and assigned in the constructor; getInstance builds at most one instance, so it is
     * set once per successful construction.
     */
    private static IEndpoints api;
    /**
     * volatile for the double-checked locking in getInstance.
     */
    static volatile NetworkHelper instance;
    /**
     * AES cipher keyed by the decoded API secret; null until a secret exists and replaced after
     * each successful register.
     */
    private Cipher cipher;
    /**
     * Weak so the helper does not keep a context alive; get() can return null once the context is
     * collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Reloaded from preferences whenever it is null or empty.
     */
    private String cachedApiSecret;

    private NetworkHelper(Context context) throws Throwable {
        this.contextRef = new WeakReference<>(context);
        // Construction fails when preferences are unavailable, since the secret and signing both
        // depend on them.
        if (Utils.getSP(context) == null) throw new IllegalStateException("NetworkHelper: sp == null");
        if (getApiSecret() != null && !getApiSecret().isEmpty()) {
            // The stored secret is hex; its decoded bytes must be a valid AES key length of 16, 24
            // or 32 bytes, that is 32, 48 or 64 hex characters.
            cipher = initCipher(Utils.fromHex(getApiSecret()));
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added before the logging interceptor, so debug logs show the request with its signature
        // header.
        builder.addInterceptor(getSignatureInjector());
        if (HQApi.isDebug) {
            builder.addInterceptor(new HQLoggingInterceptor());
        }
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Props.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Utils.gson))
                .build();

        api = retrofit.create(IEndpoints.class);
    }

    static NetworkHelper getInstance(Context context) throws Throwable {
        NetworkHelper result = instance;
        if (result == null) {
            // If the constructor throws, instance stays null and the next call tries again.
            synchronized (DB.class) {
                result = instance;
                if (result == null) {
                    result = new NetworkHelper(context);
                    instance = result;
                }
            }
        }
        return result;
    }

    boolean secretIsNullOrEmpty() {
        String apiSecret = getApiSecret();
        return apiSecret == null || apiSecret.isEmpty();
    }

    private Cipher initCipher(byte[] key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, key.length, "AES"), new IvParameterSpec(key));
        return cipher;
    }

    /**
     * Returns true only when the HTTP call succeeds and the body's status equals STATUS_OK; a null
     * encryption result or empty body gives false, and execute() blocks the calling thread,
     * throwing on network errors.
     */
    boolean sendToSilo(Map<String, List<String>> data) throws Throwable {
        String uuid = HQApi.getUuid(contextRef.get());
        final String encrypted = Utils.encrypt(BuildConfig.VERSION_NAME, BuildConfig.SCHEME_VERSION, uuid, data, System.currentTimeMillis(), cipher);
        if (encrypted == null) {
            Utils.handleError("encrypted == null");
            return false;
        }
        Response<SiloResponse> response = api.sendToSilo(new EncodedRequest(encrypted, BuildConfig.SCHEME_VERSION, uuid), Utils.hqmHeaders).execute();
        if(response.body() == null){
            Utils.handleError("sendToSilo: response.body() == null");
            return false;
        }
        return response.isSuccessful() && Props.STATUS_OK.equals(response.body().status);
    }

    // Signs request bodies: register calls with the API key, all others with the stored secret
    private Interceptor getSignatureInjector() {
        return new Interceptor() {
            @EverythingIsNonNull
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                RequestBody body = request.body();
                try {
                    // Requests without a body pass through unsigned.
                    if (body == null) return chain.proceed(request);
                    String apiKey = HQApi.getApiKey(contextRef.get());
                    List<String> pathSegments = request.url().pathSegments();
                    String lastPathSegment = pathSegments.get(pathSegments.size() - 1);
                    // A URL whose last path segment is REGISTER_SEGMENT is signed with the API key
                    // when one is set; any other path, or register without a key, uses the stored
                    // secret, and with neither the request goes out unchanged.
                    Request signed = (Props.REGISTER_SEGMENT.equals(lastPathSegment) && apiKey != null && !apiKey.isEmpty())
                            ? sign(request, apiKey, body)
                            : getApiSecret() != null && !getApiSecret().isEmpty() ? sign(request, getApiSecret(), body) : request;
                    return chain.proceed(signed);
                } catch (Throwable throwable) {
                    Utils.handleException(throwable);
                    // A failure while signing sends the original request instead of failing the
                    // call.
                    return chain.proceed(request);
                }
            }
        };
    }

    private Request sign(Request request, String signatureKey, RequestBody body) throws NoSuchAlgorithmException, InvalidKeyException {
        // The body is reattached unchanged; only the signature header is added.
        return request.newBuilder()
                .addHeader(Props.SIGNATURE, getSignature(body, signatureKey))
                .method(request.method(), body)
                .build();
    }

    /**
     * The HMAC covers the exact serialized body bytes, so the body must not change after signing;
     * the result is Base64 without line breaks.
     */
    private String getSignature(RequestBody body, String secret) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] input = toByteArray(body);
        byte[] hmacSha1 = hmacSha1(input, secret);
        return Base64.encodeToString(hmacSha1, Base64.NO_WRAP);
    }

    private byte[] hmacSha1(byte[] value, String keyString) throws NoSuchAlgorithmException, InvalidKeyException {
        // The key is the secret string's bytes in the platform default charset; the algorithm is
        // whatever Props.SHA_TYPE names.
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), Props.SHA_TYPE);
        Mac mac = Mac.getInstance(Props.SHA_TYPE);
        mac.init(key);
        return mac.doFinal(value);
    }

    private byte[] toByteArray(RequestBody body) {
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readByteArray();
        } catch (IOException e) {
            if (HQApi.isDebug) e.printStackTrace();
            // An unreadable body is signed as empty input rather than aborting the request.
            return new byte[0];
        }
    }

    private String getApiSecret() {
        SharedPreferences sp = Utils.getSP(contextRef.get());
        if (sp == null) return null;
        // Preferences are read only while nothing is cached, so an empty stored value is reread on
        // every call.
        if (cachedApiSecret == null || cachedApiSecret.isEmpty()) {
            cachedApiSecret = sp.getString(Props.API_SECRET, null);
        }
        return cachedApiSecret;
    }

    void register(final String apiKey) throws Throwable {
        // Every failure path throws so the retry helper can try again; a pass ends with the secret
        // persisted and the cipher rebuilt.
        Utils.retryIOOnException(10, 2000L, 10000L, 1.5, null, false, () -> {
            Response<ApiResponse> response;
            try {
                response = api.register(new ApiKey(apiKey, Utils.hqmHeaders.get(Props.PACKAGE_ID_KEY)), Utils.hqmHeaders).execute();
            } catch (Throwable throwable) {
                Utils.handleException(throwable);
                throw throwable;
            }
            if (!response.isSuccessful()) {
                throw new HQSdkServerException("Server replied with " + response.code());
            }

            ApiResponse apiResponse = response.body();
            if (apiResponse == null) {
                Utils.handleError("register: apiResponse == null");
                throw new HQSdkServerException("register: apiResponse == null");
            }

            SharedPreferences sp = Utils.getSP(contextRef.get());
            if (sp == null) {
                Utils.handleError("register: sp == null");
                throw new HQSdkServerException("register: sp == null");
            }
            String secret = apiResponse.secret;
            if (secret == null) {
                Utils.handleError("register: secret == null");
                throw new HQSdkServerException("register: secret == null");
            }
            // commit() writes synchronously, so the secret is stored before the cipher is rebuilt
            // from it.
            sp.edit().putString(Props.API_SECRET, secret).commit();
            cipher = initCipher(Utils.fromHex(secret));
        });
    }

    /**
     * Blocking variant: returns the parsed body, which is null for an unsuccessful response;
     * network errors propagate.
     */
    List<UserGroup> getUserGroupsSync() throws Throwable {
        final String uuid = HQApi.getUuid(contextRef.get());
        if (uuid == null) {
            Utils.ld("getUserGroups: uuid == null");
            return null;
        }
        return api.getUserGroups(new UserGroupsRequestBody(uuid), Utils.hqmHeaders).execute().body();
    }

    void getUserGroups(final HQCallback<List<UserGroup>> callback) {
        if (callback == null) {
            Utils.ld("getUserGroups: callback == null");
            return;
        }
        final String uuid = HQApi.getUuid(contextRef.get());
        if (uuid == null) {
            Utils.ld("getUserGroups: uuid == null");
            return;
        }
        api.getUserGroups(new UserGroupsRequestBody(uuid), Utils.hqmHeaders)
                .enqueue(new Callback<List<UserGroup>>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<List<UserGroup>> call, Response<List<UserGroup>> response) {
                        // A null body, for example on a non-2xx status, becomes a
                        // NetworkErrorException that carries the status code.
                        if (response.body() == null) {
                            callback.onError(new NetworkErrorException("getUserGroups: body is null, code " + response.code()));
                            return;
                        }
                        callback.onSuccess(response.body());
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<List<UserGroup>> call, Throwable t) {
                        callback.onError(t);
                    }
                });
    }

    void report(String type, String title, String description) {
        final String uuid = HQApi.getUuid(contextRef.get());
        if (uuid == null) {
            Utils.ld("getUserGroups: uuid == null");
            return;
        }
        // The outcome is ignored: both callbacks do nothing.
        api.report(new Report(uuid, type, title, description, Utils.hqmHeaders.get(Props.PACKAGE_ID_KEY)), Utils.hqmHeaders)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                    }

                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ApiResponse> call, Throwable t) {

                    }
                });
    }

    void getSegments(final HQCallback<List<SegmentData>> callback, final String tracker, boolean isPredefinedSegment) {
        final String uuid = HQApi.getUuid(contextRef.get());
        if (uuid == null) {
            Utils.ld("getSegments: uuid == null");
            return;
        }
        api.getSegments(new SegmentRequest(uuid, tracker, isPredefinedSegment), Utils.hqmHeaders)
                .enqueue(new Callback<GetSegmentsResponse>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<GetSegmentsResponse> call, Response<GetSegmentsResponse> response) {
                        if(response == null || response.body() == null){
                            callback.onError(new NetworkErrorException("getSegments: Response or body is null"));
                            return;
                        }

                        GetSegmentsResponse resp = response.body();
                        // The list reaches the callback only when the body's status equals
                        // STATUS_OK; any other status, a null body or a transport failure goes to
                        // onError.
                        if(resp.status.equals(Props.STATUS_OK)) {
                            List<SegmentData> result = resp.getSegments();
                            callback.onSuccess(result);
                        } else {
                            callback.onError(new NetworkErrorException("getSegments: status != ok"));
                        }
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<GetSegmentsResponse> call, Throwable t) {
                        callback.onError(t);
                    }
                });
    }

    void segmentSaved(List<String> segmentIds, String tracker, final HQCallback<Void> callback) {
        final String uuid = HQApi.getUuid(contextRef.get());
        if (uuid == null) {
            Utils.ld("getSegments: uuid == null");
            return;
        }

        // Acknowledges the given segment ids for the tracker; success is signalled with a null
        // value.
        api.segmentSaved(new SegmentSavedRequest(uuid, tracker, segmentIds), Utils.hqmHeaders)
            .enqueue(new Callback<ApiResponse>() {
                @Override
                @EverythingIsNonNull
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if(response == null || response.body() == null){
                        callback.onError(new NetworkErrorException("segmentSaved: Response or body is null"));
                        return;
                    }
                    if(!response.body().status.equals(Props.STATUS_OK)){
                        callback.onError(new NetworkErrorException("segmentSaved: status != ok"));
                    } else {
                        callback.onSuccess(null);
                    }
                }

                @Override
                @EverythingIsNonNull
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    callback.onError(t);
                }
            });


    }
}

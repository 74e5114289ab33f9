/*
 * Declares the Retrofit contract for the SDK's HTTP API as six JSON POST endpoints under sdk/.
 * Each method sends a model as the request body together with caller-supplied headers and returns
 * a Call that the caller executes or enqueues. The relative paths resolve against the base URL of
 * the Retrofit instance that builds this interface.
 */
package io.teldano.hq_core.interfaces;

import io.teldano.hq_core.models.ApiKey;
import io.teldano.hq_core.models.ApiResponse;
import io.teldano.hq_core.models.EncodedRequest;
import io.teldano.hq_core.models.GetSegmentsResponse;
import io.teldano.hq_core.models.Report;
import io.teldano.hq_core.models.SegmentRequest;
import io.teldano.hq_core.models.SegmentSavedRequest;
import io.teldano.hq_core.models.SiloResponse;
import io.teldano.hq_core.models.UserGroup;
import io.teldano.hq_core.models.UserGroupsRequestBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IEndpoints {
    /**
     * The fixed Accept header is sent alongside the entries of the per-call HeaderMap.
     */
    @Headers("Accept: application/json")
    @POST("sdk/register")
    Call<ApiResponse> register(@Body ApiKey body, @HeaderMap Map<String, String> headers);

    @Headers("Accept: application/json")
    @POST("sdk/get_segment")
    Call<GetSegmentsResponse> getSegments(@Body SegmentRequest body, @HeaderMap Map<String, String> headers);

    /**
     * This is the only endpoint whose response is a bare JSON array, parsed into a List of
     * UserGroup.
     */
    @Headers("Accept: application/json")
    @POST("sdk/user_groups")
    Call<List<UserGroup>> getUserGroups(@Body UserGroupsRequestBody body, @HeaderMap Map<String, String> headers);

    @Headers("Accept: application/json")
    @POST("sdk/segment_saved")
    Call<ApiResponse> segmentSaved(@Body SegmentSavedRequest body, @HeaderMap Map<String, String> headers);

    @Headers("Accept: application/json")
    @POST("sdk/report")
    Call<ApiResponse> report(@Body Report body, @HeaderMap Map<String, String> headers);

    /**
     * Takes an EncodedRequest as the body rather than a plain model.
     */
    @Headers("Accept: application/json")
    @POST("sdk/silo")
    Call<SiloResponse> sendToSilo(@Body EncodedRequest body, @HeaderMap Map<String, String> headers);
}

/*
 * Fetches the segments chosen for a tracker and then reports their ids back to the server as
 * saved. getSelectedSegments wraps the caller's callback: on success it forwards the list first,
 * then collects each segment id and sends them through NetworkHelper.segmentSaved, whose own
 * callback only logs and reports failures. getPredefinedSegments is the entry point for the fixed
 * "manual" tracker with the predefined flag set.
 */
package io.teldano.hq_core.main;

import android.content.Context;

import io.teldano.hq_core.Utils;
import io.teldano.hq_core.interfaces.HQCallback;
import io.teldano.hq_core.models.SegmentData;

import java.util.ArrayList;
import java.util.List;

public class BaseManager {
    /**
     * Returns silently, without any callback, when the context is null; errors while building the
     * shared NetworkHelper are thrown to the caller.
     */
    protected static void getSelectedSegments(Context context, final HQCallback<List<SegmentData>> callback, final String tracker, final boolean isPredefinedSegment) throws Throwable {
        if (context == null) return;
        final NetworkHelper api = NetworkHelper.getInstance(context.getApplicationContext());
        if (api == null) return;
        final HQCallback<Void> onSavedCallback = new HQCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
            }

            @Override
            public void onError(Throwable error) {
                Utils.handleError("[BaseManager]: segment_saved failed: " + error.getMessage());
                TelemetryManager.report("BaseManager", "segment_saved exception", error.toString());
            }
        };

        HQCallback<List<SegmentData>> cb = new HQCallback<List<SegmentData>>() {
            @Override
            public void onSuccess(List<SegmentData> response) {
                // The caller gets the segments before the acknowledgement is sent; a null list
                // still reaches the caller but skips the acknowledgement.
                callback.onSuccess(response);
                if(response != null) {
                    List<String> segmentIds = new ArrayList<>();
                    for(SegmentData data : response){
                        segmentIds.add(data.getSegmentId());
                        Utils.ld(String.format("[BaseManager]: Received segmentId: %s" , data.getSegmentId()));
                    }
                    api.segmentSaved(segmentIds, tracker,  onSavedCallback);
                }
            }

            @Override
            public void onError(Throwable error) {
                Utils.handleError("[BaseManager]: get_segments failed: " + error.getMessage());
                TelemetryManager.report("BaseManager", "get_segments exception", error.toString());
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        Utils.ld(String.format("[BaseManager]: Requesting segments for %s", tracker));
        api.getSegments(cb, tracker, isPredefinedSegment);
    }

    static void getPredefinedSegments(Context context, HQCallback<List<SegmentData>> callback){
        try {
            // Any throwable, including a null context failing on getApplicationContext or
            // NetworkHelper setup failing, is handed to the callback's onError.
            getSelectedSegments(context.getApplicationContext(), callback, "manual", true);
        } catch (Throwable throwable) {
            Utils.handleError("[BaseManager]: getPredefinedSegments failed: " + throwable.getMessage());
            callback.onError(throwable);
        }
    }
}

/*
 * Mutable key/data event; the second constructor also sets size and innerId, which otherwise stay
 * zero.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.Expose;

public class SWEvent {

    /**
     * Kept out of both writing and parsing only by a Gson built with
     * excludeFieldsWithoutExposeAnnotation.
     */
    @Expose(serialize = false, deserialize = false)
    public int size = 0;

    public long innerId = 0;

    public String key;
    public String data;

    public SWEvent(String key, String data) {
        this.key = key;
        this.data = data;
    }

    public SWEvent(String key, String data, int size, long innerId) {
        this.key = key;
        this.data = data;
        this.size = size;
        this.innerId = innerId;
    }
}

/*
 * Record of a target string with a timestamp; the utc value is handed to the Utc superclass.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

public class Trigger extends Utc {
    @SerializedName("target")
    private String target;

    public Trigger(String target, long utc) {
        super(utc);
        this.target = target;
    }
}

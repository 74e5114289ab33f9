/*
 * Gson-read tally of inserted and rejected counts for one event; absent keys leave null or zero.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

public class DataInsertions {

    @SerializedName("event")
    String event = null;

    @SerializedName("rejected")
    int rejected = 0;

    @SerializedName("inserted")
    int inserted = 0;

}

/*
 * Request body that serializes to JSON as a single uuid key.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

public class UserGroupsRequestBody {
    @SerializedName("uuid")
    private String uuid;

    public UserGroupsRequestBody(String uuid) {
        this.uuid = uuid;
    }
}

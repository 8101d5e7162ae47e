/*
 * Receives the "Sections" object that LoadJsonTask extracts from a successful response.
 */
package vn.briveren.media.vinaphonetv.model;

import org.json.JSONObject;

public interface LoadJsonCallBack {
    void success(JSONObject json);
}

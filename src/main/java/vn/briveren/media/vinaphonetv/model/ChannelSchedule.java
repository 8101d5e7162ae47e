/*
 * One slot of a channel schedule: a start date string and its info text, both read by key from a
 * JSON object and empty when missing.
 */
package vn.briveren.media.vinaphonetv.model;

import android.util.Log;

import org.json.JSONObject;

public class ChannelSchedule {

    private static final String TAG = "ChannelSchedule";
    public String Start_date;
    public String Info;

    public ChannelSchedule() {
    }

    public ChannelSchedule(JSONObject jsonObject) {
        try {
            Start_date = jsonObject.optString("Start_date");
            Info = jsonObject.optString("Info");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}

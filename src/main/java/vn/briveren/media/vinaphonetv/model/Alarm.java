/*
 * Holds one alarm entry read from a JSON object by key; missing strings stay empty and missing
 * numbers stay 0 under the org.json opt getters.
 */
package vn.briveren.media.vinaphonetv.model;

import android.util.Log;

import org.json.JSONObject;

public class Alarm {

    private static final String TAG = "Alarm";
    public String Name;
    public int IsGroup;
    public String Time;
    public int Type;
    /**
     * No key is read for Status in the JSON constructor, so it stays 0 unless set directly.
     */
    public int Status;
    public int ID;
    public int Repeat;

    public Alarm() {
    }

    public Alarm(JSONObject jsonObject) {
        try {
            Name = jsonObject.optString("Name");
            IsGroup = jsonObject.optInt("IsGroup");
            Time = jsonObject.optString("Time");
            Type = jsonObject.optInt("Type");
            ID = jsonObject.optInt("ID");
            Repeat = jsonObject.optInt("Repeat");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}

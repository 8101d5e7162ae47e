/*
 * One history record parsed from a JSON object by key; missing strings stay empty and missing
 * numbers stay 0 through the org.json opt getters, and parse errors are only logged.
 */
package vn.briveren.media.vinaphonetv.model;

import android.util.Log;

import org.json.JSONObject;

public class History {

    private static final String TAG = "History";
    public int ID;
    public String Name;
    public int Active;
    public String Time;
    public String Type;
    public int Price;
    public String Details;

    public History() {
    }

    public History(JSONObject jsonObject) {
        try {
            ID = jsonObject.optInt("ID");
            Name = jsonObject.optString("Name");
            Active = jsonObject.optInt("Active");
            Time = jsonObject.optString("Time");
            Type = jsonObject.optString("Type");
            Price = jsonObject.optInt("Price");
            Details = jsonObject.optString("Details");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}

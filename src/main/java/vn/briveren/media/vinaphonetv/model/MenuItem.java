/*
 * Holds one menu entry, either filled from a server JSON object or built empty and set by hand;
 * callers set selected and index after construction.
 */
package vn.briveren.media.vinaphonetv.model;

import android.util.Log;

import org.json.JSONObject;

public class MenuItem {
    private static final String TAG = "MenuItem";
    public static final String TYPE_CHANNEL = "CHANNEL",
            TYPE_HTML = "HTML",
            TYPE_LINE = "LINE",
            TYPE_BLOCK = "BLOCK",
            TYPE_ALARM = "ALARM",
            TYPE_LOGIN = "LOGIN",
            TYPE_PACK = "PACK";
    public String link;
    public String title;
    public String type;
    public boolean selected;
    public int index;

    /**
     * When jsonItem is non-null, a missing key gives an empty string rather than null.
     */
    public MenuItem(JSONObject jsonItem) {
        try {
            link = jsonItem.optString("URL");
            title = jsonItem.optString("TITLE");
            type = jsonItem.optString("TYPE");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public MenuItem() {
    }
}

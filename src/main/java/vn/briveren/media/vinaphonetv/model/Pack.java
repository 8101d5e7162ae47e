/*
 * Models one package read from a server JSON object, with public fields named after the JSON keys
 * they come from. Packs sort by Price through compareTo. getDescWithoutPrice cuts the leading
 * lines off Description. The no-argument constructor leaves every String field null, so
 * getDescWithoutPrice needs the JSON constructor or a Description set by hand.
 */
package vn.briveren.media.vinaphonetv.model;

import android.support.annotation.NonNull;
import android.util.Log;

import org.json.JSONObject;

public class Pack implements Comparable<Pack> {
    private static final String TAG = "Pack";
    public static final String TYPE_FILM = "FILM",
            TYPE_VOD = "VOD",
            TYPE_CHANNEL = "CHANNEL";
    /**
     * Values of Registered; PackBlock.registered looks for REGISTERED to find the marked pack.
     */
    public static final int REGISTERED = 1,
            NON_REGISTERED = 0;
    public String Description,
            Type,
            Code,
            Name,
            Detail,
            EndDate,
            URL_CONTENT,
            URL,
            Banner,
            Icon,
            Group;
    public int Number,
            PACK_TYPE,
            RemainingDate,
            Price,
            Registered,
            ID;

    public Pack() {
    }

    /**
     * optInt gives 0 and optString an empty string for a missing key, so a partial object still
     * yields a Pack; a null argument fails on the first read and leaves every field at its
     * default.
     */
    public Pack(JSONObject jsonPack) {
        try {
            Description = jsonPack.optString("Description");
            Type = jsonPack.optString("Type");
            Number = jsonPack.optInt("Number");
            PACK_TYPE = jsonPack.optInt("PACK_TYPE");
            Code = jsonPack.optString("Code");
            Group = jsonPack.optString("Group");
            Name = jsonPack.optString("Name");
            RemainingDate = jsonPack.optInt("RemainingDate");
            Detail = jsonPack.optString("Detail");
            EndDate = jsonPack.optString("EndDate");
            Price = jsonPack.optInt("Price");
            Registered = jsonPack.optInt("Registered");
            ID = jsonPack.optInt("ID");
            URL_CONTENT = jsonPack.optString("URL_CONTENT");
            URL = jsonPack.optString("URL");
            Banner = jsonPack.optString("Banner");
            Icon = jsonPack.optString("Icon");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Drops the first two lines of Description and rejoins the rest with newlines, adding none
     * after the last. Example: "a\nb\nc\nd" gives "c\nd"; two or fewer lines give an empty string.
     */
    public String getDescWithoutPrice() {
        StringBuilder sb = new StringBuilder();
        String[] arr = Description.split("\n");
        for (int i = 0; i < arr.length; i++) {
            if (i >= 2) {
                sb.append(arr[i]);
                if (i < arr.length - 1) {
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Orders by Price alone, smallest first; packs with equal Price compare as 0 whatever their
     * other fields.
     */
    @Override
    public int compareTo(@NonNull Pack another) {
        return Integer.valueOf(Price).compareTo(Integer.valueOf(another.Price));
    }

}

/*
 * Groups packs in an untyped list; both methods cast elements to Pack.
 */
package vn.briveren.media.vinaphonetv.model;

import java.util.ArrayList;
import java.util.List;

public class PackBlock {
    private static final String TAG = "PackBlock";
    public static final String TYPE_FILM = "FILM",
            TYPE_VOD = "VOD",
            TYPE_CHANNEL = "CHANNEL";
    public List dataList = new ArrayList();

    public PackBlock() {
    }


    /**
     * Returns the first index whose Registered is REGISTERED, or -1 when none is or the list is
     * empty.
     */
    public int registered() {
        for (int i = 0; i < dataList.size(); i++) {
            Pack pack = (Pack) dataList.get(i);
            if (pack.Registered == Pack.REGISTERED) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the first pack, so the list must not be empty.
     */
    public String getType() {
        Pack pack = (Pack) dataList.get(0);
        return pack.Type;
    }

}

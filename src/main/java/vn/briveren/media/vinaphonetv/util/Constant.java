/*
 * Holds the app's fixed settings as static constants: server endpoint URLs, a list of fixed pack
 * ids, result codes, timeouts, ratios and key strings. Endpoints ending in "=" are prefixes that
 * callers complete by appending an id. DBHelper stores FAILED as the starting status of each
 * alarm.
 */
package vn.briveren.media.vinaphonetv.util;

import java.util.Arrays;
import java.util.List;

public class Constant {
    public static final String URL_WIFI = "http://tv.provider.example/WTV2/login.jsp?extype=json";
    /**
     * Same endpoint as URL_WIFI with logout=1 added to the query.
     */
    public static final String URL_LOGOUT = "http://tv.provider.example/WTV2/login.jsp?extype=json&logout=1";

    public static final String URL_CHANNEL = "http://tv.provider.example/WTV2/channels.jsp?extype=json";

    public static final String URL_MENU = "http://tv.provider.example/WTV2/menu.jsp";

    public static final String URL_FILM = "http://tv.provider.example/WTV2/phim.jsp";

    public static final String URL_FILM_CAT = "http://tv.provider.example/WTV2/film.jsp";

    /**
     * Prefix ending in cat=, so a category id must be appended; ipp=1000 is always sent as a fixed
     * query value.
     */
    public static final String URL_FILM_EPISODE = "http://tv.provider.example/WTV2/film.jsp?ipp=1000&cat=";

    public static final String URL_FILM_PACK_CONTENT = "http://tv.provider.example/WTV2/film.jsp?cat=";

    public static final String URL_DETAIL = "http://tv.provider.example/WTV2/details.jsp";

    public static final String URL_CHANNEL_IMAGE = "http://tv.provider.example/images/channel/";
    /**
     * These prefixes name port 80 explicitly and end in id= or rid=, so the id is appended
     * straight after them.
     */
    public static final String URL_CHANNEL_SCHEDULE = "http://tv.provider.example:80/WTV2/schedule.jsp?id=";
    public static final String URL_REG_PACK = "http://tv.provider.example:80/WTV2/reg.jsp?rid=";

    public static final String URL_UNREG_PACK = "http://tv.provider.example:80/WTV2/unreg.jsp?rid=";

    public static final String URL_PLAY_CHANNEL = "http://tv.provider.example/WTV2/playchan.jsp";
    /**
     * URL_VOD_CAT and URL_SEARCH_VOD are the same string, as are URL_MOD_CAT and URL_SEARCH_MOD,
     * and URL_FILM_CAT and URL_SEARCH_FILM.
     */
    public static final String URL_VOD_CAT = "http://tv.provider.example/WTV2/vod.jsp";
    public static final String URL_VOD_PACK_CONTENT = "http://tv.provider.example/WTV2/vod.jsp?cat=";

    public static final String URL_ACCOUNT_HISTORY = "http://tv.provider.example/WTV2/history.jsp";

    public static final String URL_ALARM = "http://tv.provider.example/WTV2/alert.jsp";

    public static final String URL_SEARCH_TV = "http://tv.provider.example/WTV2/channels.jsp";

    public static final String URL_SEARCH_FILM = "http://tv.provider.example/WTV2/film.jsp";

    public static final String URL_SEARCH_VOD = "http://tv.provider.example/WTV2/vod.jsp";

    public static final String URL_SEARCH_MOD = "http://tv.provider.example/WTV2/mod.jsp";

    public static final String URL_MOD_CAT = "http://tv.provider.example/WTV2/mod.jsp";

    public static final String URL_PUSH_REG_ID = "http://tv.provider.example/WTV2/push.jsp?prf=4&extype=json&nid=";

    /**
     * Same path as URL_REG_PACK but with no port and no rid query.
     */
    public static final String URL_PACK = "http://tv.provider.example/WTV2/reg.jsp";

    /**
     * String forms of two ids that also appear as integers in FIXED_FILM_PACK, so a change to one
     * must be made in the other too.
     */
    public static final String FAFIM_ID = "29";
    public static final String XUONG_FILM_ID = "342";
    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> FIXED_FILM_PACK = Arrays.asList(29, 342, 373, 374);

    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int SOCKET_TIMEOUT = 15000;

    /**
     * VOD_SCALE and CHANNEL_HEIGHT_WIDTH_RATIO hold the same value, 0.5625, but are separate
     * constants.
     */
    public static final float VOD_SCALE = 0.5625f;
    public static final float FILM_SCALE = 1.3571428f;
    public static final float CHANNEL_SCALE = 0.75f;

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String MOBILE_TV = "VinaPhoneTv";
    public static final String APP_NAME = "MY_AVATAR";
    public static final int PROFILE = 5;
    public static final String SAVE_LOGIN = "SAVE_LOGIN";
    public static final float CHANNEL_HEIGHT_WIDTH_RATIO = 0.5625f;
}

/*
 * A home-screen section described by a title, a content-type string and a feed URL, whose items
 * load asynchronously into dataList or into a caller's callback. loadChannel and loadMedia pass
 * link to LoadJsonTask, which adds extype=json and hands back the Sections object. The callback
 * then parses Channel or Media items and refreshes the attached RecyclerView adapter.
 * setRecycleAdapter must be called before a response arrives, because both list loaders notify
 * recycleAdapter unconditionally.
 */
package vn.briveren.media.vinaphonetv.model;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Block {
    public static final String TYPE_FILM = "FILM", TYPE_VOD = "VOD", TYPE_EVENT = "EVENT", TYPE_TRUYENHINH = "TRUYENHINH", TYPE_CHANNEL = "CHANNEL";
    private static final String TAG = "Block";
    public String type;

    public RecyclerView.Adapter recycleAdapter;
    /**
     * -1 means unset; any value of 0 or more given through setMediaType overrides the mapping from
     * type.
     */
    private int mediaType = -1;
    public String title, link;
    public List dataList = new ArrayList();


    public Block() {
    }

    public Block(JSONObject jsonObject) {

        try {
            link = jsonObject.optString("URL");
            title = jsonObject.optString("TITLE");
            type = jsonObject.optString("CONTENT_TYPE");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void setRecycleAdapter(RecyclerView.Adapter recycleAdapter) {
        this.recycleAdapter = recycleAdapter;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Example: with mediaType unset and type "FILM" this returns Media.TYPE_FILM (3);
     * "TRUYENHINH", "CHANNEL", an empty or a null type all fall through to Media.TYPE_VOD.
     */
    public int getMediaType() {
        if (mediaType >= 0) {
            return mediaType;
        }
        if (TYPE_VOD.equals(type)) {
            return Media.TYPE_VOD;
        } else if (TYPE_FILM.equals(type)) {
            return Media.TYPE_FILM;
        } else if (TYPE_EVENT.equals(type)) {
            return Media.TYPE_EVENT;
        }
        return Media.TYPE_VOD;
    }

    /**
     * Renames the paging parameters so the server no longer sees them under their own names, e.g.
     * "list.jsp?page=2&ipp=10" becomes "list.jsp?page_hehe=2&ipp_hehe=10"; replace changes every
     * occurrence, including one inside a longer name such as "subpage=".
     */
    public void standardizeLink() {
        if (link != null) {
            if (link.contains("page=")) {
                link = link.replace("page=", "page_hehe=");
            }
            if (link.contains("ipp=")) {
                link = link.replace("ipp=", "ipp_hehe=");
            }
        }
    }

    public void loadChannel() {
        LoadJsonCallBack jsonCallBack = new LoadJsonCallBack() {
            @Override
            public void success(JSONObject json) {
                // The old list is cleared only once a response with a Sections object arrives; if
                // the request or parse fails in LoadJsonTask this callback never runs and dataList
                // keeps its previous items.
                dataList.clear();
                try {
                    // Expects Sections.FAVORITES.Channel to be an array; an exception here keeps
                    // the items added before it and still refreshes the adapter.
                    JSONObject dataJSON = json.getJSONObject("FAVORITES");
                    JSONArray jsonArray = dataJSON.getJSONArray("Channel");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        Channel media = new Channel(jsonItem);
                        dataList.add(media);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                recycleAdapter.notifyDataSetChanged();
            }
        };

        LoadJsonTask loadJsonTask = new LoadJsonTask(jsonCallBack);
        loadJsonTask.execute(link);
    }

    public void loadMedia() {
        LoadJsonCallBack jsonCallBack = new LoadJsonCallBack() {
            @Override
            public void success(JSONObject json) {
                dataList.clear();
                try {
                    JSONArray jsonArray = new JSONArray();
                    String parentStr;
                    String childStr;
                    // The element names follow the link: "film" is checked first, so a link
                    // containing both "film" and "mod.jsp" reads FILMS/FILM, and anything else
                    // reads VODS/VOD.
                    if (link.contains("film")) {
                        parentStr = "FILMS";
                        childStr = "FILM";
                    } else if (link.contains("mod.jsp")) {
                        parentStr = "MODS";
                        childStr = "MOD";
                    } else {
                        parentStr = "VODS";
                        childStr = "VOD";
                    }
                    JSONObject dataJSON = json.getJSONObject(parentStr);
                    Object object = dataJSON.get(childStr);
                    // A single item may arrive as a bare object instead of an array, so it is
                    // wrapped into a one-element array; any other value type leaves the array
                    // empty.
                    if (object instanceof JSONObject) {
                        jsonArray.put(object);
                    } else if (object instanceof JSONArray) {
                        jsonArray = (JSONArray) object;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        Media media = new Media(jsonItem);
                        // Every item takes the block's media type and remembers the feed link it
                        // came from.
                        media.type = getMediaType();
                        media.relatedContentLink = link;
                        dataList.add(media);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // Logs the whole response so its unexpected shape can be inspected.
                    Log.e(TAG, json.toString());
                }
                recycleAdapter.notifyDataSetChanged();
            }
        };

        LoadJsonTask loadJsonTask = new LoadJsonTask(jsonCallBack);
        loadJsonTask.execute(link);
    }

    /**
     * Same request and parsing as loadMedia(), but the items go into a new list passed to
     * onLoadData.finish, leaving dataList and the adapter untouched. media.type is not assigned
     * here, so items keep the default 0. finish is called even after a parse error, with whatever
     * items were parsed, possibly none.
     */
    public void loadMedia(final OnLoadData onLoadData) {
        LoadJsonCallBack jsonCallBack = new LoadJsonCallBack() {
            @Override
            public void success(JSONObject json) {

                List listMedia = new ArrayList();

                try {
                    JSONArray jsonArray = new JSONArray();
                    String parentStr;
                    String childStr;
                    if (link.contains("film")) {
                        parentStr = "FILMS";
                        childStr = "FILM";
                    } else if (link.contains("mod.jsp")) {
                        parentStr = "MODS";
                        childStr = "MOD";
                    } else {
                        parentStr = "VODS";
                        childStr = "VOD";
                    }
                    JSONObject dataJSON = json.getJSONObject(parentStr);
                    Object object = dataJSON.get(childStr);
                    if (object instanceof JSONObject) {
                        jsonArray.put(object);
                    } else if (object instanceof JSONArray) {
                        jsonArray = (JSONArray) object;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        Media media = new Media(jsonItem);
                        media.relatedContentLink = link;
                        listMedia.add(media);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Log.e(TAG, json.toString());
                }
                onLoadData.finish(listMedia);
            }
        };

        LoadJsonTask loadJsonTask = new LoadJsonTask(jsonCallBack);
        loadJsonTask.execute(link);
    }

    /**
     * Receives the parsed items from loadMedia(OnLoadData) on the main thread, since it is called
     * from LoadJsonTask.onPostExecute.
     */
    public interface OnLoadData {
        void finish(List list);
    }
}

/*
 * Shows a paged media listing in a grid that loads more as the user scrolls. loadData advances the
 * page, appends the ipp and page query to link and starts a LoadJsonTask. loadMediaCallBack parses
 * the answer, appends it to dataList, which the grid adapter wraps, and clears the loading flag.
 * onScroll starts the next page once the end is reached, unless a load is running or the last page
 * came back empty; reload restarts from page 1.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.MediaClickListener;
import vn.briveren.media.vinaphonetv.adapter.MediaGridAdapter;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.Media;

public class MediaGridFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private static final String TAG = "MediaGridFragment";

    private String link;
    private int mediaType;
    List dataList = new ArrayList<>();
    AdapterView.OnItemClickListener onItemClickListener;

    int vodColumn;
    int columnWidth;
    MediaGridAdapter mediaGridAdapter;
    LoadJsonTask loadTask;

    public MediaGridAdapter getMediaGridAdapter() {
        return mediaGridAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Events show descriptions instead of prices.
     */
    public void setInitParam(String link, String title, int mediaType) {
        this.link = link;
        this.title = title;
        this.mediaType = mediaType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_grid, container, false);
        initView(view);
        textViewTitle.setText(title);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Columns are how many vod widths fit the screen, and each column gets an equal share: a
        // 1080 px screen over a 350 px vod width gives 3 columns of 360 px.
        this.vodColumn = screenWidth / getResources().getDimensionPixelSize(R.dimen.vod_width);
        Log.i(TAG, "itemColumn:" + vodColumn);
        this.columnWidth = screenWidth / vodColumn;
        mediaGridAdapter = new MediaGridAdapter(view.getContext(), R.layout.item_event, dataList);
        mediaGridAdapter.setShowDescription(mediaType == Media.TYPE_EVENT);
        mediaGridAdapter.setShowPrice(mediaType != Media.TYPE_EVENT);
        GridView gridView = view.findViewById(R.id.gridview);
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(mediaGridAdapter);
        // A listener set by the caller before view creation takes the place of the default
        // MediaClickListener.
        if (onItemClickListener != null)
            gridView.setOnItemClickListener(onItemClickListener);
        else
            gridView.setOnItemClickListener(new MediaClickListener());
        gridView.setOnScrollListener(this);
        loadData();
        return view;
    }

    @Override
    public void reload() {
        Log.i(TAG, "reload");
        // page goes to 0 so that loadData's increment makes it 1, which clears the list before the
        // first page is requested.
        page = 0;
        loadData();
    }

    private void loadData() {
        page++;
        loading = true;
        moreData = true;
        if (page == 1)
            dataList.clear();

        // With an IPP of 20 and a link ending in cat=5, page 2 requests ...cat=5&ipp=20&page=2.
        // The format starts with &, so link must already carry a query.
        String loadLink = String.format("%s&ipp=%d&page=%d", link, IPP, page);
        Log.i(TAG, "loadMedia link->" + loadLink);
        // A page still in flight, as on a pull during paging, is dropped for this request.
        if (loadTask != null) loadTask.cancel(false);
        loadTask = new LoadJsonTask(getActivity(), loadMediaCallBack);
        loadTask.execute(loadLink);
    }

    private LoadJsonCallBack loadMediaCallBack = new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            Log.i(TAG, "loadMediaCallBack Page->" + page);
            List temp = new ArrayList<>();
            try {
                JSONArray jsonArray;
                if (link.contains("film.jsp"))
                    jsonArray = json.getJSONObject("FILMS").getJSONArray("FILM");
                else if (link.contains("mod.jsp"))
                    jsonArray = json.getJSONObject("MODS").getJSONArray("MOD");
                else
                    jsonArray = json.getJSONObject("VODS").getJSONArray("VOD");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Media media = new Media(jsonItem);
                    media.type = mediaType;
                    // Each item takes the grid's media type and, as its related-content link, the
                    // base link without the paging query.
                    media.relatedContentLink = link;
                    temp.add(media);
                }
            } catch (Exception ex) {
                Log.e(TAG, "loadMediaCallBack->" + ex.toString());
            }

            // An empty page, including one that failed to parse, sets moreData to false and stops
            // onScroll from loading further until reload.
            moreData = temp.size() > 0;
            dataList.addAll(temp);
            mediaGridAdapter.notifyDataSetChanged();

            loading = false;
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView listview, int first, int visible, int total) {
        // load the next page once the last child is fully visible
        boolean loadMore =
                first + visible == total &&
                        listview.getChildAt(visible - 1) != null &&
                        listview.getChildAt(visible - 1).getBottom() <= listview.getHeight();
        if (loadMore && !loading && moreData) {
            loadData();
        }
    }
}

/*
 * Shows channels in a grid, in one of two modes. When a list is given through setDataList, it
 * displays that list without paging or refreshing from the server. Otherwise it fetches the
 * channel list page by page, IPP items at a time: the next page loads when the last item scrolls
 * fully into view, and a pull-to-refresh restarts at page 1. The loading and moreData flags from
 * BaseFragment gate paging. Item clicks go to the listener set through setOnItemClickListener, or
 * to ChannelClickListener by default.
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
import vn.briveren.media.vinaphonetv.adapter.ChannelClickListener;
import vn.briveren.media.vinaphonetv.adapter.ChannelGridAdapter;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;

public class ChannelGridFragment extends BaseFragment implements AbsListView.OnScrollListener{
    private static final String TAG = "ChannelGridFragment";
    private static final int TYPE_NO_NEED_LOAD_DATA = 1;

    ChannelGridAdapter channelGridAdapter;
    List dataList = new ArrayList();
    AdapterView.OnItemClickListener onItemClickListener;
    int itemColumn, columnWidth;
    LoadJsonTask loadTask;
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Set to TYPE_NO_NEED_LOAD_DATA only by setDataList. The default of 0 means server paging.
     */
    int type = 0;
    public void setDataList(List dataList) {
        // The grid keeps this list reference, so the given list is displayed as-is instead of a
        // new one.
        this.dataList = dataList;
        type = TYPE_NO_NEED_LOAD_DATA;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_grid, container, false);
        initView(view);
        textViewTitle.setText(title);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // For example, a screen 1080 px wide with vod_width 240 px gives 4 columns, each 1080 / 4
        // = 270 px wide.
        itemColumn = screenWidth / getResources().getDimensionPixelSize(R.dimen.vod_width);
        columnWidth = screenWidth / itemColumn;

        channelGridAdapter = new ChannelGridAdapter(view.getContext(), R.layout.item_channel,dataList);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(channelGridAdapter);
        if (onItemClickListener != null) {
            gridView.setOnItemClickListener(onItemClickListener);
        } else {
            gridView.setOnItemClickListener(new ChannelClickListener());
        }
        // The scroll listener is attached only in server-paging mode, so a given list never
        // triggers more pages.
        if (type != TYPE_NO_NEED_LOAD_DATA) {
            gridView.setOnScrollListener(this);
        }

        // Loads only when there is nothing to show. A list given through setDataList that happens
        // to be empty still causes one fetch.
        if (dataList.size() == 0) {
            loadData();
        }

        return view;
    }

    @Override
    public void reload() {
        // In given-list mode, a pull only stops the spinner, because there is nothing to refetch.
        if (type == TYPE_NO_NEED_LOAD_DATA) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Reset to 0 so that loadData's increment makes this page 1, which clears the list first.
        page = 0;
        loadData();
    }

    private void loadData(){
        page++;
        // Set before the request so onScroll cannot start a second page while this one is pending;
        // the callback clears it.
        loading = true;
        moreData = true;

        if (page==1){
            dataList.clear();
        }

        // For example, page 2 gives channels.jsp?extype=json&ipp=10&page=2.
        String link = String.format("%s&ipp=%d&page=%d","http://media.operator.example/WTV2/channels.jsp?extype=json",IPP,page);
        // A page still in flight, as on a pull during paging, is dropped for this request.
        if (loadTask != null) loadTask.cancel(false);
        loadTask = new LoadJsonTask(getActivity(),loadDataCallBack);
        loadTask.execute(link);
    }

    private LoadJsonCallBack loadDataCallBack = new LoadJsonCallBack() {

        @Override
        public void success(JSONObject json) {
            Log.i(TAG,"loadDataCallBack Page->" + page);

            List temp = new ArrayList();

            try {
                JSONObject object;
                JSONArray jsonArray = json.getJSONObject("CHANNELS").getJSONArray("Channel");
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);
                    Channel item = new Channel(object);
                    temp.add(item);
                }
            }catch (Exception e){
                Log.e(TAG,"loadDataCallBack->"+e.toString());
            }

            // An empty page, including one left empty by a parse error, sets moreData to false and
            // ends scroll paging until the next reload.
            moreData = temp.size()>0;
            dataList.addAll(temp);
            channelGridAdapter.notifyDataSetChanged();
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when the last item is among the visible ones and the bottom of the last
        // visible child sits within the list's height, meaning the end has fully scrolled into
        // view.
        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount && listview.getChildAt(visibleItemCount - 1) != null && listview.getChildAt(visibleItemCount - 1).getBottom() <= listview.getHeight();
        if (loadMore && !loading && moreData) {
            loadData();
        }
    }
}

/*
 * Loads the channel list from the link given through setInitParam and groups the channels into
 * blocks by Group_ID. It then adds one horizontal row per block to a vertical container. Each row
 * has a "more" view that opens the whole group in ChannelGridFragment. Item sizes are computed
 * from the screen width in onCreateView before the request starts, and addBlockLayout applies them
 * to each row's adapter once the callback has built blockList.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.ChannelRecycleAdapter;
import vn.briveren.media.vinaphonetv.model.Block;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.util.Constant;

public class ChannelFragment extends BaseFragment{
    private static final String TAG = "ChannelFragment";

    LinearLayout blockContainer;
    /**
     * Pixel sizes derived once from the screen width in onCreateView and reused for every row.
     */
    int channelWidth, channelHeight, channelRecycleHeight, channelColumn;
    public List<Block> blockList = new ArrayList<>();

    private String link;

    /**
     * Must be called before the view is created; the link is fetched in onCreateView.
     */
    public void setInitParam(String link,String title){
        this.link = link;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        initView(view);
        textViewTitle.setText(title);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Integer division gives whole columns. For example, a screen 1080 px wide with film_width
        // 300 px gives 3.
        channelColumn = screenWidth / getResources().getDimensionPixelSize(R.dimen.film_width);
        // Continuing the example, with a tail space of 40 px and a recycle_padding of 8 px: (1080
        // - 40) / 3 = 346, then 346 - 16 = 330 px per item.
        channelWidth = (screenWidth - getResources().getDimensionPixelSize(R.dimen.home_event_tail_space)) / channelColumn - getResources().getDimensionPixelSize(R.dimen.recycle_padding)*2;
        channelHeight = (int)(channelWidth*Constant.CHANNEL_SCALE);
        // The row height is the item height plus padding on both sides, so a row fits exactly one
        // line of items.
        channelRecycleHeight = channelHeight + getResources().getDimensionPixelSize(R.dimen.recycle_padding)*2;

        blockContainer = (LinearLayout) view.findViewById(R.id.layout_block_container);
        new LoadJsonTask(getActivity(),loadGroupChannel).execute(link);

        return view;
    }

    private LoadJsonCallBack loadGroupChannel = new LoadJsonCallBack() {

        @Override
        public void success(JSONObject json) {
            try {
                Block block;
                // Maps Group_ID to its Block, so channels from the same group collect in one row
                // wherever they appear in the response.
                HashMap<Integer,Block> hashMap = new HashMap<>();
                Channel channel;
                JSONObject object;

                JSONArray jsonArray = json.getJSONObject("CHANNELS").getJSONArray("Channel");
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);
                    channel = new Channel(object);
                    if (hashMap.containsKey(channel.Group_ID)){
                        block = hashMap.get(channel.Group_ID);
                    }else{
                        block = new Block();
                        block.type = Block.TYPE_CHANNEL;
                        block.title = channel.Group_Name;
                        hashMap.put(channel.Group_ID,block);
                        Log.i(TAG,"Put:"+channel.Group_ID+":"+channel.Group_Name);
                    }

                    block.dataList.add(channel);
                }

                // HashMap.values() has no defined order, so rows can appear in a different order
                // from the server's groups.
                blockList = new ArrayList<>(hashMap.values());
            }catch (Exception e){
                Log.e(TAG,"loadGroupChannel->"+e.toString());
            }

            // Runs even after a failure; the empty check in addBlockLayout then stops it.
            addBlockLayout();
        }
    };

    private void addBlockLayout() {
        // Guards against an empty response or a failed parse, so no rows are added.
        if (blockList.isEmpty()){
            Log.e(TAG,"Film block invalid:" + blockList.size());
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(blockContainer.getContext());
        for (int i = 0; i < blockList.size(); i++) {
            // Declared final so the click listener below can capture the block.
            final Block block = blockList.get(i);
            // Inflated without a parent and then added to blockContainer further down. Rows are
            // appended, so calling this again would add duplicate rows.
            View categoryView = inflater.inflate(R.layout.layout_home_block,null);
            TextView textCategoryName = (TextView) categoryView.findViewById(R.id.text_title);
            textCategoryName.setText(block.title);

            RecyclerView recyclerEvent = (RecyclerView) categoryView.findViewById(R.id.recycler_event);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerEvent.setLayoutManager(mLayoutManager);
            ViewGroup.LayoutParams layoutParams = recyclerEvent.getLayoutParams();
            // Fixes the horizontal list's height to the computed row height, because its
            // width-based items do not set it.
            layoutParams.height = channelRecycleHeight;
            ChannelRecycleAdapter adapter = new ChannelRecycleAdapter(block.dataList);

            // Keeps the adapter on the block so later code can reach it through the block.
            block.setRecycleAdapter(adapter);
            recyclerEvent.setAdapter(adapter);
            adapter.setItemSize(channelWidth,channelHeight);
            blockContainer.addView(categoryView);

            View textMore = categoryView.findViewById(R.id.text_more);
                textMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChannelGridFragment fragment = new ChannelGridFragment();
                        // Hands the group's own list to the grid, which puts the grid in its
                        // no-load mode with no fetching or paging.
                        fragment.setDataList(block.dataList);
                        fragment.setTitle(block.title);
                        addFragment(fragment);
                    }
                });
        }

    }
}

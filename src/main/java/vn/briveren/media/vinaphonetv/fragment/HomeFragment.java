/*
 * Builds the home screen: a top pager of featured media, plus a vertical stack of horizontal rows
 * with one row per content block. The block list comes from a JSON fetch of link. loadBlock parses
 * it, addBlockLayout inflates a row for every block after the first, and loadBlockData fetches
 * each block's items, sending block 0's items to the top pager. Item sizes for each row kind are
 * computed from the screen width each time the view is created. blockList lives on the fragment,
 * so a recreated view rebuilds its rows without refetching, and reload fetches blocks again only
 * when none are cached. A speech result opens a search.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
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
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.ChannelRecycleAdapter;
import vn.briveren.media.vinaphonetv.adapter.ItemPagerListener;
import vn.briveren.media.vinaphonetv.adapter.MediaPagerAdapter;
import vn.briveren.media.vinaphonetv.adapter.MediaRecycleAdapter;
import vn.briveren.media.vinaphonetv.model.Block;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.util.Constant;

/**
 * Home Fragment
 */
public class HomeFragment extends BaseFragment {
    private static final String TAG = "HomeFragment";
    /**
     * Matches the speech recognition result in onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    public String link;
    /**
     * Index 0 feeds the top pager, and each later index gets its own row in blockContainer. The
     * list outlives the view, which lets onCreateView and reload skip the block fetch.
     */
    public List<Block> blockList = new ArrayList<Block>();

    int vodWidth;
    int vodHeight;
    int channelWidth;
    int channelHeight;
    int filmWidth;
    int filmHeight;
    int vodRecycleDescHeight;
    int vodRecycleTitleHeight;
    int filmRecycleHeight;
    int channelRecycleHeight;

    int vodColumn;
    int filmColumn;
    int channelColumn;

    LinearLayout blockContainer;

    ViewPager viewPagerTop;
    CircleIndicator indicator;
    MediaPagerAdapter topPagerAdapter;

    /**
     * Held by topPagerAdapter; loadBlockData replaces its contents in place, so the adapter keeps
     * the same reference.
     */
    List topList = new ArrayList();

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        //VOD info box
        vodColumn = width / getResources().getDimensionPixelSize(R.dimen.vod_width);
        // The usable width is the screen minus the tail space, split across the columns, minus
        // padding on both sides of each item. For example, a 1080 px screen with a 60 px tail, 3
        // columns and 10 px padding gives 1020 / 3 - 20 = 320 px.
        vodWidth = (width - getResources().getDimensionPixelSize(R.dimen.home_event_tail_space)) / vodColumn - getResources().getDimensionPixelSize(R.dimen.recycle_padding) * 2;
        // 45/80 is 9:16 in integer math, so a 320 px item is 180 px high.
        vodHeight = vodWidth * 45 / 80;
        // Rows that show a description get a larger fixed extra height than rows that show only a
        // title. Both are added to the image height.
        vodRecycleDescHeight = vodHeight + getResources().getDimensionPixelSize(R.dimen.home_event_recycle_added_desc_height);
        vodRecycleTitleHeight = vodHeight + getResources().getDimensionPixelSize(R.dimen.home_event_recycle_added_title_height);

        //Film big
        filmColumn = width / getResources().getDimensionPixelSize(R.dimen.film_width);
        filmWidth = (width - getResources().getDimensionPixelSize(R.dimen.home_event_tail_space)) / filmColumn - getResources().getDimensionPixelSize(R.dimen.recycle_padding) * 2;
        // The height is the width times a fixed ratio, truncated to an int.
        filmHeight = (int) (filmWidth * Constant.FILM_SCALE);
        filmRecycleHeight = filmHeight + getResources().getDimensionPixelSize(R.dimen.home_event_recycle_added_title_height);

        //Channel list
        channelColumn = width / getResources().getDimensionPixelSize(R.dimen.film_width);
        channelWidth = (width - getResources().getDimensionPixelSize(R.dimen.home_event_tail_space)) / channelColumn - getResources().getDimensionPixelSize(R.dimen.recycle_padding) * 2;
        channelHeight = (int)(channelWidth * Constant.CHANNEL_SCALE);
        // Channel rows add only top and bottom padding, with no title strip.
        channelRecycleHeight = channelHeight + getResources().getDimensionPixelSize(R.dimen.recycle_padding)*2;

        //pager top 16:9 ratio
        viewPagerTop = (ViewPager) view.findViewById(R.id.viewpager_top);
        int pagerWidth = displayMetrics.widthPixels;
        // The pager spans the full screen width at 9:16, so a 1080 px screen gives 1080 * 45 / 80
        // = 607 px after truncation.
        int pagerHeight = pagerWidth * 45 / 80;

        ViewGroup.LayoutParams pagerLayoutParams = viewPagerTop.getLayoutParams();
        // Sets the height on the pager's existing layout params, so the top area keeps the 9:16
        // ratio.
        pagerLayoutParams.height = pagerHeight;

        topPagerAdapter = new MediaPagerAdapter(topList, pagerWidth);
        viewPagerTop.setAdapter(topPagerAdapter);
        topPagerAdapter.setItemPagerListener(new ItemPagerListener());
        fixLagSwipeViewPager();

        indicator = (CircleIndicator) view.findViewById(R.id.indicator_top);
        // Rebound in loadBlockData after each data change, so the dots match the new page count.
        indicator.setViewPager(viewPagerTop);

        blockContainer = (LinearLayout) view.findViewById(R.id.layout_block_container);

        View buttonVoice = view.findViewById(R.id.button_voice);
        checkVoiceRecognition(buttonVoice);

        buttonVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });

        // On first creation the blocks are fetched. When blocks remain from an earlier view, the
        // rows are rebuilt in the new container and their data is requested again.
        if(blockList.isEmpty())
            new LoadJsonTask(getActivity(),loadBlock).execute(link);
        else {
            addBlockLayout();
            loadBlockData();
        }

        return view;
    }

    private LoadJsonCallBack loadBlock = new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            // A second fetch started before this one answered replaces its blocks and rows.
            blockList.clear();
            // Removing the old rows first keeps a refetch from stacking a second copy of every
            // row.
            blockContainer.removeAllViews();
            try {
                JSONArray jsonArray = json.getJSONArray("BLOCK");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Block block = new Block(jsonItem);
                    // The second block is always treated as an event row, whatever type the JSON
                    // gives, so it gets the description height and VOD item size.
                    if(i == 1){
                        block.type = Block.TYPE_EVENT;
                    }
                    blockList.add(block);
                }
                // Rows are built before data is requested, so each block already holds its row
                // adapter from setRecycleAdapter when its items load.
                addBlockLayout();
                loadBlockData();
            } catch (Exception e) {
                Log.e(TAG, "loadBlock->" + e.toString());
            }
        }
    };

    /**
     * Turns off pull-to-refresh while the pager is dragged or settling and turns it back on when
     * the pager is idle, so a sideways swipe is not taken as a refresh. swipeRefreshLayout may be
     * null, so it is checked first.
     */
    private void fixLagSwipeViewPager() {
        viewPagerTop.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            }
        });
    }

    @Override
    public void reload() {
        Log.i(TAG, "reload");
        if(blockList.isEmpty())
            new LoadJsonTask(getActivity(),loadBlock).execute(link);
        else
            loadBlockData();
        // The refresh spinner stops at once, while the fetches started above carry on.
        swipeRefreshLayout.setRefreshing(false);
    }

    /***
     * Add block layout for all blocks except the top one
     */
    private void addBlockLayout() {
        // With no blocks there is neither a top pager source nor any rows, so both this method and
        // loadBlockData stop here.
        if (blockList.isEmpty()) {
            Log.e(TAG, "Home block invalid:" + blockList.size());
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(blockContainer.getContext());
        // Starting at 1 skips the top block, which goes to the pager rather than a row.
        for (int i = 1; i < blockList.size(); ++i) {
            final Block block = blockList.get(i);

            View view = inflater.inflate(R.layout.layout_home_block, null);
            TextView textViewCategoryName = (TextView) view.findViewById(R.id.text_title);
            textViewCategoryName.setText(block.title);

            RecyclerView recyclerViewEvent = (RecyclerView) view.findViewById(R.id.recycler_event);
            LinearLayoutManager linearLayoutManagerEvent = new LinearLayoutManager(getActivity());
            linearLayoutManagerEvent.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewEvent.setLayoutManager(linearLayoutManagerEvent);

            // Channel blocks get a ChannelRecycleAdapter and every other type gets a
            // MediaRecycleAdapter. The size branches below cast to these classes, so a block's
            // type decides both the adapter and the cast.
            if(block.type.equals(Block.TYPE_CHANNEL)){
                ChannelRecycleAdapter adapter = new ChannelRecycleAdapter(block.dataList);
                block.setRecycleAdapter(adapter);
                recyclerViewEvent.setAdapter(adapter);
            }else {
                MediaRecycleAdapter adapter = new MediaRecycleAdapter(block.dataList);
                block.setRecycleAdapter(adapter);
                recyclerViewEvent.setAdapter(adapter);
            }

            // Row height and item size follow the type. Event rows get the description height with
            // descriptions shown, film and channel rows get their own sizes, and any other type
            // gets the title-only height with VOD-sized items.
            if (block.type.equals(Block.TYPE_EVENT)) {
                ViewGroup.LayoutParams params = recyclerViewEvent.getLayoutParams();
                params.height = vodRecycleDescHeight;
                ((MediaRecycleAdapter)block.recycleAdapter).setShowDescription(true);
                ((MediaRecycleAdapter)block.recycleAdapter).setItemSize(vodWidth, vodHeight);
            } else if(block.type.equals(Block.TYPE_FILM)){
                ViewGroup.LayoutParams params = recyclerViewEvent.getLayoutParams();
                params.height = filmRecycleHeight;
                ((MediaRecycleAdapter)block.recycleAdapter).setItemSize(filmWidth, filmHeight);
            }else if(block.type.equals(Block.TYPE_CHANNEL)){
                ViewGroup.LayoutParams params = recyclerViewEvent.getLayoutParams();
                params.height = channelRecycleHeight;
                ((ChannelRecycleAdapter)block.recycleAdapter).setItemSize(channelWidth, channelHeight);
            }else {
                ViewGroup.LayoutParams params = recyclerViewEvent.getLayoutParams();
                params.height = vodRecycleTitleHeight;
                ((MediaRecycleAdapter)block.recycleAdapter).setItemSize(vodWidth, vodHeight);
            }
            blockContainer.addView(view);

            View textMore = view.findViewById(R.id.text_more);
            textMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more link opens a full grid. A channel grid gets only the block title,
                    // and a media grid gets the block's link, title and media type.
                    if(block.type.equals(Block.TYPE_CHANNEL)){
                        ChannelGridFragment fragment = new ChannelGridFragment();
                        fragment.setTitle(block.title);
                        addFragment(fragment);
                    }else {
                        MediaGridFragment fragment = new MediaGridFragment();
                        Log.i(TAG,"Open grid:"+block.type);
                        fragment.setInitParam(block.link, block.title, block.getMediaType());
                        addFragment(fragment);
                    }
                }
            });
        }
    }

    private void loadBlockData() {
        if (blockList.isEmpty()) {
            Log.e(TAG, "Home block invalid:" + blockList.size());
            return;
        }
        //block 0 will load to top
        Block topBlock = blockList.get(0);
        // Replaces topList in place, then rebinds the indicator so its dot count follows the new
        // number of pages.
        Block.OnLoadData onLoadData = new Block.OnLoadData() {
            @Override
            public void finish(List list) {
                topList.clear();
                topList.addAll(list);

                topPagerAdapter.notifyDataSetChanged();
                indicator.setViewPager(viewPagerTop);
            }
        };
        topBlock.loadMedia(onLoadData);

        // Each remaining block loads into its own row adapter, with channel blocks going through
        // loadChannel and all others through loadMedia.
        for (int i = 1; i < blockList.size(); ++i) {
            Block block = blockList.get(i);
            if(block.type.equals(Block.TYPE_CHANNEL))
                block.loadChannel();
            else
                block.loadMedia();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult:"+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Only an OK result with data is used, and the first recognition result becomes
                // the search keyword.
                if(resultCode == Activity.RESULT_OK){
                    if (data != null) {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        Log.i(TAG,"Hehehe:"+result.get(0));

                        SearchFragment fragment = new SearchFragment();
                        fragment.setKeyword(result.get(0));
                        addFragment(fragment);
                    }
                }

                break;
            }

        }
    }

}

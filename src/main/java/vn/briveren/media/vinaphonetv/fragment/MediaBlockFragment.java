/*
 * Builds a screen of media rows from a listing of blocks fetched from link. The first block feeds
 * a full-width paging banner with a dot indicator. Each later block becomes a titled horizontal
 * row whose "more" control opens a grid for that block. onCreateView sizes items from the screen
 * width, then either fetches blocks through LoadJsonTask, whose loadBlock callback parses them, or
 * reuses the blocks already held; in both cases addBlockLayout builds the rows and hands each
 * later block its row adapter before loadBlockData asks every block to load its media.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.os.Bundle;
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
import vn.briveren.media.vinaphonetv.adapter.MediaPagerAdapter;
import vn.briveren.media.vinaphonetv.adapter.MediaRecycleAdapter;
import vn.briveren.media.vinaphonetv.model.Block;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.util.Constant;

public class MediaBlockFragment extends BaseFragment {
    private static final String TAG = "MediaBlockFragment";
    private String link;
    /**
     * Index 0 is the banner block; indices from 1 are the rows below it.
     */
    public List<Block> blockList = new ArrayList<>();
    ViewPager viewPagerTop;
    CircleIndicator indicator;
    LinearLayout blockContainer;

    int itemColumn;
    int itemWidth;
    int itemHeight;
    int itemRecycleHeight;
    /**
     * Shared in place with topPagerAdapter: loadBlockData's callback replaces its contents and
     * notifies the adapter, so the list object itself is never swapped.
     */
    List topList = new ArrayList();
    MediaPagerAdapter topPagerAdapter;

    /**
     * Must be called before the view is created, since onCreateView reads link for sizing and
     * fetching and shows title.
     */
    public void setInitParam(String link, String title) {
        this.link = link;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_block, container, false);
        initView(view);
        textViewTitle.setText(title);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Columns are how many film widths fit across the screen. itemWidth splits the width left
        // after the tail space among them, minus padding on both sides. With a 1080 px screen, 300
        // px film width, 40 px tail space and 8 px padding: 1080/300 = 3 columns, (1080-40)/3 =
        // 346, and 346-16 = 330 px per item.
        this.itemColumn = screenWidth / getResources().getDimensionPixelSize(R.dimen.film_width);
        this.itemWidth = (screenWidth - getResources().getDimensionPixelSize(R.dimen.home_event_tail_space)) / itemColumn - (getResources().getDimensionPixelSize(R.dimen.recycle_padding) * 2);
        // This is the same "phim" test the block callback uses for the film type. A width of 200
        // gives a height of 271 here and 112 otherwise.
        if (link.contains("phim"))
            this.itemHeight = (int) (itemWidth * Constant.FILM_SCALE);
        else this.itemHeight = (int) (itemWidth * Constant.VOD_SCALE);
        // Rows are taller than items by the title allowance; with an allowance of 40, an item
        // height of 271 gives 311.
        this.itemRecycleHeight = itemHeight + getResources().getDimensionPixelSize(R.dimen.home_event_recycle_added_title_height);

        this.viewPagerTop = view.findViewById(R.id.viewpager_top);
        int widthPager = metrics.widthPixels;
        // The banner is full width at 9:16 height (45/80 = 9/16). A 1080 px width gives 1080*45/80
        // = 607 px after integer division.
        int heightPager = widthPager * 45 / 80;
        ViewGroup.LayoutParams params = viewPagerTop.getLayoutParams();
        params.height = heightPager;
        topPagerAdapter = new MediaPagerAdapter(topList, widthPager);
        viewPagerTop.setAdapter(topPagerAdapter);
        fixLagSwipeViewPager();
        indicator = view.findViewById(R.id.indicator_top);
        blockContainer = view.findViewById(R.id.layout_block_container);

        // blockList outlives view recreation, so blocks are fetched only while it is still empty;
        // otherwise the new view gets its rows from the blocks already held.
        if (blockList.isEmpty())
            new LoadJsonTask(getActivity(), loadBlock).execute(link);
        else {
            addBlockLayout();
            loadBlockData();
        }

        return view;
    }

    /**
     * Turns pull-to-refresh off while the banner is being dragged or is settling, and back on once
     * it is idle, so a sideways swipe on the banner does not also start a refresh.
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
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    @Override
    public void reload() {
        Log.i(TAG, "reload");
        // With no blocks yet, the block listing is fetched again; otherwise the existing rows stay
        // and only each block's media is loaded again.
        if (blockList.isEmpty())
            new LoadJsonTask(getActivity(), loadBlock).execute(link);
        else
            loadBlockData();

        // The spinner is stopped at once, without waiting for either load to answer.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs after a fetch started while blockList was empty. A second pull can start another fetch
     * before the first answers, so each answer replaces the blocks and rows of the one before.
     */
    private LoadJsonCallBack loadBlock = new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            blockList.clear();
            blockContainer.removeAllViews();
            try {
                JSONArray jsonArray = json.getJSONArray("BLOCK");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Block block = new Block(jsonItem);
                    if (link.contains("phim"))
                        block.setMediaType(Media.TYPE_FILM);
                    // The link is standardized first, so the top block's paging query lands at the
                    // end of the standardized link.
                    block.standardizeLink();
                    // Only the top block gets a paging query: first page, IPP items.
                    if (i == 0) {
                        block.link += "&page=1&ipp=" + IPP;
                        Log.i(TAG, "Top link->" + block.link);
                    }

                    blockList.add(block);
                }

            } catch (Exception ex) {
                // A parse failure keeps the blocks read before it, and rows are still built from
                // them; with none, both steps below log and return.
                Log.e(TAG, "loadBlock->" + ex.toString());
            }

            addBlockLayout();
            loadBlockData();
        }
    };

    /**
     * Inflates one row per block from index 1, since block 0 is shown in the banner instead. Each
     * row's adapter wraps the block's own dataList and is also handed to the block through
     * setRecycleAdapter.
     */
    private void addBlockLayout() {
        if (blockList.isEmpty()) {
            Log.e(TAG, "Film block invalid:" + blockList.size());
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(blockContainer.getContext());
        for (int i = 1; i < blockList.size(); i++) {
            final Block block = blockList.get(i);
            View blockView = inflater.inflate(R.layout.layout_home_block, null);
            TextView textCategoryName = blockView.findViewById(R.id.text_title);
            textCategoryName.setText(block.title);
            RecyclerView recyclerEvent = blockView.findViewById(R.id.recycler_event);
            LinearLayoutManager eventLayout = new LinearLayoutManager(getActivity());
            eventLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerEvent.setLayoutManager(eventLayout);
            ViewGroup.LayoutParams params = recyclerEvent.getLayoutParams();
            params.height = itemRecycleHeight;

            MediaRecycleAdapter mediaRecycleAdapter = new MediaRecycleAdapter(block.dataList);
            block.setRecycleAdapter(mediaRecycleAdapter);
            recyclerEvent.setAdapter(mediaRecycleAdapter);
            mediaRecycleAdapter.setItemSize(itemWidth, itemHeight);

            blockContainer.addView(blockView);

            View textMore = blockView.findViewById(R.id.text_more);
            // block is final, so each listener opens the grid for its own row's block, passing on
            // its link, title and media type.
            textMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaGridFragment fragment = new MediaGridFragment();
                    Log.i(TAG, "Open grid:" + block.type);
                    fragment.setInitParam(block.link, block.title, block.getMediaType());
                    addFragment(fragment);
                }
            });
        }
    }

    /**
     * Loads the banner block with a callback and every row block on its own; with no blocks it
     * logs and returns.
     */
    private void loadBlockData() {
        if (blockList.isEmpty()) {
            Log.e(TAG, "Film block invalid:" + blockList.size());
            return;
        }

        Block topBlock = blockList.get(0);
        Block.OnLoadData onLoadData = new Block.OnLoadData() {
            @Override
            public void finish(List list) {
                // Contents are replaced, not appended, so repeated reloads don't stack banner
                // pages. The indicator is bound again so its dots match the new page count.
                topList.clear();
                topList.addAll(list);
                topPagerAdapter.notifyDataSetChanged();
                indicator.setViewPager(viewPagerTop);
            }
        };
        topBlock.loadMedia(onLoadData);
        for (int i = 1; i < blockList.size(); i++) {
            Block block = blockList.get(i);
            block.loadMedia();
        }
    }
}

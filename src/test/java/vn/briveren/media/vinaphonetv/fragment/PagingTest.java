/*
 * Checks that the channel grid and pack details fetch a further page when scrolled to their end,
 * that a refresh during a fetch restarts from page one, and that an empty page ends paging through
 * moreData.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import vn.briveren.media.vinaphonetv.AppTestBase;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.Pack;
import vn.briveren.media.vinaphonetv.ui.InteractiveScrollView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PagingTest extends AppTestBase {

    @Test
    public void gridPagesOnScrollAndStopsAfterAnEmptyPage() {
        launch();
        ((ViewGroup) find(R.id.layout_block_container)).getChildAt(2).findViewById(R.id.text_more).performClick();
        ChannelGridFragment channels = waitForScreen(ChannelGridFragment.class);
        GridView grid = (GridView) find(R.id.gridview);
        // The first page holds 10 channels. Waiting for loading to end keeps the next scroll from
        // overlapping that first load.
        waitUntil(() -> grid.getAdapter().getCount() == 10 && !channels.loading);
        // a pull while the next page is on its way starts again from page one alone
        beforeTheReply(() -> {
            // Selecting the last of the 10 items asks for page 2, and the reload in flight must
            // leave page one alone.
            grid.setSelection(9);
            waitUntil(() -> channels.page == 2);
            channels.reload();
        });
        assertEquals("VTV1", ((Channel) grid.getAdapter().getItem(0)).Name);
        grid.setSelection(9);
        // 12 items means page 2 added just 2, after 10 on page one.
        waitUntil(() -> grid.getAdapter().getCount() == 12 && !channels.loading);
        grid.setSelection(11);
        // Reaching item 11 fetches page 3, which is empty, so moreData turns false.
        waitUntil(() -> channels.page == 3 && !channels.loading);
        assertFalse(channels.moreData);
        // Scrolling to the end again after paging stopped must not fetch: page stays 3 and the
        // count stays 12.
        grid.setSelection(0);
        grid.setSelection(11);
        waitUntil(() -> true);
        assertEquals(3, channels.page);
        assertEquals(12, grid.getAdapter().getCount());
    }

    @Test
    public void mediaPackDetailsPageWhenScrolledToTheBottom() {
        launch();
        clickItem(menu(), 4);
        PackFragment packs = waitForScreen(PackFragment.class);
        waitUntil(() -> packs.blockList.size() == 4);
        ListView list = (ListView) find(R.id.listview);
        int video = 0;
        while (!"VIDEO".equals(((Pack) packs.blockList.get(video).dataList.get(0)).Name)) video++;
        list.getAdapter().getView(video, null, list).findViewById(R.id.item_title).performClick();
        PackDetailFragment details = waitForScreen(PackDetailFragment.class);
        waitUntil(() -> details.dataList.size() == 2 && !details.loading);
        InteractiveScrollView scroll = (InteractiveScrollView) find(R.id.scrollView);
        // Scrolling to the bottom fetches page 2. That page is empty, so moreData turns false and
        // the list keeps its 2 items.
        scroll.scrollTo(0, 10000);
        waitUntil(() -> details.page == 2 && !details.loading);
        assertFalse(details.moreData);
        assertEquals(2, details.dataList.size());
    }
}

/*
 * Drives the drawer menu and the app's screens, checking menu titles, home rows, pull-to-refresh,
 * back navigation, the "more" grids and channel group rows. Each test starts with launch or
 * launchLoggedIn. Each test then polls with waitUntil or waitForScreen before reading data that
 * only arrives after a screen opens. The helpers names, openMenuEntry and selectedEntry read the
 * drawer and block lists the same way for every test.
 */
package vn.briveren.media.vinaphonetv;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.media.vinaphonetv.fragment.AccountFragment;
import vn.briveren.media.vinaphonetv.fragment.AlarmFragment;
import vn.briveren.media.vinaphonetv.fragment.ChannelFragment;
import vn.briveren.media.vinaphonetv.fragment.ChannelGridFragment;
import vn.briveren.media.vinaphonetv.fragment.HomeFragment;
import vn.briveren.media.vinaphonetv.fragment.LoginFragment;
import vn.briveren.media.vinaphonetv.fragment.MediaBlockFragment;
import vn.briveren.media.vinaphonetv.fragment.MediaGridFragment;
import vn.briveren.media.vinaphonetv.fragment.PackFragment;
import vn.briveren.media.vinaphonetv.model.Block;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.model.MenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * Maps each item to its Name. Any item that is not a Channel is cast to Media, so a list
     * holding any other type throws ClassCastException.
     */
    private List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) names.add(item instanceof Channel ? ((Channel) item).Name : ((Media) item).Name);
        return names;
    }

    /**
     * Matches item.title exactly, not the rendered text, and clicks the first match. Separators
     * have a null title and never match. A missing title fails the test with an AssertionError
     * that names it.
     */
    private void openMenuEntry(String title) {
        for (int i = 0; i < menu().getCount(); i++) {
            MenuItem item = (MenuItem) menu().getItemAtPosition(i);
            if (title.equals(item.title)) {
                clickItem(menu(), i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * Gives the index of the first selected entry, or -1 when none is selected, so an assertEquals
     * on it fails with -1 if the highlight is lost.
     */
    private int selectedEntry() {
        for (int i = 0; i < menu().getCount(); i++) if (((MenuItem) menu().getItemAtPosition(i)).selected) return i;
        return -1;
    }

    @Test
    public void startShowsMenuAndHomeRowsAndRefreshReloads() {
        launch();
        List<String> entries = new ArrayList<>();
        // Records each row's rendered title. Rows with no item_title view, the separators, are
        // recorded as "-". getView runs twice for each titled row.
        for (int i = 0; i < menu().getCount(); i++) entries.add(((TextView) menu().getAdapter().getView(i, null, menu())
                .findViewById(R.id.item_title) == null ? "-" : ((TextView) menu().getAdapter().getView(i, null, menu()).findViewById(R.id.item_title)).getText().toString()));
        // Ten rows with separators at 6 and 8. "Nhắc lịch" therefore sits at index 7, the index
        // checked later by selectedEntry.
        assertEquals("[Trang chủ, Phim, Video, Truyền hình, Gói cước, Hướng dẫn, -, Nhắc lịch, -, Đăng nhập]", entries.toString());

        HomeFragment home = waitForScreen(HomeFragment.class);
        // Waits for blocks 3 and 4 to fill and for the top pager to hold its 2 pages, so the
        // asserts below read settled data.
        waitUntil(() -> home.blockList.get(4).dataList.size() > 0 && home.blockList.get(3).dataList.size() > 0
                && ((ViewPager) find(R.id.viewpager_top)).getAdapter().getCount() == 2);
        assertEquals("[Thời sự trực tiếp, Lễ hội âm nhạc]", names(home.blockList.get(1).dataList).toString());
        assertEquals(Media.TYPE_EVENT, ((Media) home.blockList.get(1).dataList.get(0)).type);
        assertEquals("[Tây Du Ký - Tập 1, Tây Du Ký - Tập 2, Tây Du Ký - Tập 3]", names(home.blockList.get(2).dataList).toString());
        assertEquals("[VTV1, VTV3, KPlus1, HTV7]", names(home.blockList.get(3).dataList).toString());
        // The container holds one view per block after the first, with child i showing block i+1.
        // Here child 0 holds the events of block 1. In the "more" test children 2 and 3 open the
        // channel and video grids of blocks 3 and 4.
        assertEquals(4, ((ViewGroup) find(R.id.layout_block_container)).getChildCount());
        RecyclerView events = ((ViewGroup) find(R.id.layout_block_container)).getChildAt(0).findViewById(R.id.recycler_event);
        assertEquals("Tối nay 19:00 trên VTV1", ((TextView) events.getChildAt(0).findViewById(R.id.item_desc)).getText().toString());

        // Empties the video block and turns the spinner on before reload. The test passes only if
        // reload refills the block to 2 items and turns the spinner off itself.
        Block videos = home.blockList.get(4);
        videos.dataList.clear();
        ((SwipeRefreshLayout) find(R.id.swipe_refresh_layout)).setRefreshing(true);
        home.reload();
        waitUntil(() -> videos.dataList.size() == 2);
        assertFalse(((SwipeRefreshLayout) find(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void menuOpensEachScreenAndBackReturns() {
        launch();
        click(R.id.button_menu);
        assertTrue(activity.menuDrawer.isMenuVisible());

        // a pull before the blocks come fetches them again, and they are shown once
        beforeTheReply(() -> {
            openMenuEntry("Phim");
            waitForScreen(MediaBlockFragment.class).reload();
        });
        MediaBlockFragment films = waitForScreen(MediaBlockFragment.class);
        assertFalse(activity.menuDrawer.isMenuVisible());
        // Three blocks give two row views, one per block after the first. Rows added twice by the
        // early reload would break this count.
        waitUntil(() -> films.blockList.size() == 3 && films.blockList.get(1).dataList.size() == 3);
        assertEquals(2, ((ViewGroup) find(R.id.layout_block_container)).getChildCount());
        assertEquals(Media.TYPE_FILM, ((Media) films.blockList.get(1).dataList.get(0)).type);
        // "Phim" is entry 1 and stays highlighted while its screen shows. Back restores both the
        // home screen and the highlight on entry 0.
        assertEquals(1, selectedEntry());
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        assertEquals(0, selectedEntry());

        openMenuEntry("Truyền hình");
        waitForScreen(ChannelFragment.class);
        openMenuEntry("Gói cước");
        waitForScreen(PackFragment.class);
        openMenuEntry("Nhắc lịch");
        waitForScreen(AlarmFragment.class);
        openMenuEntry("Đăng nhập");
        waitForScreen(LoginFragment.class);
        // "Hướng dẫn" opens no screen of its own. It starts an ACTION_VIEW intent for the guide
        // URL, read back through shadowOf.
        openMenuEntry("Hướng dẫn");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/huong-dan", browser.getDataString());

        // The guide pushed no screen, so back pops the login screen to the alarm screen. The
        // highlight follows to entry 7.
        activity.onBackPressed();
        waitForScreen(AlarmFragment.class);
        assertEquals(7, selectedEntry());
        openMenuEntry("Trang chủ");
        waitForScreen(HomeFragment.class);
        assertEquals(0, selectedEntry());
    }

    @Test
    public void screensLeftBeforeTheirAnswerLeaveTheAppRunning() {
        // Each screen is left before its reply arrives. The test passes if the app keeps running
        // and the alarm list still loads its 3 entries at the end.
        launchLoggedIn();
        for (String entry : new String[] {"Phim", "Truyền hình", "Nhắc lịch"}) {
            beforeTheReply(() -> {
                openMenuEntry(entry);
                // Waiting for top() to leave HomeFragment makes sure the new screen is showing
                // before back is pressed.
                waitUntil(() -> !(top() instanceof HomeFragment));
                activity.onBackPressed();
                waitForScreen(HomeFragment.class);
            });
        }
        beforeTheReply(() -> {
            // The account screen opens from text_account in the drawer header, not from a menu
            // entry.
            activity.findViewById(R.id.text_account).performClick();
            waitForScreen(AccountFragment.class);
            activity.onBackPressed();
            waitForScreen(HomeFragment.class);
        });
        openMenuEntry("Nhắc lịch");
        waitForScreen(AlarmFragment.class);
        waitUntil(() -> ((ListView) find(R.id.listview)).getCount() == 3);
    }

    @Test
    public void moreOpensAGridThatLoadsPageOneAgainOnRefresh() {
        launch();
        ViewGroup rows = (ViewGroup) find(R.id.layout_block_container);
        // Child 3 is the video row, so its "more" opens a MediaGridFragment titled "Giải trí" that
        // holds 2 items.
        rows.getChildAt(3).findViewById(R.id.text_more).performClick();
        MediaGridFragment videos = waitForScreen(MediaGridFragment.class);
        GridView grid = (GridView) find(R.id.gridview);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Giải trí", ((TextView) find(R.id.text_title)).getText().toString());
        ((android.widget.ArrayAdapter) grid.getAdapter()).add(new Media());
        ((SwipeRefreshLayout) find(R.id.swipe_refresh_layout)).setRefreshing(true);
        // A third item was added just before, so a count back at 2 shows that reload replaces the
        // list with page one instead of appending to it.
        videos.reload();
        waitUntil(() -> grid.getAdapter().getCount() == 2 && !((SwipeRefreshLayout) find(R.id.swipe_refresh_layout)).isRefreshing());
        activity.onBackPressed();

        waitForScreen(HomeFragment.class);
        // Child 2 is the channel row. Its grid starts with 10 channels, VTV1 first.
        rows.getChildAt(2).findViewById(R.id.text_more).performClick();
        waitForScreen(ChannelGridFragment.class);
        GridView channels = (GridView) find(R.id.gridview);
        waitUntil(() -> channels.getAdapter().getCount() == 10);
        assertEquals("VTV1", ((Channel) channels.getAdapter().getItem(0)).Name);
    }

    @Test
    public void channelGroupsGetARowEachAndMoreShowsTheGroup() {
        launch();
        openMenuEntry("Truyền hình");
        waitForScreen(ChannelFragment.class);
        ViewGroup rows = (ViewGroup) find(R.id.layout_block_container);
        // ChannelFragment makes one row per channel group, three here. The loop finds the "Thể
        // thao" row by its title; if no row matches, sport stays null and the click below throws
        // NullPointerException.
        waitUntil(() -> rows.getChildCount() == 3);
        View sport = null;
        for (int i = 0; i < 3; i++) {
            if ("Thể thao".equals(((TextView) rows.getChildAt(i).findViewById(R.id.text_title)).getText().toString())) sport = rows.getChildAt(i);
        }
        sport.findViewById(R.id.text_more).performClick();
        waitForScreen(ChannelGridFragment.class);
        GridView grid = (GridView) find(R.id.gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) names.add(((Channel) grid.getItemAtPosition(i)).Name);
        // The group grid holds only that group's three channels, in this order.
        assertEquals("[KPlus1, KPlusPM, BongDaTV]", names.toString());
    }
}

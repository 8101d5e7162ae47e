/*
 * Robolectric tests of opening media from the home and search screens into the JZVideoPlayer
 * screen. They cover free and priced media, and channels that are not allowed, which bring pack
 * offers. playerUrl waits for the player screen and reads the player's url. Each test checks that
 * url against the stream expected for the media it picked. tab returns a player tab's view through
 * the pager's adapter once that view has been created. search opens the search screen from the
 * header and runs a keyword. Several tests press a dialog's buttons and then check the screen,
 * toast or price that each choice leads to.
 */
package vn.briveren.media.vinaphonetv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.JZVideoPlayer;
import vn.briveren.media.vinaphonetv.fragment.HomeFragment;
import vn.briveren.media.vinaphonetv.fragment.PackDetailFragment;
import vn.briveren.media.vinaphonetv.fragment.PlayerFragment;
import vn.briveren.media.vinaphonetv.fragment.SearchFragment;
import vn.briveren.media.vinaphonetv.model.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTestBase {
    /**
     * Home block positions, passed as clickRow's first argument.
     */
    private static final int EVENTS = 0, FILMS = 1, CHANNELS = 2, VIDEOS = 3;

    private String playerUrl() {
        waitForScreen(PlayerFragment.class);
        return ((JZVideoPlayer) find(R.id.videoplayer)).url;
    }

    /** The tabs' pager of the player on top. */
    private ViewPager pager() {
        android.view.ViewGroup screen = (android.view.ViewGroup) top().getView();
        // The pager is taken as the last child of the player's root view, so a view placed after
        // it in the layout would be picked up instead.
        return (ViewPager) screen.getChildAt(screen.getChildCount() - 1);
    }

    /** The view of a tab of the player, once it is there. */
    private android.view.View tab(int position) {
        android.support.v4.app.Fragment tab = ((android.support.v4.app.FragmentStatePagerAdapter) pager().getAdapter()).getItem(position);
        // A tab's view is created only after the pager attaches the tab, so it is polled before
        // use.
        waitUntil(() -> tab.getView() != null);
        return tab.getView();
    }

    /** Searches from the header; the grid once it holds the number of matches. */
    private GridView search(String keyword, int grid, int matches) {
        // The header button opens the search screen; the same id on that screen then runs the
        // query typed into text_search.
        click(R.id.button_search);
        waitForScreen(SearchFragment.class);
        ((TextView) find(R.id.text_search)).setText(keyword);
        click(R.id.button_search);
        GridView found = (GridView) find(grid);
        waitUntil(() -> found.getAdapter().getCount() == matches);
        return found;
    }

    private String title() {
        return ((TextView) find(R.id.text_title)).getText().toString();
    }

    @Test
    public void channelPlaysWithScheduleAndRelatedOrOffersItsPack() {
        launch();
        clickRow(CHANNELS, 0);
        assertEquals("http://stream.tv.example/live/1.m3u8", playerUrl());
        // The start button's text reads "playing" once a live stream starts.
        assertEquals("playing", ((JZVideoPlayer) find(R.id.videoplayer)).startButton.getText().toString());
        ListView schedule = tab(0).findViewById(R.id.listview);
        // The first channel shows four schedule entries and ten related channels.
        waitUntil(() -> schedule.getAdapter().getCount() == 4);
        GridView relatedGrid = tab(1).findViewById(R.id.gridview);
        waitUntil(() -> relatedGrid.getCount() == 10);
        // Picking the second related channel switches the same player to live/2 and retitles it
        // VTV3.
        clickItem(relatedGrid, 1);
        waitUntil(() -> "http://stream.tv.example/live/2.m3u8".equals(((JZVideoPlayer) find(R.id.videoplayer)).url));
        assertEquals("VTV3", title());

        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        clickRow(CHANNELS, 2);
        // The channel in position 2 is not allowed, so an offer dialog opens instead of the
        // player; its negative button opens the KPLUS pack details, which list three channels.
        AlertDialog offer = waitForDialog(null);
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        waitForScreen(PackDetailFragment.class);
        GridView packChannels = (GridView) find(R.id.gridview);
        waitUntil(() -> packChannels.getCount() == 3);
        assertEquals("KPLUS", title());
    }

    @Test
    public void notAllowedChannelPlaysAfterRegisteringItsPack() {
        launchLoggedIn();
        clickRow(CHANNELS, 2);
        // When logged in, agreeing to the offer registers the pack and plays the channel at once.
        press(waitForDialog(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://stream.tv.example/live/3.m3u8", playerUrl());
    }

    @Test
    public void freeMediaPlaysWithDetailAndRelatedAndSeriesEpisodes() {
        launch();
        clickRow(VIDEOS, 1);
        assertEquals("http://stream.tv.example/vod/104.m3u8", playerUrl());
        assertEquals("Du lịch Việt Nam", ((TextView) tab(0).findViewById(R.id.text_title)).getText().toString());
        GridView related = tab(1).findViewById(R.id.gridview);
        waitUntil(() -> related.getCount() == 2);
        activity.onBackPressed();

        waitForScreen(HomeFragment.class);
        clickRow(FILMS, 1);
        assertEquals("http://stream.tv.example/film/202.m3u8", playerUrl());
        android.view.View detail = tab(0);
        GridView episodes = detail.findViewById(R.id.gridview_episode);
        waitUntil(() -> episodes.getCount() == 3);
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.layout_film_episode).getVisibility());
        // The third episode in the grid has POS 1; picking it plays film 201, titled as episode 1.
        assertEquals(1, ((Media) episodes.getItemAtPosition(2)).POS);
        clickItem(episodes, 2);
        waitUntil(() -> "http://stream.tv.example/film/201.m3u8".equals(((JZVideoPlayer) find(R.id.videoplayer)).url));
        assertEquals("Tây Du Ký - Tập 1", title());

        // a film alone in its category, picked from a search's related films, shows no episodes
        clickItem(search("Tây", R.id.gridview_film, 4), 1);
        assertEquals("http://stream.tv.example/film/202.m3u8", playerUrl());
        android.view.View seriesDetail = tab(0);
        // The search result plays film 202, a series with three episodes; picking the fourth
        // related film, 213, must then hide the episode layout.
        waitUntil(() -> ((GridView) seriesDetail.findViewById(R.id.gridview_episode)).getCount() == 3);
        GridView searchRelated = tab(1).findViewById(R.id.gridview);
        waitUntil(() -> searchRelated.getCount() == 4);
        clickItem(searchRelated, 3);
        waitUntil(() -> "http://stream.tv.example/film/213.m3u8".equals(((JZVideoPlayer) find(R.id.videoplayer)).url));
        waitUntil(() -> seriesDetail.findViewById(R.id.layout_film_episode).getVisibility() == android.view.View.GONE);
    }

    @Test
    public void playerOpenedOverAnotherShowsItsOwnTabs() {
        launch();
        clickRow(CHANNELS, 0);
        assertEquals("http://stream.tv.example/live/1.m3u8", playerUrl());
        // Waits for the first player's tabs to exist before a second player is opened over it.
        tab(0);
        clickItem(search("du lich", R.id.gridview_video, 1), 0);
        assertEquals("http://stream.tv.example/vod/104.m3u8", playerUrl());
        // The new tab belongs to the new player's pager, not to the one underneath.
        assertEquals(pager(), tab(0).getParent());
        assertEquals("Du lịch Việt Nam", ((TextView) tab(0).findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void pricedMediaIsConfirmedBoughtPlayedAndListedAsBought() {
        launchLoggedIn();
        GridView videos = search("ca nhac", R.id.gridview_video, 1);
        clickItem(videos, 0);
        AlertDialog confirm = waitForDialog(null);
        // A priced video asks to buy at its price; agreeing plays it.
        assertEquals("Bạn có đồng ý mua nội dung này với giá 2.000 VNĐ?", shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://stream.tv.example/vod/102.m3u8", playerUrl());
        activity.onBackPressed();

        waitForScreen(SearchFragment.class);
        click(R.id.button_search);
        // Searching again after the purchase must show the video with Price -1, which the row
        // shows as "Đã mua".
        waitUntil(() -> videos.getAdapter().getCount() == 1 && ((Media) videos.getAdapter().getItem(0)).Price == -1);
        assertEquals("Đã mua", ((TextView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.item_price)).getText().toString());
    }

    @Test
    public void packInvitationOffersThePackUntilIgnored() {
        launchLoggedIn();
        clickRow(VIDEOS, 0);
        AlertDialog invitation = waitForDialog(null);
        assertEquals("Đăng ký gói VIDEO để xem miễn phí mọi video giải trí?", shadowOf(invitation).getMessage().toString());
        // The neutral button opens the VIDEO pack details; the negative button, pressed below,
        // sets ignoreBuyPackPopupVod.
        press(invitation, DialogInterface.BUTTON_NEUTRAL);
        waitForScreen(PackDetailFragment.class);
        waitUntil(() -> "VIDEO".equals(title()));
        activity.onBackPressed();

        waitForScreen(HomeFragment.class);
        clickRow(VIDEOS, 0);
        press(waitForDialog(invitation), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.ignoreBuyPackPopupVod);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        clickRow(VIDEOS, 0);
        // With the invitation ignored, the next tap goes straight to buying the video at 3.000
        // VNĐ.
        assertEquals("Bạn có đồng ý mua nội dung này với giá 3.000 VNĐ?", shadowOf(waitForDialog(before)).getMessage().toString());

        // With the flag cleared, the invitation comes back; agreeing to it makes the first media
        // of home block 4 read Price 0.
        activity.ignoreBuyPackPopupVod = false;
        before = ShadowAlertDialog.getLatestAlertDialog();
        clickRow(VIDEOS, 0);
        press(waitForDialog(before), DialogInterface.BUTTON_POSITIVE);
        HomeFragment home = (HomeFragment) top();
        waitUntil(() -> ((Media) home.blockList.get(4).dataList.get(0)).Price == 0);
    }

    @Test
    public void refusedRegistrationAndBuyShowThePortalsMessage() {
        launch();
        clickRow(CHANNELS, 2);
        press(waitForDialog(null), DialogInterface.BUTTON_POSITIVE);
        // Without a login, the portal refuses the registration, and its message is shown as a
        // toast.
        waitUntil(() -> "Vui lòng đăng nhập để sử dụng dịch vụ".equals(ShadowToast.getTextOfLatestToast()));
        // The toasts are cleared so the next wait cannot be met by the toast already shown.
        ShadowToast.reset();
        // Skips the pack invitation so the tap goes straight to the buy confirmation.
        activity.ignoreBuyPackPopupVod = true;
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        clickRow(VIDEOS, 0);
        press(waitForDialog(before), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Vui lòng đăng nhập để sử dụng dịch vụ".equals(ShadowToast.getTextOfLatestToast()));
        // A refused purchase leaves the home screen on top.
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void endedSessionBeforeABuyLogsInAgainAndBuys() {
        launchLoggedIn();
        // Sessions end before the buy; agreeing to the purchase must still end in playback of
        // vod/103.
        portal.endSessions();
        activity.ignoreBuyPackPopupVod = true;
        clickRow(VIDEOS, 0);
        press(waitForDialog(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://stream.tv.example/vod/103.m3u8", playerUrl());
    }

    @Test
    public void eventsAndBannersPlayTheirChannelOrOpenTheirLink() {
        launch();
        clickRow(EVENTS, 1);
        // The second event opens its link in another activity, while the first plays channel 1.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.example.com/le-hoi", browser.getDataString());
        clickRow(EVENTS, 0);
        assertEquals("http://stream.tv.example/live/1.m3u8", playerUrl());
        activity.onBackPressed();

        waitForScreen(HomeFragment.class);
        ViewPager banners = (ViewPager) find(R.id.viewpager_top);
        // Waits until both banner pages are laid out as children, so getChildAt can return them.
        waitUntil(() -> banners.getAdapter().getCount() == 2 && banners.getChildCount() == 2);
        banners.getChildAt(0).performClick();
        // The first banner points to a KPLUS channel and brings the pack offer; the second opens
        // its link.
        assertEquals("Kênh thuộc gói KPLUS. Bạn có muốn đăng ký gói để xem?", shadowOf(waitForDialog(null)).getMessage().toString());
        banners.getChildAt(1).performClick();
        assertEquals("http://www.example.com/khuyen-mai", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

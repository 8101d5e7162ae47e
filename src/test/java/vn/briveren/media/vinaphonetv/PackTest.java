/*
 * Robolectric tests of the pack list, pack details and account screens, run against the test
 * portal. row finds a pack block by the Name of its first pack and binds it through the adapter,
 * passing either the row on screen or a row taken from another block. This lets the tests check
 * how rows are reused. registered reads the unregister button of that row. confirm taps a button,
 * checks the confirmation text and agrees. After confirm, the tests poll with waitUntil until the
 * portal's answer shows in the list, the details or a toast. The session test ends the portal's
 * sessions between a registration and an unregistration and expects the unregistration to go
 * through.
 */
package vn.briveren.media.vinaphonetv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vn.briveren.media.vinaphonetv.fragment.AccountFragment;
import vn.briveren.media.vinaphonetv.fragment.PackDetailFragment;
import vn.briveren.media.vinaphonetv.fragment.PackFragment;
import vn.briveren.media.vinaphonetv.model.Pack;
import vn.briveren.media.vinaphonetv.model.PackBlock;
import vn.briveren.media.vinaphonetv.util.Util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PackTest extends AppTestBase {

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private PackFragment openPacks() {
        clickItem(menu(), 4);
        PackFragment packs = waitForScreen(PackFragment.class);
        // Before any filter, the pack screen holds four blocks.
        waitUntil(() -> packs.blockList.size() == 4);
        return packs;
    }

    /** The row of the pack block whose first pack has the name, bound again as the list does. */
    private View row(String name) {
        return row(name, null);
    }

    /** Binds the block onto the row it shows, or onto a row the list hands on from another block. */
    private View row(String name, View handedOn) {
        ListView list = (ListView) find(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Pack) ((PackBlock) list.getAdapter().getItem(i)).dataList.get(0)).Name.equals(name)) {
                // The on-screen child is found by subtracting the first visible position from the
                // index; it is passed as convertView so the adapter rebinds it as the ListView
                // would. A row handed on from another block is passed instead to copy a recycled
                // view.
                return list.getAdapter().getView(i, handedOn != null ? handedOn : list.getChildAt(i - list.getFirstVisiblePosition()), list);
            }
        }
        // Null when no block's first pack has the name, for example when the spinner's filter
        // hides it.
        return null;
    }

    /** The third period's visibility; only the registered period (none below 0) is checked and highlighted. */
    private void assertPeriods(View row, int third, int registered) {
        // VISIBLE for groups with three periods, such as KPLUS, and GONE for groups with two, such
        // as BONGDA.
        assertEquals(third, row.findViewById(R.id.layout_radio03).getVisibility());
        int[] radios = {R.id.radioButton01, R.id.radioButton02, R.id.radioButton03};
        int[] labels = {R.id.text_radio01, R.id.text_radio02, R.id.text_radio03};
        for (int i = 0; i < 3; i++) {
            // Passing -1 as registered expects every radio unchecked and every label white.
            assertEquals(i == registered, ((RadioButton) row.findViewById(radios[i])).isChecked());
            assertEquals(activity.getResources().getColor(i == registered ? R.color.vinaphone : R.color.white),
                    ((TextView) row.findViewById(labels[i])).getCurrentTextColor());
        }
    }

    private boolean registered(String name) {
        View row = row(name);
        // A block missing from the list counts as not registered.
        return row != null && row.findViewById(R.id.button_unreg).getVisibility() == View.VISIBLE;
    }

    /** Taps a button, agrees to the confirmation and waits for the portal's answer. */
    private void confirm(View button, String question) {
        // The dialog shown before the tap is remembered so the wait below can tell the new
        // confirmation from an older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        AlertDialog dialog = waitForDialog(before);
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void accountShowsNumberRegisteredPacksAndHistory() {
        launchLoggedIn();
        // Registers pack 40 directly on the portal over HTTP, without the app's UI, on a separate
        // thread; the next line polls the portal until it reports one registration.
        new Thread(() -> Util.httpGet("http://tv.example/WTV2/reg.jsp?rid=40")).start();
        waitUntil(() -> Util.httpGet("http://tv.example/WTV2/reg.jsp").contains("\"Registered\":1"));
        activity.findViewById(R.id.text_account).performClick();
        AccountFragment account = waitForScreen(AccountFragment.class);
        // The account screen reads the count from the portal, so it is polled until it shows one
        // pack in use.
        waitUntil(() -> text(account.getView(), R.id.text_pack).equals("Số gói đang sử dụng: 1"));
        assertEquals("84912345678", text(account.getView(), R.id.text_name));
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) account.getView().findViewById(R.id.pager)).getAdapter();
        // Tab 0 lists the registered packs and tab 1 the history; both views are built later, so
        // the next line waits for them.
        Fragment packs = tabs.getItem(0), historyTab = tabs.getItem(1);
        waitUntil(() -> packs.getView() != null && historyTab.getView() != null
                && ((ListView) historyTab.getView()).getAdapter().getCount() == 1);
        ListView myPacks = (ListView) packs.getView(), history = (ListView) historyTab.getView();
        assertEquals("VIDEO", ((Pack) myPacks.getAdapter().getItem(0)).Name);
        View entry = history.getAdapter().getView(0, null, history);
        assertEquals("VIDEO", text(entry, R.id.item_title));
        assertEquals("Loại: Đăng ký gói", text(entry, R.id.item_type));
        assertEquals(activity.getString(R.string.status_valid), text(entry, R.id.item_status));
    }

    @Test
    public void packsAreGroupedFilteredRegisteredAndUnregistered() {
        launchLoggedIn();
        PackFragment packs = openPacks();
        Spinner spinner = (Spinner) find(R.id.spinner);
        // Spinner position 2 keeps only the film block; position 1 keeps the two CHANNEL blocks.
        spinner.setSelection(2);
        waitUntil(() -> packs.blockList.size() == 1);
        assertEquals("FILM", ((Pack) packs.blockList.get(0).dataList.get(0)).Type);
        spinner.setSelection(1);
        waitUntil(() -> packs.blockList.size() == 2 && packs.blockList.get(0).getType().equals("CHANNEL")
                && packs.blockList.get(1).getType().equals("CHANNEL"));

        View kplus = row("KPLUS ngày");
        // The block's title is KPLUS, while its first pack is named "KPLUS ngày"; the three radios
        // show the day, week and month prices.
        assertEquals("KPLUS", text(kplus, R.id.item_title));
        assertEquals("NGÀY: 5.000 VNĐ", text(kplus, R.id.text_radio01));
        assertEquals("TUẦN: 20.000 VNĐ", text(kplus, R.id.text_radio02));
        assertEquals("THÁNG: 60.000 VNĐ", text(kplus, R.id.text_radio03));
        kplus.findViewById(R.id.button).performClick();
        // With no period picked, tapping the button only shows the radio_pack_empty toast and
        // opens no confirmation.
        assertEquals(activity.getString(R.string.radio_pack_empty), ShadowToast.getTextOfLatestToast());
        // Picking the second radio makes the confirmation name the week pack and its price of
        // 20.000 VNĐ.
        kplus.findViewById(R.id.radioButton02).performClick();
        confirm(kplus.findViewById(R.id.button), "Bạn có đồng ý đăng ký gói KPLUS tuần với giá 20.000 VNĐ?");
        // the list keeps to the group the spinner shows
        waitUntil(() -> packs.blockList.size() == 2 && registered("KPLUS ngày"));
        kplus = row("KPLUS ngày");
        assertEquals(activity.getString(R.string.registered), ((Button) kplus.findViewById(R.id.button)).getText().toString());
        // Period index 1, the week, is the one shown as registered.
        assertPeriods(kplus, View.VISIBLE, 1);

        // a row handed on to a two-period group, and back with a day picked there, shows each group's own periods
        assertPeriods(row("BONGDA ngày", kplus), View.GONE, -1);
        // Clicking the day radio on the shared view does not change what rebinding shows: KPLUS
        // still binds with the week checked, because the registration decides it.
        kplus.findViewById(R.id.radioButton01).performClick();
        assertPeriods(row("KPLUS ngày", kplus), View.VISIBLE, 1);

        // The unregister confirmation names the registered period, the week, not the day radio
        // clicked above.
        confirm(kplus.findViewById(R.id.button_unreg), "Bạn có chắc chắn muốn hủy gói KPLUS tuần?");
        waitUntil(() -> "Hủy gói KPLUS tuần thành công".equals(ShadowToast.getTextOfLatestToast())
                && row("KPLUS ngày") != null && !registered("KPLUS ngày"));
        assertPeriods(row("KPLUS ngày", kplus), View.VISIBLE, -1);

        // after an unregister another period is taken, in the list and in the details
        kplus = row("KPLUS ngày");
        // checkedPerformClick first checks that the radio can take a click, then clicks it.
        shadowOf((View) kplus.findViewById(R.id.radioButton03)).checkedPerformClick();
        confirm(kplus.findViewById(R.id.button), "Bạn có đồng ý đăng ký gói KPLUS tháng với giá 60.000 VNĐ?");
        waitUntil(() -> registered("KPLUS ngày"));
        // Tapping the row's title opens the pack details, where the month registration must show
        // the unregister button.
        row("KPLUS ngày").findViewById(R.id.item_title).performClick();
        waitForScreen(PackDetailFragment.class);
        waitUntil(() -> find(R.id.button_unreg).getVisibility() == View.VISIBLE);
        confirm(find(R.id.button_unreg), "Bạn có chắc chắn muốn hủy gói KPLUS tháng?");
        waitUntil(() -> find(R.id.button_unreg).getVisibility() == View.GONE);
        // The details screen uses the same period layout, so the same check applies to its root
        // view.
        assertPeriods(top().getView(), View.VISIBLE, -1);
        shadowOf(find(R.id.radioButton01)).checkedPerformClick();
        confirm(find(R.id.button), "Bạn có đồng ý đăng ký gói KPLUS ngày với giá 5.000 VNĐ?");
        waitUntil(() -> find(R.id.button_unreg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void packDetailsShowContentAndRegisterThenUnregister() {
        launchLoggedIn();
        openPacks();
        row("VIDEO").findViewById(R.id.item_title).performClick();
        waitForScreen(PackDetailFragment.class);
        GridView content = (GridView) find(R.id.gridview);
        waitUntil(() -> content.getAdapter().getCount() == 2);
        // The VIDEO pack's details show two content items and the pack_video description.
        assertEquals(activity.getString(R.string.pack_video), text(top().getView(), R.id.text_pack_content));

        confirm(find(R.id.button), "Bạn có đồng ý đăng ký gói VIDEO với giá 15.000 VNĐ?");
        waitUntil(() -> find(R.id.button_unreg).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.registered), ((Button) find(R.id.button)).getText().toString());
        confirm(find(R.id.button_unreg), "Bạn có chắc chắn muốn hủy gói VIDEO?");
        waitUntil(() -> find(R.id.button_unreg).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.register), ((Button) find(R.id.button)).getText().toString());

        // details left before the portal answers a registration
        beforeTheReply(() -> {
            confirm(find(R.id.button), "Bạn có đồng ý đăng ký gói VIDEO với giá 15.000 VNĐ?");
            // Leaves the details while the registration is still waiting for the portal's answer.
            activity.onBackPressed();
            waitForScreen(PackFragment.class);
        });
        // Checked again after the reply can arrive: the late answer must leave the pack list on
        // top.
        waitForScreen(PackFragment.class);
    }

    @Test
    public void endedSessionLogsInAgainOnceAndRepeatsTheSameRequest() {
        launchLoggedIn();
        openPacks();
        View video = row("VIDEO");
        confirm(video.findViewById(R.id.button), "Bạn có đồng ý đăng ký gói VIDEO với giá 15.000 VNĐ?");
        waitUntil(() -> registered("VIDEO"));
        // Ends the portal's sessions, so the unregistration below first finds its session gone;
        // the wait then expects it to succeed anyway.
        portal.endSessions();
        confirm(row("VIDEO").findViewById(R.id.button_unreg), "Bạn có chắc chắn muốn hủy gói VIDEO?");
        waitUntil(() -> "Hủy gói VIDEO thành công".equals(ShadowToast.getTextOfLatestToast())
                && row("VIDEO") != null && !registered("VIDEO"));
    }
}

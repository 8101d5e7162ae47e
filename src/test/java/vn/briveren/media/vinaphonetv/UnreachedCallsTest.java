/*
 * Calls DBHelper, LoadStringTask, HomePresenter, Message.showConfirmMessage and Media.getWapLink
 * directly after launch and checks what each returns or changes. The DB calls run in sequence, so
 * each assert reads the state the calls before it left.
 */
package vn.briveren.media.vinaphonetv;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.model.MenuItem;
import vn.briveren.media.vinaphonetv.presenter.HomePresenter;
import vn.briveren.media.vinaphonetv.util.DBHelper;
import vn.briveren.media.vinaphonetv.util.LoadStringTask;
import vn.briveren.media.vinaphonetv.util.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Calls that no screen reaches, which work when called. */
public class UnreachedCallsTest extends AppTestBase {

    @Test
    public void likesAndPlayPositionsAreKept() {
        launch();
        DBHelper db = DBHelper.getInstance(activity);
        // insertLike returns true and deleteLike returns 1, the count of rows removed, after which
        // checkLike is false.
        assertTrue(db.insertLike(5));
        assertTrue(db.checkLike(5));
        assertEquals(1, db.deleteLike(5));
        assertFalse(db.checkLike(5));
        // Item 7 is inserted at 120 and updated to 300, and replaceMedia adds item 8, which makes
        // two rows. After item 7 is deleted, getTime gives 0 for it.
        db.insertMedia(7, 120);
        db.replaceMedia(8, 10);
        db.updateMedia(7, 300);
        assertEquals(300, db.getTime(7));
        assertEquals(2, db.numberOfRows());
        db.deleteMedia(7);
        assertEquals(0, db.getTime(7));
    }

    @Test
    public void stringTaskAndHomePresenterLoadFromThePortal() {
        launch();
        List<String> body = new ArrayList<>();
        // The callback body::add collects the raw reply text, which must contain the "MENU" key.
        new LoadStringTask(body::add).execute("http://tv.example/WTV2/menu.jsp?extype=json");
        ListView menu = menu();
        // Waiting for the launch menu of 10 first means the later drop to 8 can only come from
        // loadHome.
        waitUntil(() -> menu.getCount() == 10);
        new HomePresenter(activity).loadHome("http://tv.example/WTV2/home.jsp?lang=vi", activity);
        // loadHome fills the menu from the home reply. That list ends at "Nhắc lịch", with no
        // login entry or trailing separator. The separator at index 6 has a null title.
        waitUntil(() -> body.size() == 1 && menu.getCount() == 8);
        assertTrue(body.get(0).contains("\"MENU\""));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) titles.add(((MenuItem) menu.getItemAtPosition(i)).title);
        assertEquals("[Trang chủ, Phim, Video, Truyền hình, Gói cước, Hướng dẫn, null, Nhắc lịch]", titles.toString());
        assertEquals("Phim", ((TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void timedConfirmationClosesItselfAndWapLinksFollowTheType() {
        launch();
        Message.showConfirmMessage(activity, "Xem ngay?", null, 300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog must close with no button pressed, so waitUntil only passes once it dismisses
        // itself.
        waitUntil(() -> !dialog.isShowing());

        Media media = new Media();
        media.ID = 5;
        media.type = Media.TYPE_FILM;
        // A film's link carries its ID as vid. The event type gives an empty string.
        assertEquals("http://portal.example/sp/vod/dfilm.jsp?vid=5", media.getWapLink());
        media.type = Media.TYPE_EVENT;
        assertEquals("", media.getWapLink());
    }
}

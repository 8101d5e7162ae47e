package vn.briveren.media.vinaphonetv;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import portal.PortalServer;
import vn.briveren.media.vinaphonetv.util.Constant;
import vn.briveren.media.vinaphonetv.util.DBHelper;
import vn.briveren.media.vinaphonetv.util.Util;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the stand-in portal for each test, reached through the JVM's proxy setting, and
 * launches MainActivity as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PortalServer portal;
    protected MainActivity activity;

    @Before
    public void startPortal() throws Exception {
        portal = new PortalServer(new File("stubs/portal"));
        int port = portal.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopPortal() throws Exception {
        try {
            portal.stop();
        } catch (IllegalStateException stoppedByTheTest) {
        }
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((DBHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    /** Launches the app and waits until the menu and the home screen's rows are loaded. */
    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitUntil(() -> top() != null && activity.findViewById(R.id.layout_block_container) != null
                && ((ViewGroup) activity.findViewById(R.id.layout_block_container)).getChildCount() > 0);
        return activity;
    }

    /** Launches the app with a saved login, which it uses at start. */
    protected MainActivity launchLoggedIn() {
        saveLogin("123456");
        launch();
        waitUntil(() -> activity.isLogin());
        return activity;
    }

    protected void saveLogin(String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.MOBILE_TV, 0).edit()
                .putString("msisdn", "84912345678").putString("password", Util.computeMD5Hash(password)).commit();
    }

    /** Taps an item of a row of the screen on top. */
    protected void clickRow(int row, int position) {
        RecyclerView recycler = ((ViewGroup) find(R.id.layout_block_container)).getChildAt(row).findViewById(R.id.recycler_event);
        waitUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        Exception last = null;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.call()) return;
            } catch (Exception notYet) {
                last = notYet;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out", last);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Takes the steps while the portal holds its answers, then waits until the last loading dialog closes. */
    protected void beforeTheReply(Runnable steps) {
        synchronized (portal) {
            steps.run();
        }
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The screen on top. */
    protected Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getView() != null && fragments.get(i).getId() == R.id.container) return fragments.get(i);
        }
        return null;
    }

    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        waitUntil(() -> type.isInstance(top()) && top().isResumed());
        return type.cast(top());
    }

    /** The side menu's list. */
    protected ListView menu() {
        return (ListView) activity.findViewById(R.id.listview);
    }

    protected View find(int id) {
        return top().getView().findViewById(id);
    }

    protected void click(int id) {
        find(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps an item of a list or grid as the user does. */
    protected void clickItem(AdapterView<?> view, int position) {
        View item = view.getAdapter().getView(position, null, view);
        view.performItemClick(item, position, view.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for a new alert dialog and presses one of its buttons. */
    protected AlertDialog waitForDialog(AlertDialog before) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }
}

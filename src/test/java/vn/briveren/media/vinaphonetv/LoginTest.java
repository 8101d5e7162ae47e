/*
 * Robolectric tests of login and logout against the portal stub that AppTestBase starts. They
 * cover the login screen's checks and the portal's answers, a portal outage, password recovery,
 * answers that arrive after the user has left a screen, logout from the menu, and a saved login
 * that the portal refuses. Screens are opened through the menu's last entry, and results are read
 * from toasts, the activity's login state and the saved preferences.
 */
package vn.briveren.media.vinaphonetv;

import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vn.briveren.media.vinaphonetv.fragment.HomeFragment;
import vn.briveren.media.vinaphonetv.fragment.LoginFragment;
import vn.briveren.media.vinaphonetv.fragment.PasswordFragment;
import vn.briveren.media.vinaphonetv.util.Constant;
import vn.briveren.media.vinaphonetv.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /** The text of the menu's last entry: Login or Logout. */
    private String loginEntry() {
        // Builds a fresh row from the adapter for the last position, so the text reflects the
        // adapter's current state without a layout pass.
        return ((TextView) menu().getAdapter().getView(menu().getCount() - 1, null, menu()).findViewById(R.id.item_title)).getText().toString();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(Constant.MOBILE_TV, 0);
    }

    private void typeAndLogin(String msisdn, String password) {
        ((TextView) find(R.id.text_msisdn)).setText(msisdn);
        ((TextView) find(R.id.text_password)).setText(password);
        // Recorded so that the wait below returns only after this click's toast, not an earlier
        // one.
        String before = ShadowToast.getTextOfLatestToast();
        click(R.id.button_login);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != before && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void loginNeedsNumberAndPasswordAndShowsThePortalsAnswer() throws Exception {
        launch();
        // While logged out, the last menu entry opens the login screen.
        clickItem(menu(), menu().getCount() - 1);
        waitForScreen(LoginFragment.class);
        typeAndLogin("", "123456");
        assertEquals(activity.getString(R.string.empty_msisdn), ShadowToast.getTextOfLatestToast());
        // The test expects a password of a single space to be refused like an empty one.
        typeAndLogin("0912345678", " ");
        assertEquals(activity.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        typeAndLogin("0912345678", "654321");
        assertEquals("Số điện thoại hoặc mật khẩu không đúng", ShadowToast.getTextOfLatestToast());
        // The wrong password gets the portal's refusal text, and login stays off.
        assertFalse(activity.isLogin());

        // With the portal stopped, the request fails and the generic exception text is expected;
        // startPortal then brings up a fresh stub and proxy setting for the same activity.
        portal.stop();
        typeAndLogin("0912345678", "123456");
        assertEquals(activity.getString(R.string.exception), ShadowToast.getTextOfLatestToast());
        startPortal();
        typeAndLogin("0912345678", "123456");
        assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isLogin());
        // The number is expected in the form the portal returns, not as it was typed.
        assertEquals("84912345678", activity.getMsisdn());
        assertEquals("84912345678", prefs().getString("msisdn", ""));
        // The password is saved as its MD5 hash, the same form that saveLogin writes.
        assertEquals(Util.computeMD5Hash("123456"), prefs().getString("password", ""));
        assertEquals(activity.getString(R.string.logout), loginEntry());
        // After a successful login, the login screen gives way to home.
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void passwordRecoveryShowsThePortalsMessageAndReturnsToLogin() {
        launch();
        clickItem(menu(), menu().getCount() - 1);
        waitForScreen(LoginFragment.class);
        ((TextView) find(R.id.text_msisdn)).setText("0900000000");
        click(R.id.button_password);
        waitForScreen(PasswordFragment.class);
        // The number typed on the login screen carries over to the recovery screen.
        assertEquals("0900000000", ((TextView) find(R.id.text_msisdn)).getText().toString());
        click(R.id.button_password);
        // A number the portal doesn't know gets its refusal, and the recovery screen stays open.
        waitUntil(() -> "Số điện thoại chưa sử dụng dịch vụ".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) find(R.id.text_msisdn)).setText("0912345678");
        click(R.id.button_password);
        // A known number gets the portal's message, and the screen then returns to login.
        waitUntil(() -> "Mật khẩu đã được gửi tới số 84912345678".equals(ShadowToast.getTextOfLatestToast()));
        waitForScreen(LoginFragment.class);
    }

    @Test
    public void screensLeftBeforeTheAnswerStillTakeIt() {
        launch();
        clickItem(menu(), menu().getCount() - 1);
        waitForScreen(LoginFragment.class);
        ((TextView) find(R.id.text_msisdn)).setText("0912345678");
        ((TextView) find(R.id.text_password)).setText("123456");
        // The portal holds its answers during these steps, so the user leaves each screen before
        // the reply arrives; the toast and the saved login must still follow.
        beforeTheReply(() -> {
            click(R.id.button_password);
            waitForScreen(PasswordFragment.class);
            click(R.id.button_password);
            // Back leaves the recovery screen while its request is still pending.
            activity.onBackPressed();
            waitForScreen(LoginFragment.class);
        });
        assertEquals("Mật khẩu đã được gửi tới số 84912345678", ShadowToast.getTextOfLatestToast());
        waitForScreen(LoginFragment.class);

        beforeTheReply(() -> {
            click(R.id.button_login);
            // Back goes from login to home while the login request is pending.
            activity.onBackPressed();
            waitForScreen(HomeFragment.class);
        });
        assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isLogin());
        assertEquals("84912345678", prefs().getString("msisdn", ""));
    }

    @Test
    public void logoutFromTheMenuClearsTheSavedLogin() {
        launchLoggedIn();
        assertEquals(activity.getString(R.string.logout), loginEntry());
        clickItem(menu(), menu().getCount() - 1);
        // Logout runs in the background, so the test waits first for the state and then for the
        // toast.
        waitUntil(() -> !activity.isLogin());
        waitUntil(() -> "Đăng xuất thành công".equals(ShadowToast.getTextOfLatestToast()));
        // The default "x" tells an emptied value apart from a missing key.
        assertEquals("", prefs().getString("msisdn", "x"));
        assertEquals("", prefs().getString("password", "x"));
        assertEquals(activity.getString(R.string.login), loginEntry());
    }

    @Test
    public void refusedSavedLoginIsCleared() {
        // A saved password that the portal refuses: at start, the saved number is expected to be
        // emptied and login to stay off.
        saveLogin("654321");
        launch();
        waitUntil(() -> prefs().getString("msisdn", "x").isEmpty());
        assertFalse(activity.isLogin());
        assertEquals("", prefs().getString("password", "x"));
    }
}

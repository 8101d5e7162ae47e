/*
 * Hosts the app's screens: the drawer holds a menu that HomePresenter loads, its first entry
 * becomes the home screen in the container, and menu entries or the account label push more
 * fragments on the back stack. A back-stack listener keeps one menu entry highlighted, taken from
 * the selectedMenuIndex of the fragments present. At start, a saved number and password run
 * AutoLoginTask. The login state (login and msisdn) lives here for other classes to read through
 * getInstance, and LogoutTask clears it along with the saved preferences. Notification extras in
 * the launching intent, or in a later one, show a message and may open a URL.
 */
package vn.briveren.media.vinaphonetv;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.simonvt.menudrawer.MenuDrawer;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.media.vinaphonetv.adapter.MenuAdapter;
import vn.briveren.media.vinaphonetv.fragment.AccountFragment;
import vn.briveren.media.vinaphonetv.fragment.AlarmFragment;
import vn.briveren.media.vinaphonetv.fragment.BaseFragment;
import vn.briveren.media.vinaphonetv.fragment.ChannelFragment;
import vn.briveren.media.vinaphonetv.fragment.HomeFragment;
import vn.briveren.media.vinaphonetv.fragment.LoginFragment;
import vn.briveren.media.vinaphonetv.fragment.MediaBlockFragment;
import vn.briveren.media.vinaphonetv.fragment.PackFragment;
import vn.briveren.media.vinaphonetv.model.AutoLoginTask;
import vn.briveren.media.vinaphonetv.model.Login;
import vn.briveren.media.vinaphonetv.model.LoginCallback;
import vn.briveren.media.vinaphonetv.model.MenuItem;
import vn.briveren.media.vinaphonetv.presenter.HomePresenter;
import vn.briveren.media.vinaphonetv.util.Constant;
import vn.briveren.media.vinaphonetv.util.Message;
import vn.briveren.media.vinaphonetv.view.MainView;

/**
 * The start: the side menu from the portal, the home screen under it, and the screens opened over
 * it on the back stack.
 */
public class MainActivity extends FragmentActivity implements MainView {
    /**
     * Assigned in onCreate so other classes reach the running activity through getInstance; it is
     * null until the first onCreate.
     */
    private static MainActivity instance;
    /**
     * Assigned in onCreate from the system service; null before that.
     */
    public static AlarmManager alarmMgr;
    public MenuDrawer menuDrawer;
    public boolean ignoreBuyPackPopupFilm, ignoreBuyPackPopupVod, ignoreBuyPackPopupMod;
    /**
     * Set to true by the auto-login callback and to false by LogoutTask; setLogin lets other
     * screens change it as well.
     */
    private boolean login;
    private String msisdn = "";
    /**
     * The same list object the adapter was built on, so displayMenu refills it in place instead of
     * replacing it.
     */
    private List<MenuItem> menuList = new ArrayList<>();
    private MenuAdapter menuAdapter;
    private TextView textViewAccount;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // MenuDrawer wraps the window: activity_main becomes the content and layout_menu the
        // drawer, so the findViewById calls below reach views in both.
        menuDrawer = MenuDrawer.attach(this);
        menuDrawer.setContentView(R.layout.activity_main);
        menuDrawer.setMenuView(R.layout.layout_menu);

        textViewAccount = (TextView) findViewById(R.id.text_account);
        textViewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made at tap time, so the label follows the current login state
                // without being rebuilt.
                addFragment(login ? new AccountFragment() : new LoginFragment());
            }
        });
        menuAdapter = new MenuAdapter(this, menuList, R.layout.item_menu);
        ListView listViewMenu = (ListView) findViewById(R.id.listview);
        listViewMenu.setAdapter(menuAdapter);
        listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuClick(menuList.get(position));
            }
        });
        // Must run after textViewAccount and menuAdapter are assigned, since it uses both; here it
        // shows the login text.
        updateLoginMenu();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // the entry of the nearest screen from the top that has one, else the first entry
                int index = 0;
                // Later fragments overwrite index, so the last one in the list with a non-negative
                // index wins; with none, entry 0 is highlighted. For example, indexes -1, 3, -1
                // give 3.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseFragment && ((BaseFragment) fragment).selectedMenuIndex >= 0) {
                        index = ((BaseFragment) fragment).selectedMenuIndex;
                    }
                }
                // At most one entry ends up selected; an index past the end of the list leaves
                // none selected.
                for (int i = 0; i < menuList.size(); i++) {
                    menuList.get(i).selected = i == index;
                }
                menuAdapter.notifyDataSetChanged();
            }
        });

        // The menu arrives later through displayMenu, which also installs the home screen.
        new HomePresenter(this).loadMenu(this);

        SharedPreferences prefs = getSharedPreferences(Constant.MOBILE_TV, Context.MODE_PRIVATE);
        final String savedMsisdn = prefs.getString("msisdn", "");
        // Auto-login runs only when both values were saved non-empty; LogoutTask writes empty
        // strings, so the start after a logout skips it.
        if (savedMsisdn.length() > 0 && prefs.getString("password", "").length() > 0) {
            new AutoLoginTask(this, new LoginCallback() {
                @Override
                public void loginSuccess() {
                    // setLogin and setMsisdn must both run before updateLoginMenu, which reads
                    // them for the label.
                    setLogin(true);
                    setMsisdn(savedMsisdn);
                    updateLoginMenu();
                }

                @Override
                public void loginFailed() {
                }
            }, false).execute();
        }
        // Covers a launch from a notification; onNewIntent covers a notification tapped while this
        // activity already exists.
        showNotificationMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showNotificationMessage(intent);
    }

    /**
     * The extras that a notification of SchedulingService or GcmIntentService hands over.
     */
    private void showNotificationMessage(Intent intent) {
        Message.showMessage(this, intent.getStringExtra("message"));
        String url = intent.getStringExtra("url");
        // Extras that are absent come back as null, so only a non-empty url opens a viewer.
        if (url != null && url.length() > 0) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void displayMenu(List menu) {
        // The menu is refilled in place. It must not be empty, since get(0) below needs a first
        // entry.
        menuList.clear();
        menuList.addAll(menu);
        menuAdapter.notifyDataSetChanged();
        MenuItem first = menuList.get(0);
        // If the first entry is a separator line, no home screen is installed.
        if (!MenuItem.TYPE_LINE.equals(first.type)) {
            HomeFragment homeFragment = new HomeFragment();
            homeFragment.link = first.link;
            homeFragment.setTitle(first.title);
            // replace without addToBackStack makes home the base screen that backStackToHome
            // returns to.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commit();
        }
    }

    /**
     * Entries of the separator type do nothing. Index 0 goes home whatever its type; after that,
     * the type decides. The block, channel, pack and alarm entries push their screen tagged with
     * the entry's index, and HTML opens outside the app.
     */
    private void menuClick(MenuItem item) {
        if (MenuItem.TYPE_LINE.equals(item.type)) {
            return;
        }
        if (item.index == 0) {
            backStackToHome();
        } else if (MenuItem.TYPE_BLOCK.equals(item.type)) {
            MediaBlockFragment fragment = new MediaBlockFragment();
            fragment.setInitParam(item.link, item.title);
            addMenuFragment(fragment, item);
        } else if (MenuItem.TYPE_CHANNEL.equals(item.type)) {
            ChannelFragment fragment = new ChannelFragment();
            fragment.setInitParam(item.link, item.title);
            addMenuFragment(fragment, item);
        } else if (MenuItem.TYPE_PACK.equals(item.type)) {
            PackFragment fragment = new PackFragment();
            fragment.setInitParam(item.link, item.title);
            addMenuFragment(fragment, item);
        } else if (MenuItem.TYPE_HTML.equals(item.type)) {
            // Only this branch closes the drawer itself; the other branches close it in
            // addFragment.
            menuDrawer.closeMenu();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
        } else if (MenuItem.TYPE_ALARM.equals(item.type)) {
            AlarmFragment fragment = new AlarmFragment();
            fragment.setInitParam(item.title);
            addMenuFragment(fragment, item);
        } else if (MenuItem.TYPE_LOGIN.equals(item.type)) {
            // The same entry toggles: it logs out when logged in, and otherwise opens the login
            // screen.
            if (login) {
                menuDrawer.closeMenu();
                new LogoutTask().execute();
            } else {
                addMenuFragment(new LoginFragment(), item);
            }
        }
    }

    /**
     * Runs the logout request off the main thread. Then, on the main thread, it resets the login
     * state, empties the saved credentials and refreshes the label.
     */
    class LogoutTask extends AsyncTask<Void, Void, Login> {
        @Override
        protected Login doInBackground(Void... params) {
            Login logout = new Login();
            logout.logout();
            return logout;
        }

        @Override
        protected void onPostExecute(Login result) {
            // State and preferences are cleared whatever the portal answered; only the toast
            // depends on the result.
            setLogin(false);
            SharedPreferences.Editor editor = getSharedPreferences(Constant.MOBILE_TV, Context.MODE_PRIVATE).edit();
            editor.putString("msisdn", "");
            editor.putString("password", "");
            // commit writes synchronously, so the preferences are already empty when
            // updateLoginMenu runs.
            editor.commit();
            updateLoginMenu();
            if (result.description != null && result.description.length() > 0) {
                Toast.makeText(MainActivity.this, result.description, Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void updateLoginMenu() {
        // Redrawing the menu lets its login entry switch text; the label shows the number when
        // logged in and the login text otherwise.
        menuAdapter.notifyDataSetChanged();
        textViewAccount.setText(login ? msisdn : getString(R.string.login));
    }

    public void addFragment(Fragment fragment) {
        menuDrawer.closeMenu();
        // Adds over the current screen rather than replacing it, so one back press removes just
        // this screen.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * A screen opened from a menu entry keeps the entry's index for the menu's highlight.
     */
    private void addMenuFragment(BaseFragment fragment, MenuItem item) {
        // This index is what the back-stack listener reads to highlight the entry.
        fragment.setSelectedMenuIndex(item.index);
        addFragment(fragment);
    }

    public void backStackToHome() {
        menuDrawer.closeMenu();
        // Pops every back-stack entry, the oldest included, which leaves only the home fragment
        // that displayMenu installed without a back-stack entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}

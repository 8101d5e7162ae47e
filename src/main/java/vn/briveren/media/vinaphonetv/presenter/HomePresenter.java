/*
 * Loads menu data from the server and hands it to a MainView. loadMenu turns each MENU entry into
 * a MenuItem, marks the first as selected and numbers all items. It then appends a LINE item, an
 * alarm item, another LINE item and a login item. loadHome reads a VODS array from a URL the
 * caller gives and appends only a LINE and an alarm item, setting no index or selection. Both
 * build the list inside the LoadJsonTask callback, so displayMenu is called only from success.
 */
package vn.briveren.media.vinaphonetv.presenter;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.MenuItem;
import vn.briveren.media.vinaphonetv.view.MainView;

public class HomePresenter {
    private final String TAG = this.getClass().getSimpleName();
    private MainView view;

    public HomePresenter(MainView view) {
        this.view = view;
    }

    public void loadMenu(Context context) {
        LoadJsonCallBack jsonCallBack = new LoadJsonCallBack() {
            @Override
            public void success(JSONObject json) {
                List<MenuItem> menuList = new ArrayList<>();
                // Starts at -1 so the first ++index gives 0; one counter runs across server items
                // and the fixed items.
                int index = -1;
                try {
                    JSONArray jsonArray = json.getJSONArray("MENU");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        MenuItem menuItem = new MenuItem(jsonItem);
                        menuList.add(menuItem);
                        //first item is selected
                        menuItem.selected = (i == 0);
                        menuItem.index = ++index;
                    }
                } catch (Exception e) {
                    // A missing MENU key or bad entry stops parsing but keeps the items already
                    // added; the four fixed items are still appended.
                    Log.e(TAG, e.toString());
                }

                //Add line item
                MenuItem itemLine = new MenuItem();
                itemLine.type = MenuItem.TYPE_LINE;
                menuList.add(itemLine);
                itemLine.index = ++index;

                //Add alarm item
                MenuItem itemAlarm = new MenuItem();
                itemAlarm.type = MenuItem.TYPE_ALARM;
                // The callback captures context to read string resources when the response
                // arrives.
                itemAlarm.title = context.getString(R.string.alarm);
                menuList.add(itemAlarm);
                itemAlarm.index = ++index;

                //Add line item
                MenuItem itemLine1 = new MenuItem();
                itemLine1.type = MenuItem.TYPE_LINE;
                menuList.add(itemLine1);
                itemLine1.index = ++index;

                //Add login item
                MenuItem itemLogin = new MenuItem();
                itemLogin.type = MenuItem.TYPE_LOGIN;
                itemLogin.title = context.getString(R.string.login);
                menuList.add(itemLogin);
                itemLogin.index = ++index;

                view.displayMenu(menuList);
            }
        };

        LoadJsonTask loadJsonTask = new LoadJsonTask(jsonCallBack);
        loadJsonTask.execute("http://tv.media-portal.example/WTV2/menu.jsp");
    }

    public void loadHome(String url, Context context) {
        LoadJsonCallBack jsonCallBack = new LoadJsonCallBack() {
            @Override
            public void success(JSONObject json) {
                List<MenuItem> menuList = new ArrayList<>();
                try {
                    // Parsed like loadMenu, but items keep selected false and index 0.
                    JSONArray jsonArray = json.getJSONArray("VODS");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        MenuItem menuItem = new MenuItem(jsonItem);
                        menuList.add(menuItem);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                //Add line item
                MenuItem itemLine = new MenuItem();
                itemLine.type = MenuItem.TYPE_LINE;
                menuList.add(itemLine);

                //Add alarm item
                MenuItem itemAlarm = new MenuItem();
                itemAlarm.type = MenuItem.TYPE_ALARM;
                itemAlarm.title = context.getString(R.string.alarm);
                menuList.add(itemAlarm);

                view.displayMenu(menuList);
            }
        };

        LoadJsonTask loadJsonTask = new LoadJsonTask(jsonCallBack);
        // Appends a parameter with "&", so url must already carry a query string.
        loadJsonTask.execute(url + "&extype=json");

    }
}

/*
 * Launches the app and waits until the home screen's second block holds data. It then prints every
 * drawer entry except separators and the item names of each home block, and saves a PNG of the
 * whole window. The steps must run in this order, because the printing reads lists that only fill
 * after the screen has opened.
 */
package vn.briveren.media.vinaphonetv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import vn.briveren.media.vinaphonetv.fragment.HomeFragment;
import vn.briveren.media.vinaphonetv.model.Block;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.model.MenuItem;

/**
 * The start command (README): launches the app against the stand-in portal, prints what the
 * screen shows and writes target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        launch();
        HomeFragment home = (HomeFragment) top();
        // Block 1 is the first block after the top list. Printing before its data arrives would
        // show empty rows.
        waitUntil(() -> home.blockList.size() > 1 && home.blockList.get(1).dataList.size() > 0);
        Thread.sleep(1000);
        waitUntil(() -> true);
        ListView menu = menu();
        System.out.println("MENU");
        for (int i = 0; i < menu.getCount(); i++) {
            MenuItem item = (MenuItem) menu.getItemAtPosition(i);
            // Separator entries (TYPE_LINE) are skipped. The LOGIN entry prints the R.string.login
            // text in place of item.title.
            if (!MenuItem.TYPE_LINE.equals(item.type)) System.out.println("  " + (item.type.equals("LOGIN") ? activity.getString(R.string.login) : item.title));
        }
        System.out.println("HOME");
        // topList is not public, so reflection reads it. Block 0 prints from it instead of from
        // its own dataList.
        java.lang.reflect.Field top = HomeFragment.class.getDeclaredField("topList");
        top.setAccessible(true);
        for (Block block : home.blockList) {
            StringBuilder names = new StringBuilder();
            // Any item that is not a Channel is cast to Media, so any other item type here throws
            // ClassCastException.
            for (Object item : block == home.blockList.get(0) ? (java.util.List) top.get(home) : block.dataList) names.append(item instanceof Channel ? ((Channel) item).Name : ((Media) item).Name).append("; ");
            System.out.println("  " + block.title + " [" + block.type + "]: " + names);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size. Under NATIVE graphics mode the draw call gives
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }
}

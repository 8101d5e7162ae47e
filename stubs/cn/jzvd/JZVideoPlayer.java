// Stand-in for the video player cn.jzvd (not served in a form that fits); see the README.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Stand-in for the JiaoZi video player view (a renderer, not rebuilt): setUp keeps the URL, a tap
 * on startButton hands it to the media interface, and the button shows the player's state in a
 * word. No picture is drawn.
 */
public class JZVideoPlayer extends FrameLayout {
    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static boolean IS_SHOW_PROGRESS_DEFAULT = true;
    public static boolean IS_SHOW_PROGRESS = IS_SHOW_PROGRESS_DEFAULT;
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;
    public static int FULLSCREEN_ORIENTATION;
    public static int NORMAL_ORIENTATION;
    static JZMediaInterface mediaInterface;
    static JZVideoPlayer currentPlayer;

    public Button startButton;
    public String url;
    public int currentScreen;

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        startButton = new Button(context);
        startButton.setText("play");
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
    }

    public static void setMediaInterface(JZMediaInterface mediaInterface) {
        JZVideoPlayer.mediaInterface = mediaInterface;
    }

    public static void releaseAllVideos() {
        if (mediaInterface != null) {
            mediaInterface.release();
        }
        if (currentPlayer != null) {
            currentPlayer.startButton.setText("stopped");
            currentPlayer = null;
        }
    }

    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.currentScreen = screen;
        startButton.setText("play");
    }

    public void startVideo() {
        releaseAllVideos();
        currentPlayer = this;
        mediaInterface.currentDataSource = url;
        mediaInterface.prepare();
        startButton.setText(mediaInterface.isPlaying() ? "playing" : "error");
    }
}

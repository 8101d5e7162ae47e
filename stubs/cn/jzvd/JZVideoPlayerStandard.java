// Stand-in for the video player cn.jzvd (not served in a form that fits); see the README.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the JiaoZi standard player view: the plain player of JZVideoPlayer.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {
    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

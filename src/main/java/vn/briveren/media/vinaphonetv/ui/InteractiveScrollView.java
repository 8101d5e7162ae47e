/*
 * A ScrollView that calls its listener whenever a scroll change leaves the bottom of its content
 * at or above the bottom edge of the view.
 */
package vn.briveren.media.vinaphonetv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it has been scrolled to the bottom.
 */
public class InteractiveScrollView extends ScrollView {
    private OnBottomReachedListener onBottomReachedListener;

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View content = getChildAt(getChildCount() - 1);
        // Fires on every scroll change while the view is at the bottom, not once. For example,
        // content bottom 2000, height 800 and scrollY 1200 give 0, which fires.
        if (onBottomReachedListener != null && content.getBottom() - (getHeight() + getScrollY()) <= 0) {
            onBottomReachedListener.onBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}

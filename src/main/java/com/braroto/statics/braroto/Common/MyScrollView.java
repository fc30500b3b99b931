/*
 * Checks after every scroll change whether the first child's bottom edge is on screen, and calls a
 * single registered listener if it is.
 */
package com.braroto.statics.braroto.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it has been scrolled to the bottom.
 */
public class MyScrollView extends ScrollView {

    public interface BottomListener {
        void onBottom();
    }

    private BottomListener bottomListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomListener(BottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    //内容的底部已显示
    public boolean isBottom() {
        // A view with no child counts as being at the bottom. For example, scrollY 700 plus height
        // 800 reaches a 1500-pixel child.
        return getChildCount() == 0 || getScrollY() + getHeight() >= getChildAt(0).getHeight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This fires on each scroll change while at the bottom, not only once on arrival.
        if (bottomListener != null && isBottom()) {
            bottomListener.onBottom();
        }
    }
}

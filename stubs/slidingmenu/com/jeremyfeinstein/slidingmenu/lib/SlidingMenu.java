/*
 * Small working replacement for the SlidingMenu library, which is not served: the behind view
 * shows beside the content when toggle() opens it, and hides again on the next toggle.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private final FrameLayout behind;
    private final View shadow;
    private final FrameLayout content;

    public SlidingMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        behind = new FrameLayout(context);
        shadow = new View(context);
        content = new FrameLayout(context);
        behind.setVisibility(GONE);
        shadow.setVisibility(GONE);
        addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    /** LEFT puts the menu before the content, RIGHT after it. */
    public void setMode(int mode) {
        removeView(behind);
        removeView(shadow);
        int at = mode == RIGHT ? 1 : 0;
        addView(mode == RIGHT ? shadow : behind, at);
        addView(mode == RIGHT ? behind : shadow, at + 1);
    }

    /** The menu leaves this much of the content in sight. */
    public void setBehindOffsetRes(int resId) {
        behind.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelSize(resId);
        behind.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.requestLayout();
    }

    public void toggle() {
        // Shows or hides at once, with no drag; the library slides the menu in.
        int visibility = behind.getVisibility() == VISIBLE ? GONE : VISIBLE;
        behind.setVisibility(visibility);
        shadow.setVisibility(visibility);
    }
}

package com.welrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovia.R;

/**
 * A menu on the left of an activity (layout sliding_menu). Attached, it holds the activity's views
 * above the menu; opening shrinks them to the right (turned a little in 3D mode) to show the menu.
 * A sideways swipe opens or closes it, a tap on the shrunk views closes it, and every other touch
 * goes on to the views.
 */
public class SlidingMenu extends FrameLayout {
    /**
     * In milliseconds, for both opening and closing.
     */
    private static final int DURATION = 250;

    private ImageView backgroundImage;
    private View leftMenu;
    private LinearLayout menuItems;
    /** The activity's views, moved in here by attachToActivity. */
    private View content;
    /**
     * Scale of the views while open: 0.5 halves them.
     */
    private float scaleValue = 0.5f;
    private boolean use3D;
    private boolean open;
    private float downX, downY;
    /** Whether the current touch began on the shrunk views, so it closes the menu. */
    private boolean closingTouch;

    public SlidingMenu(Context context) {
        super(context);
        inflate(context, R.layout.sliding_menu, this);
        backgroundImage = (ImageView) findViewById(R.id.sliding_menu_background);
        leftMenu = findViewById(R.id.sliding_menu_left);
        menuItems = (LinearLayout) findViewById(R.id.sliding_menu_items);
    }

    /** Takes the activity's views (set up by setContentView) in and puts itself in their place. */
    public void attachToActivity(Activity activity) {
        // The decor's first child is the whole view tree, toolbar included. Call this after
        // setContentView and only once; a second call would take this menu in.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        // The views are drawn over the menu, so they get the window's background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // getDrawable gives null when the theme sets no windowBackground.
        content.setBackground(a.getDrawable(0));
        // The TypedArray goes back to the pool and must not be read afterwards.
        a.recycle();
        addView(content);
        // Index 0 puts the menu where the views were, under anything added to the decor later.
        decor.addView(this, 0);
    }

    public void setBackground(int imageId) {
        backgroundImage.setImageResource(imageId);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setUse3D(boolean use3D) {
        this.use3D = use3D;
    }

    public View getLeftMenuView() {
        return leftMenu;
    }

    public void addMenuItem(DrawerItem item) {
        menuItems.addView(item);
    }

    /** Opens the menu; direction 0 is the left, the only side this menu has. */
    public void openMenu(int direction) {
        open = true;
        // Made visible first, so the menu shows while the views move aside.
        leftMenu.setVisibility(VISIBLE);
        // Pivot at the left edge, mid-height. The views shrink toward there and then move right;
        // e.g. on a 1080 px wide screen they become half size, 594 px from the left.
        content.setPivotX(0);
        content.setPivotY(content.getHeight() / 2f);
        // In 3D mode the views turn -10 degrees about the vertical axis; otherwise they stay flat.
        content.animate().scaleX(scaleValue).scaleY(scaleValue).translationX(getWidth() * 0.55f)
                .rotationY(use3D ? -10 : 0).setDuration(DURATION);
    }

    public void closeMenu() {
        // Cleared at once, so touches during the animation already count as closed. leftMenu stays
        // visible until the animation ends.
        open = false;
        content.animate().scaleX(1).scaleY(1).translationX(0).rotationY(0).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Not when the menu was opened again meanwhile.
                        if (!open) {
                            leftMenu.setVisibility(GONE);
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down and up are examined; moves pass through unchanged.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // With the pivot at x 0, translationX is the left edge of the shrunk views. A down
                // on or right of it counts as on them.
                closingTouch = open && ev.getX() >= content.getTranslationX();
                break;
            case MotionEvent.ACTION_UP:
                // A swipe needs more than a quarter of the width sideways and more than twice its
                // vertical travel. E.g. on 1080 px that is over 270 px across.
                float dx = ev.getX() - downX;
                if (closingTouch) {
                    closeMenu();
                } else if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
                    // A sideways swipe: right opens, left closes; the views see the touch cancelled.
                    if (dx > 0) {
                        openMenu(0);
                    } else {
                        closeMenu();
                    }
                    // Changed to a cancel before the super call below, so the views don't take the
                    // swipe as a tap.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // A closing touch is consumed here completely: its down, moves and up never reach the
        // views.
        return closingTouch || super.dispatchTouchEvent(ev);
    }
}

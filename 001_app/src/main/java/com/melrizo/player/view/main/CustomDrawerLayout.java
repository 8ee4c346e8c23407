package com.melrizo.player.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer. While the start drawer is locked closed, a swipe in from the start
 * edge does not open it but is handed to the swipe-when-locked listener (the screen then asks for
 * the lockdown password).
 */
public class CustomDrawerLayout extends DrawerLayout {

    public interface OnSwipeWhenLockListener {
        void onSwipe();
    }

    private static final int EDGE_DP = 24;

    private OnSwipeWhenLockListener swipeWhenLockListener;
    private float downX = -1;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeWhenLockListener(OnSwipeWhenLockListener listener) {
        this.swipeWhenLockListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getDrawerLockMode(GravityCompat.START) == LOCK_MODE_LOCKED_CLOSED) {
            watchSwipe(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void watchSwipe(MotionEvent ev) {
        float edge = EDGE_DP * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() <= edge ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4) {
                    downX = -1;
                    if (swipeWhenLockListener != null) {
                        swipeWhenLockListener.onSwipe();
                    }
                }
                break;
            default:
                downX = -1;
                break;
        }
    }
}

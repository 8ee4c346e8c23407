package com.melrizo.player.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melrizo.player.App;
import com.melrizo.player.view.main.Rotation;

/**
 * Shows its one child turned by the screen rotation of the settings, read at each layout pass (so
 * a changed rotation shows once the content is laid out again). At 90 and 270 degrees the child is
 * measured with width and height swapped, so it fills the layout once turned.
 */
public class RotationLayout extends FrameLayout {

    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static int degrees() {
        return Rotation.fromValue(App.getInstance().settings.getRotation()).degrees;
    }

    private boolean isSwapped() {
        int degrees = degrees();
        return degrees == 90 || degrees == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isSwapped() || getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View child = getChildAt(0);
        measureChild(child, heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() == 0) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The child is laid out centred at its own size, then turned about its centre (0 included,
        // which turns back a child turned before).
        View child = getChildAt(0);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int childLeft = (right - left - width) / 2;
        int childTop = (bottom - top - height) / 2;
        child.layout(childLeft, childTop, childLeft + width, childTop + height);
        child.setRotation(degrees());
    }
}

package com.melrizo.player.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The status bar's countdown: the time text while a countdown runs, nothing otherwise.
 */
public class CountdownView extends AppCompatTextView {

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(String time) {
        setText(time);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

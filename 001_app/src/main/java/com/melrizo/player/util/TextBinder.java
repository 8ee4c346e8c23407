package com.melrizo.player.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

/**
 * Puts text and the settings' title font on views.
 */
public final class TextBinder {

    private TextBinder() {
    }

    /**
     * Gives the view (a TextView, or every TextView under a ViewGroup) the typeface of the font
     * file at fontPath. An empty path, or one that is no font file, keeps the default typeface.
     */
    public static void bind(View view, String fontPath) {
        if (view == null || TextUtils.isEmpty(fontPath) || !new File(fontPath).isFile()) {
            return;
        }
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (RuntimeException e) {
            Logger.error("TextBinder::bind " + fontPath + " " + e);
            return;
        }
        apply(view, typeface);
    }

    private static void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
    }
}

package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resource.ResString;

import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.ErrorObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import viewmodel.DisplayText;

/**
 * What the bindings do to their views beyond plain properties.
 */
public final class BindingAdapters {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private BindingAdapters() {
    }

    /** The error's text; the admin-connected notice tells how many admins are connected. */
    public static void setErrorText(AppCompatTextView view, ErrorObject error) {
        if (error == null) {
            view.setText("");
        } else if (error.type == ErrorObject.TYPE_ADMIN_CONNECTED) {
            view.setText(view.getContext().getString(ResString.adminConnected, error.count));
        } else {
            view.setText(error.text != null ? error.text : "");
        }
    }

    /** An image error's picture; its small icon while something loads. */
    public static void setErrorImage(AppCompatImageView view, ErrorObject error, boolean loading) {
        if (error == null || !error.isImage()) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(loading ? error.icon : error.drawable);
        }
    }

    /**
     * The image at url, fetched off the main thread; no image for no url or one that can't be had.
     * The view remembers the url it shows, so a late answer for an older url is dropped.
     */
    public static void setImageUrl(AppCompatImageView view, String url) {
        view.setTag(url);
        view.setImageDrawable(null);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Single.fromCallable(() -> fetchBitmap(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }, e -> Logger.error("BindingAdapters::setImageUrl " + url + " " + e));
    }

    private static Bitmap fetchBitmap(String url) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            Bitmap bitmap = response.isSuccessful() && response.body() != null
                    ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            if (bitmap == null) {
                throw new IllegalStateException("no image: HTTP " + response.code());
            }
            return bitmap;
        }
    }

    /** The status block is dimmed while its data loads. */
    public static void setStatusLoading(ConstraintLayout view, boolean loading) {
        view.setAlpha(loading ? 0.5f : 1f);
    }

    /** The first child (the checking part) shows while loading, the second (the results) after. */
    public static void setTroubleshootingLoading(LinearLayout view, boolean loading) {
        view.getChildAt(0).setVisibility(loading ? View.VISIBLE : View.GONE);
        view.getChildAt(1).setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public static void setVisible(LinearLayout view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void bindInt(TextView view, int value) {
        view.setText(String.valueOf(value));
    }

    public static void bindDisplayText(TextView view, DisplayText text) {
        view.setText(text != null ? text.getText(view.getContext()) : "");
    }
}

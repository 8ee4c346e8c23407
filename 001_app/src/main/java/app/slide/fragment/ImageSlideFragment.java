/*
 * Shows a slide's image file. The image is decoded asynchronously when the view is created, at the
 * screen's pixel size. The same scale mapping is shared with the document slide. The slide is
 * marked selected only while resumed, and the load is disposed with the view.
 */
package app.slide.fragment;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.Logger;
import com.melrizo.player.view.main.VideoScaleType;
import com.melrizo.player.view.slide.data.SlideData;

import io.reactivex.disposables.Disposable;

/**
 * Shows the slide's image file, scaled as the slide's scale says.
 */
public class ImageSlideFragment extends BaseSlideFragment<SlideData> {
    private ImageView imageView;
    private Disposable loading;

    public static ImageSlideFragment newInstance(SlideData data, int position, int absPos) {
        ImageSlideFragment f = new ImageSlideFragment();
        f.setArguments(BaseSlideFragment.createArguments(data, position, absPos));
        return f;
    }

    /** The image scale type of a scale name, as VideoScaleType reads it. */
    static ImageView.ScaleType scaleType(String scale) {
        // Maps the shared video scale names onto image scale types. FILL stretches the image to
        // the view, ZOOM crops it to fill the view, INSIDE only shrinks it, and any other name
        // fits it centred.
        switch (VideoScaleType.fromName(scale)) {
            case FILL:
                return ImageView.ScaleType.FIT_XY;
            case ZOOM:
                return ImageView.ScaleType.CENTER_CROP;
            case INSIDE:
                return ImageView.ScaleType.CENTER_INSIDE;
            default:
                return ImageView.ScaleType.FIT_CENTER;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.slide_image;
    }

    @Override
    protected void initViews(View v) {
        imageView = v.findViewById(R.id.slideImage);
        imageView.setScaleType(scaleType(slideData.scale));
        // Passing the display size to the loader bounds the decode by the screen size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        loading = App.getInstance().contentLoader
                .loadImage(slideData.resource.file, metrics.widthPixels, metrics.heightPixels)
                .subscribe(bitmap -> imageView.setImageBitmap(bitmap),
                        e -> Logger.error("ImageSlideFragment::load failed " + e));
    }

    @Override
    public void onResume() {
        super.onResume();
        setSelected(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setSelected(false);
    }

    @Override
    public void onDestroyView() {
        // Disposing here means the load callback will not set a bitmap on a destroyed view.
        loading.dispose();
        super.onDestroyView();
    }
}

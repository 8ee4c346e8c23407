/*
 * Shows the slide's message text in the error layout, and marks the slide selected only while the
 * fragment is resumed.
 */
package app.slide.fragment;

import android.view.View;
import android.widget.TextView;

import com.melrizo.player.R;
import com.melrizo.player.view.slide.data.ErrorSlideData;

/**
 * Shows why an asset can't play.
 */
public class ErrorSlideFragment extends BaseSlideFragment<ErrorSlideData> {

    public static ErrorSlideFragment newInstance(ErrorSlideData data, int position, int absPos) {
        ErrorSlideFragment f = new ErrorSlideFragment();
        f.setArguments(BaseSlideFragment.createArguments(data, position, absPos));
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.slide_error;
    }

    @Override
    protected void initViews(View v) {
        ((TextView) v.findViewById(R.id.slideMessage)).setText(slideData.message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing here schedules an end, so the slide stays until its container moves on.
        setSelected(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setSelected(false);
    }
}

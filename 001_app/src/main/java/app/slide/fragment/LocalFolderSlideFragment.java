/*
 * Plays a folder's slides in sequence as child fragments inside its own container. It acts as the
 * SlideContainer for those children. A child's timer or a child's end report advances to the next
 * item. When the last item has shown, a folder with no duration of its own reports its end to its
 * own parent, while a timed folder wraps around to the first item.
 */
package app.slide.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.slideshow.SlideContainer;

import com.melrizo.player.R;
import com.melrizo.player.view.slide.data.LocalFolderData;
import com.melrizo.player.view.slide.data.SlideData;

/**
 * Shows the images and videos of a local folder one after another, each for its own duration
 * (a video without one until it ends). After the last item the folder starts again, or, when its
 * length is open, tells its container that it ended.
 */
public class LocalFolderSlideFragment extends BaseSlideFragment<LocalFolderData> implements SlideContainer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = this::showNext;
    /**
     * This is the index of the child shown now, and -1 before the first one. Children receive it
     * as their position.
     */
    private int current = -1;

    public static LocalFolderSlideFragment newInstance(LocalFolderData data, int position, int absPos) {
        LocalFolderSlideFragment f = new LocalFolderSlideFragment();
        f.setArguments(BaseSlideFragment.createArguments(data, position, absPos));
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.slide_container;
    }

    @Override
    protected void initViews(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume starts the sequence. Later resumes keep the current child.
        if (current < 0) {
            showNext();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the pending advance stops it from firing after the view is gone.
        handler.removeCallbacks(next);
        super.onDestroyView();
    }

    private void showNext() {
        // Clearing any pending advance first keeps at most one timer queued.
        handler.removeCallbacks(next);
        if (slideData.slides.isEmpty() || !isAdded()) {
            return;
        }
        // The folder ends only after at least one item has shown. For example, with 3 items and
        // current at 2, a duration of 0 reports the end here, while a positive duration moves
        // current to 0 below.
        if (current + 1 >= slideData.slides.size() && current >= 0 && slideData.getDisplayDuration() <= 0) {
            if (getParentFragment() instanceof SlideContainer) {
                ((SlideContainer) getParentFragment()).onSlideEnd(position);
            }
            return;
        }
        current = (current + 1) % slideData.slides.size();
        SlideData item = slideData.slides.get(current);
        Fragment fragment = SlideFragmentFactory.create(item, current, realPosition);
        // An item with no matching fragment is skipped on a later message. If no item gets a
        // fragment, this keeps reposting for as long as the loop runs.
        if (fragment == null) {
            handler.post(next);
            return;
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.slideContainer, fragment)
                .commitAllowingStateLoss();
        // Items without a positive duration wait for their child to call onSlideEnd.
        if (item.getDisplayDuration() > 0) {
            handler.postDelayed(next, item.getDisplayDuration());
        }
    }

    @Override
    public int getPosition() {
        return current;
    }

    @Override
    public void setSlideSelected(int position, boolean selected) {
        if (position == current) {
            setSelected(selected);
        }
    }

    @Override
    public void onSlideEnd(int position) {
        // End reports from a child that has already been replaced are ignored.
        if (position == current) {
            showNext();
        }
    }
}

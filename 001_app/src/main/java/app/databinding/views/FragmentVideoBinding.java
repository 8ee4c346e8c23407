/*
 * Finds the video fragment's container view in an inflated layout and exposes it. It has no
 * variables and no observed fields, so views are mapped only once, at construction.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * Binding of layout fragment_video (VideoViewFragment). No bound expressions: it only resolves
 * videoContainer.
 */
public class FragmentVideoBinding extends ViewOnlyBinding {

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // videoContainer takes slot 1. mapBindings is sized 2, so slot 0 exists but this class
        // never reads it.
        viewsWithIds.put(R.id.videoContainer, 1);
    }

    public final FrameLayout videoContainer;

    public FragmentVideoBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewsWithIds));
    }

    private FragmentVideoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so this binding registers no observables.
        super(bindingComponent, root, 0);
        this.videoContainer = (FrameLayout) bindings[1];
        setRootTag(root);
    }
}

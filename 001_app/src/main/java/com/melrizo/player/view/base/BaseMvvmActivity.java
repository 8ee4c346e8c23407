package com.melrizo.player.view.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * A screen over a view model. onCreate builds the screen's component (onCreateComponent) and
 * injects the screen from it (onInjectComponent; the component attaches the screen to its view
 * model), inflates getLayoutId() into binding and shows it, then forwards the lifecycle to the
 * view model (create, start, resume, pause, stop); create waits for the first onStart, so that the
 * subclass's onCreate has set up all that the model's first calls reach. releaseResources destroys
 * the model. The screen runs full screen: the system bars are hidden by hideSystemUi unless
 * immersiveSuspended is set.
 */
public abstract class BaseMvvmActivity extends AppCompatActivity implements Runnable {

    protected ViewDataBinding binding;
    protected boolean immersiveSuspended;
    private boolean viewModelCreated;

    protected abstract Object onCreateComponent();

    protected abstract void onInjectComponent(Object component);

    protected abstract int getLayoutId();

    protected abstract BaseViewModel getBaseViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInjectComponent(onCreateComponent());
        binding = DataBindingUtil.inflate(getLayoutInflater(), getLayoutId(), null, false);
        setContentView(binding.getRoot());
        binding.setLifecycleOwner(this);
    }

    @Override
    protected void onStart() {
        BaseViewModel viewModel = getBaseViewModel();
        // Before super.onStart, which runs the fragment changes that create makes.
        if (viewModel != null && !viewModelCreated) {
            viewModelCreated = true;
            viewModel.create();
        }
        super.onStart();
        if (viewModel != null) viewModel.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseViewModel viewModel = getBaseViewModel();
        if (viewModel != null) viewModel.resume();
    }

    @Override
    protected void onPause() {
        BaseViewModel viewModel = getBaseViewModel();
        if (viewModel != null) viewModel.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        BaseViewModel viewModel = getBaseViewModel();
        if (viewModel != null) viewModel.stop();
        super.onStop();
    }

    /** Hides the status and navigation bars; they come back for a moment on a swipe from the edge. */
    protected void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Destroys the view model (detaching this screen); called from the screen's onDestroy. */
    protected void releaseResources() {
        BaseViewModel viewModel = getBaseViewModel();
        if (viewModel != null) {
            viewModel.destroy();
        }
    }
}

package support;

import androidx.fragment.app.Fragment;

import com.melrizo.player.util.Logger;

/**
 * Notices from fragments of the main screen.
 */
public final class FragmentCallbacks {

    private FragmentCallbacks() {
    }

    /** A fragment's video shows its first frame: the screen is up. */
    public static void onVideoStarted(Fragment fragment) {
        Logger.error("FragmentCallbacks::onVideoStarted " + fragment.getClass().getSimpleName());
    }
}

package support;

import androidx.fragment.app.Fragment;

import com.melrizo.player.util.Logger;
import com.melrizo.player.view.main.MainActivity;

/**
 * Notices from fragments of the main screen.
 */
public final class FragmentCallbacks {

    private FragmentCallbacks() {
    }

    /** A fragment's video shows its first frame: the screen is up, and the background music makes way. */
    public static void onVideoStarted(Fragment fragment) {
        Logger.error("FragmentCallbacks::onVideoStarted " + fragment.getClass().getSimpleName());
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getActivity()).setVideoPlaying(true);
        }
    }
}

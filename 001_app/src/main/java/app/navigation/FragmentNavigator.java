package app.navigation;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * Fragment changes of the main screen that are safe around saved state. saveState records that a
 * fragment manager's state was saved; the record holds until the next replace, so after a restore
 * wasStateSaved tells that the shown fragment may be stale. A recreated screen's fragment manager
 * takes over the record of its destroyed predecessor when it reads it.
 */
public final class FragmentNavigator {
    private static WeakReference<FragmentManager> savedState;

    private FragmentNavigator() {
    }

    public static void replace(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        if (fm.isDestroyed()) {
            return;
        }
        // A replace after the state was saved would be lost on a restore: the record stays then.
        if (!fm.isStateSaved() && savedState != null && savedState.get() == fm) {
            savedState = null;
        }
        fm.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public static void removeDialog(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        } else if (fragment != null && !fm.isDestroyed()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static void saveState(FragmentManager fm) {
        savedState = new WeakReference<>(fm);
    }

    public static boolean wasStateSaved(FragmentManager fm) {
        FragmentManager saved = savedState == null ? null : savedState.get();
        if (savedState != null && (saved == null || saved.isDestroyed())) {
            savedState = new WeakReference<>(fm);
            return true;
        }
        return saved == fm;
    }
}

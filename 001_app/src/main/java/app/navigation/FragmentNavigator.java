package app.navigation;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fragment changes of the main screen that are safe around saved state. saveState records that a
 * fragment manager's state was saved; the record holds until the next replace, so after a restore
 * wasStateSaved tells that the shown fragment may be stale.
 */
public final class FragmentNavigator {
    private static final Map<FragmentManager, Boolean> savedStates = new WeakHashMap<>();

    private FragmentNavigator() {
    }

    public static void replace(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        if (fm.isDestroyed()) {
            return;
        }
        // A replace after the state was saved would be lost on a restore: the record stays then.
        if (!fm.isStateSaved()) {
            savedStates.remove(fm);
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
        savedStates.put(fm, Boolean.TRUE);
    }

    public static boolean wasStateSaved(FragmentManager fm) {
        return Boolean.TRUE.equals(savedStates.get(fm));
    }
}

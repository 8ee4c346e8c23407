package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.view.main.CountdownView;

import app.settings.AppSettings;

/**
 * Binding of layout status_bar (included in activity_main): the clock and date items, the
 * offline indicator and the countdown. The bar shows when the show-status-bar setting is on,
 * clock and date when the show-clock setting is; both are read on a full rebind. The offline
 * item shows while the view model's isOfflineVisible is set (offline, with the indicator enabled).
 */
public class StatusBarBinding extends ViewDataBinding {

    /** An item of the bar showing one text. */
    public static final class TextItem {
        public final LinearLayout root;
        public final TextView text;

        TextItem(LinearLayout root) {
            this.root = root;
            this.text = root.findViewById(R.id.text);
        }
    }

    /** The offline indicator: a label. */
    public static final class LabelItem {
        public final LinearLayout root;
        public final TextView label;

        LabelItem(LinearLayout root) {
            this.root = root;
            this.label = root.findViewById(R.id.label);
        }
    }

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.clockItem, 1);
        viewsWithIds.put(R.id.dateItem, 2);
        viewsWithIds.put(R.id.networkItem, 3);
        viewsWithIds.put(R.id.countdownView, 4);
    }

    public final TextItem clockItem;
    public final TextItem dateItem;
    public final LabelItem networkItem;
    public final CountdownView countdownView;

    private boolean offline;

    public StatusBarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewsWithIds));
    }

    private StatusBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        this.clockItem = new TextItem((LinearLayout) bindings[1]);
        this.dateItem = new TextItem((LinearLayout) bindings[2]);
        this.networkItem = new LabelItem((LinearLayout) bindings[3]);
        this.countdownView = (CountdownView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            AppSettings settings = App.getInstance().settings;
            getRoot().setVisibility(settings.isShowStatusBar() ? View.VISIBLE : View.GONE);
            int clock = settings.isShowClock() ? View.VISIBLE : View.GONE;
            clockItem.root.setVisibility(clock);
            dateItem.root.setVisibility(clock);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            networkItem.root.setVisibility(offline ? View.VISIBLE : View.GONE);
        }
    }

    // dirty flags: 0x1 offline, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Lists each storage directory with its used and available space, refreshed every five seconds,
 * and shows the device's external-storage flag and path. Between onStart and onStop it listens to
 * StorageMonitor and observes the device, and each storage-change callback restarts the polling.
 * Results reach the adapter and views on the main thread. onStop removes the listener and disposes
 * both subscriptions, so nothing touches the views while the dialog is stopped.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrizo.player.App;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.StorageStat;

import app.databinding.views.StorageDialogBinding;

import app.resource.AppIdResources;
import app.resource.ResIds;

import scheduling.SchedulerProvider;
import storage.StorageMonitor;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StorageDialog extends BaseDialog
        implements StorageMonitor.StorageListener {

    /**
     * Both dependencies are taken from the App singleton at construction.
     */
    private final SchedulerProvider schedulers;
    private final StorageMonitor storageMonitor;

    /**
     * Created in setupList during onCreate, which runs before onStart starts delivering lists to
     * it.
     */
    private StorageAdapter adapter;
    /**
     * Non-null only while polling is active; stopRefresh nulls it.
     */
    private Disposable refreshSubscription;
    /**
     * Set by subscribeDevice in onStart; disposed and nulled in onStop.
     */
    private Disposable deviceSubscription;

    public StorageDialog(Context context) {
        super(context);
        schedulers = App.getInstance().schedulers;
        storageMonitor = App.getInstance().storageMonitor;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_storage;
    }

    @Override
    public void onStorageChanged(boolean changed) {
        // The changed flag is not read: any callback restarts polling, and the restart emits
        // immediately.
        startRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 80% of the screen in each dimension; for example, 1920x1080 gives 1536x864.
        getWindow().setLayout(
                (int) (LaunchHelper.getScreenWidth() * 0.8),
                (int) (LaunchHelper.getScreenHeight() * 0.8));

        String fontPath = App.getInstance().settings.getFontPath();
        TextBinder.bind(((StorageDialogBinding) binding).titleText, fontPath);
        setupList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here pairs with the removal in onStop, which undoes all three steps.
        storageMonitor.addListener(this);
        subscribeDevice();
        startRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        storageMonitor.removeListener(this);
        if (deviceSubscription != null) {
            deviceSubscription.dispose();
            deviceSubscription = null;
        }
        stopRefresh();
    }

    private void setupList() {
        adapter = new StorageAdapter();
        ((StorageDialogBinding) binding).storageList.setAdapter(adapter);
        ((StorageDialogBinding) binding).closeButton.setOnClickListener(this::onCloseClick);
        ((StorageDialogBinding) binding).closeButton.requestFocus();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Any earlier subscription gets dispose() before the field is replaced, so one field never stands
     * for two subscriptions.
     */
    private void subscribeDevice() {
        if (deviceSubscription != null) {
            deviceSubscription.dispose();
        }
        // Delivered on the main thread because updateExternalStorage writes to views.
        deviceSubscription = App.getInstance().deviceManager.observeDevice()
                .observeOn(schedulers.mainThread())
                .subscribe(this::updateExternalStorage);
    }

    private void updateExternalStorage(Device device) {
        ((StorageDialogBinding) binding).externalStorageSwitch.setChecked(device.externalStorage);
        // The path row shows only when the flag is on and the path is non-empty. A hidden row
        // keeps its last text.
        boolean show = device.externalStorage
                && !TextUtils.isEmpty(device.feature.externalStoragePath);
        ((StorageDialogBinding) binding).externalPathLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            ((StorageDialogBinding) binding).externalPathText.setText(device.feature.externalStoragePath);
        }
    }

    /**
     * Reached from onStart and from every onStorageChanged callback, so it can run while a refresh
     * is already active; the old subscription gets dispose() first.
     */
    private void startRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }
        // interval(0, 5, SECONDS) emits at once and then every five seconds. Each tick builds a
        // new list through loadStorages, and the list is delivered on the main thread for the
        // adapter.
        refreshSubscription = Observable.interval(0, 5, TimeUnit.SECONDS)
                .flatMapSingle(this::loadStorages)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::showStorages);
    }

    /**
     * The tick value is unused; every tick rescans from scratch.
     */
    private SingleSource<List> loadStorages(Long tick) {
        return storageObservable();
    }

    private void stopRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
            refreshSubscription = null;
        }
    }

    private Single<List> storageObservable() {
        // fromCallable defers the directory scan until subscription, so each tick gets fresh
        // sizes.
        return Single.fromCallable(this::buildStorageItems);
    }

    private void showStorages(List items) {
        adapter.setItems(items);
    }

    private List buildStorageItems() {
        List items = new ArrayList<>();
        List storages = storageMonitor.getStorageDirs();
        int size = storages.size();
        for (int i = 0; i < size; i++) {
            File file = (File) storages.get(i);
            // Every directory except the last is labelled external, and the last one internal.
            // With three directories, indices 0 and 1 are external and 2 is internal; a single
            // directory is internal.
            boolean external = i < size - 1;
            String path = FileUtils.formatPath(file.getAbsolutePath());
            StorageStat stat = FileUtils.getStorageStat(file);
            // A null stat shows zero used and zero available instead of dropping the entry.
            long used = stat != null ? stat.used : 0;
            long available = stat != null ? stat.available : 0;
            items.add(new StorageItem(external, path, used, available));
        }
        return items;
    }

    /**
     * An immutable snapshot of one directory, built off the adapter and read by getView.
     */
    private static class StorageItem {
        final boolean external;
        final String path;
        final long used;
        final long available;

        private StorageItem(boolean external, String path, long used, long available) {
            this.external = external;
            this.path = path;
            this.used = used;
            this.available = available;
        }
    }

    private class StorageAdapter extends BaseAdapter {

        /**
         * Owned by the adapter; setItems copies the entries in, so later changes to the caller's
         * list do not reach it.
         */
        private final List items = new ArrayList<>();

        void setItems(List items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public StorageItem getItem(int i) {
            return (StorageItem) items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since items carry no other key.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused. Every field below is rewritten, so no text survives from
            // the row's previous item.
            if (view == null) {
                view = getLayoutInflater().inflate(AppIdResources.item_storage, viewGroup, false);
            }

            StorageItem item = getItem(i);
            ((TextView) view.findViewById(ResIds.storage_type))
                    .setText(item.external ? "External" : "Internal");

            ((TextView) view.findViewById(ResIds.storage_path))
                    .setText(item.path == null ? "" : item.path);

            // Raw byte counts are turned into display text by formatSize.
            String used = FileUtils.formatSize(item.used);
            ((TextView) view.findViewById(ResIds.storage_used))
                    .setText(used);

            String available = FileUtils.formatSize(item.available);
            ((TextView) view.findViewById(ResIds.storage_available))
                    .setText(available);
            return view;
        }
    }
}

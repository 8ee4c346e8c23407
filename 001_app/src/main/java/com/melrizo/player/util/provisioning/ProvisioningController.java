package com.melrizo.player.util.provisioning;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.settings.AppSettings;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import repository.DeviceStore;
import scheduling.SchedulerProvider;

/**
 * Applies the provisioning file an installer leaves in the root of the external storage, next to
 * the auto-pair code: provisioning.json, {"deviceName": "...", "orientation": "..."}. A value that
 * differs from the device's current one is applied (the orientation also to the server once the
 * device is paired) and the listener is told that the content must be redrawn. The file is read
 * when provisioning starts for a device and again on refresh (storage changed).
 */
public class ProvisioningController {
    static final String PROVISIONING_FILE = "provisioning.json";

    public interface Listener {
        void onContentChanged();
    }

    private final Context context;
    private final SchedulerProvider schedulers;
    private final AppSettings settings;
    private final DeviceStore deviceStore;
    private final RequestProxy requestProxy;
    private final Listener listener;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private String id;
    private boolean paired;

    public ProvisioningController(Context context, SchedulerProvider schedulers, AppSettings settings,
            DeviceStore deviceStore, RequestProxy requestProxy, Listener listener) {
        this.context = context;
        this.schedulers = schedulers;
        this.settings = settings;
        this.deviceStore = deviceStore;
        this.requestProxy = requestProxy;
        this.listener = listener;
    }

    public void start(String id, boolean paired) {
        boolean changed = !TextUtils.equals(this.id, id) || this.paired != paired;
        this.id = id;
        this.paired = paired;
        if (changed) {
            refresh();
        }
    }

    public void refresh() {
        if (id == null) {
            return;
        }
        disposables.add(Single.fromCallable(this::readFile)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::apply, e -> Logger.error("ProvisioningController::refresh " + e)));
    }

    public void stop() {
        disposables.clear();
        id = null;
    }

    /**
     * An empty object when there is no file.
     */
    private JsonObject readFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), PROVISIONING_FILE);
        if (!file.isFile()) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void apply(JsonObject provisioning) {
        boolean changed = false;
        String name = provisioning.has("deviceName") ? provisioning.get("deviceName").getAsString() : null;
        if (!TextUtils.isEmpty(name) && !name.equals(settings.getDeviceName())) {
            settings.setDeviceName(name);
            changed = true;
        }
        String orientation = provisioning.has("orientation") ? provisioning.get("orientation").getAsString() : null;
        if (!TextUtils.isEmpty(orientation) && !orientation.equalsIgnoreCase(deviceStore.getOrientation())) {
            deviceStore.setOrientation(orientation);
            if (paired) {
                disposables.add(requestProxy.updateOrientation(id, orientation)
                        .subscribeOn(schedulers.io())
                        .subscribe(r -> { }, e -> Logger.error("ProvisioningController::orientation " + e)));
            }
            changed = true;
        }
        if (changed) {
            listener.onContentChanged();
        }
    }
}

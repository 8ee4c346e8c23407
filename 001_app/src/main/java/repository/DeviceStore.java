package repository;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.AppSettings;

import com.google.gson.Gson;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRequest;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * What the app keeps of its device between runs: the registration, the device as last fetched,
 * the server config, the auto-update schedule and the background-music asset, each as Gson JSON in
 * its own preferences file. Orientation and the dialog font live in the settings. clearData()
 * forgets all of the device data; the device UUID (DeviceIdStore) and the settings stay.
 */
public class DeviceStore {
    private static final String PREFS_NAME = "device_store";
    private static final String KEY_DEVICE_REQUEST = "device_request";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_DEVICE_CONFIG = "device_config";
    private static final String KEY_AUTO_UPDATE = "auto_update";
    private static final String KEY_BACKGROUND_MUSIC = "background_music_asset";

    private final SharedPreferences prefs;
    private final AppSettings settings;
    private final Gson gson = new Gson();
    private final Subject<Device> savedDevices = PublishSubject.<Device>create().toSerialized();

    public DeviceStore(Context context, AppSettings settings) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.settings = settings;
    }

    private <T> T read(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    private void write(String key, Object value) {
        prefs.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    /** Null until the device has registered. */
    public DeviceRequest getDeviceRequest() {
        return read(KEY_DEVICE_REQUEST, DeviceRequest.class);
    }

    public void saveDeviceRequest(DeviceRequest request) {
        write(KEY_DEVICE_REQUEST, request);
    }

    /** Null until a device has been saved. */
    public Device getDevice() {
        return read(KEY_DEVICE, Device.class);
    }

    /**
     * Stores the device when subscribed (written at once, as for clearData), then hands it to the
     * observers of observeDevice() and emits it.
     */
    public Single<Device> saveDevice(Device device) {
        return Single.fromCallable(() -> {
            prefs.edit().putString(KEY_DEVICE, gson.toJson(device)).commit();
            savedDevices.onNext(device);
            return device;
        });
    }

    /** The stored device first (when there is one), then every device saved from then on. */
    public Observable<Device> observeDevice() {
        return savedDevices.startWith(Observable.defer(() -> {
            Device device = getDevice();
            return device == null ? Observable.<Device>empty() : Observable.just(device);
        }));
    }

    /** Never null: an empty config (no _id) when none was saved. */
    public DeviceConfig getDeviceConfig() {
        DeviceConfig config = read(KEY_DEVICE_CONFIG, DeviceConfig.class);
        return config != null ? config : new DeviceConfig();
    }

    public void saveDeviceConfig(DeviceConfig config) {
        write(KEY_DEVICE_CONFIG, config);
    }

    /** The daily default until a schedule is set. */
    public AutoUpdate getAutoUpdate() {
        AutoUpdate autoUpdate = read(KEY_AUTO_UPDATE, AutoUpdate.class);
        return autoUpdate != null ? autoUpdate : AutoUpdate.autoUpdateDefault();
    }

    public void setAutoUpdate(AutoUpdate autoUpdate) {
        write(KEY_AUTO_UPDATE, autoUpdate);
    }

    /** Null until an asset has been fetched. */
    public BackgroundMusicAsset getBackgroundMusicAsset() {
        return read(KEY_BACKGROUND_MUSIC, BackgroundMusicAsset.class);
    }

    public void setBackgroundMusicAsset(BackgroundMusicAsset asset) {
        write(KEY_BACKGROUND_MUSIC, asset);
    }

    /** The screen rotation setting; never null. */
    public String getOrientation() {
        return settings.getRotation();
    }

    public void setOrientation(String orientation) {
        settings.setRotation(orientation);
    }

    public String getFontPath() {
        return settings.getFontPath();
    }

    /** Forgets the device data when subscribed (written at once, so a restart right after sees it). */
    public Completable clearData() {
        return Completable.fromAction(() -> prefs.edit().clear().commit());
    }
}

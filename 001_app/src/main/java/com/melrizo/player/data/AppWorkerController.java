package com.melrizo.player.data;

import androidx.databinding.ObservableBoolean;

import com.google.gson.JsonObject;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRest;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.settings.AppSettings;
import command.CommandCallback;
import command.CommandHandler;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import overlay.ScreenController;
import repository.DeviceStore;
import scheduling.SchedulerProvider;
import server.ServerInfo;
import server.ServerInfoStore;

/**
 * The main screen's polling of the server while a device is registered, between start and stop:
 * <ul>
 * <li>every primary interval, the device record, which is saved to the store (its observers,
 * the main screen among them, then see the update; an unpaired device thus sees its pairing);</li>
 * <li>every secondary interval, the remote commands waiting for the device, run on the main
 * thread, each answered to the server;</li>
 * <li>every config interval, the app config, which is saved to the store.</li>
 * </ul>
 * Intervals are in seconds; one of 0 or less takes the default. A poll that fails is logged and
 * the next one is tried.
 */
public class AppWorkerController {
    static final int DEFAULT_PRIMARY = 60;
    static final int DEFAULT_SECONDARY = 15;
    static final int DEFAULT_CONFIG = 3600;

    public interface Listener {
        /** False when the refresh can't run now (the callback has then been answered). */
        boolean onRefreshCommand(CommandCallback callback);

        void onComCommand(ComConnection connection, List commands, CommandCallback callback);

        String getTextMessage();

        void onNotice(String message, boolean show);

        void onDeviceUpdated();
    }

    public static class Params {
        public final String uuid;
        public final boolean intervalEnabled;
        public final int primaryInterval;
        public final int configInterval;
        public final int secondaryInterval;
        public final ObservableBoolean isPairingVisible;

        public Params(String uuid, boolean intervalEnabled, int primaryInterval, int configInterval,
                int secondaryInterval, ObservableBoolean isPairingVisible) {
            this.uuid = uuid;
            this.intervalEnabled = intervalEnabled;
            this.primaryInterval = primaryInterval;
            this.configInterval = configInterval;
            this.secondaryInterval = secondaryInterval;
            this.isPairingVisible = isPairingVisible;
        }

        boolean sameAs(Params other) {
            return other != null && uuid.equals(other.uuid) && intervalEnabled == other.intervalEnabled
                    && primaryInterval == other.primaryInterval && configInterval == other.configInterval
                    && secondaryInterval == other.secondaryInterval;
        }
    }

    private final String sessionId;
    private final CommandHandler commandHandler;
    private final RequestProxy requestProxy;
    private final DeviceStore deviceStore;
    private final SchedulerProvider schedulers;
    private final ScreenController screenController;
    private final ServerInfoStore serverInfoStore;
    private final AppSettings settings;
    private final Listener listener;
    private CompositeDisposable work;
    private boolean started;
    private Params params;
    private DeviceConfig config;

    public AppWorkerController(String sessionId, CommandHandler commandHandler, RequestProxy requestProxy,
            DeviceStore deviceStore, SchedulerProvider schedulers, ScreenController screenController,
            ServerInfoStore serverInfoStore, AppSettings settings, Listener listener) {
        this.sessionId = sessionId;
        this.commandHandler = commandHandler;
        this.requestProxy = requestProxy;
        this.deviceStore = deviceStore;
        this.schedulers = schedulers;
        this.screenController = screenController;
        this.serverInfoStore = serverInfoStore;
        this.settings = settings;
        this.listener = listener;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        cancel();
    }

    public void cancel() {
        if (work != null) {
            work.dispose();
            work = null;
        }
    }

    /**
     * Starts polling afresh for params; nothing runs while stopped.
     */
    public void run(Params params) {
        if (!started) {
            return;
        }
        cancel();
        this.params = params;
        Logger.debug("AppWorkerController::run " + sessionId + " " + params.uuid);
        work = new CompositeDisposable();
        work.add(every(params.primaryInterval, DEFAULT_PRIMARY)
                .flatMapMaybe(t -> fetchDevice(params.uuid))
                .subscribe());
        work.add(every(params.secondaryInterval, DEFAULT_SECONDARY)
                .flatMapMaybe(t -> requestProxy.fetchCommands(params.uuid).toMaybe().onErrorComplete())
                .observeOn(schedulers.mainThread())
                .subscribe(commands -> runCommands(params.uuid, commands)));
        work.add(every(params.configInterval, DEFAULT_CONFIG)
                .skip(1)
                .flatMapMaybe(t -> requestProxy.getDeviceConfigs().toMaybe().onErrorComplete())
                .filter(list -> !list.isEmpty() && list.get(0) != null)
                .subscribe(list -> {
                    deviceStore.saveDeviceConfig(list.get(0));
                    setConfig(list.get(0));
                }));
    }

    /**
     * Polls again when the polling was cancelled or params changed; a running poll is kept.
     */
    public void recover(Params params) {
        if (!started) {
            return;
        }
        if (work == null || work.isDisposed() || !params.sameAs(this.params)) {
            run(params);
        }
    }

    public void setConfig(DeviceConfig config) {
        this.config = config;
    }

    public String getWorkerState() {
        if (work != null && !work.isDisposed()) {
            return "running";
        }
        return started ? "idle" : "stopped";
    }

    public String getWorkerInfo() {
        Params p = params;
        DeviceConfig c = config;
        return "uuid=" + (p != null ? p.uuid : null)
                + " intervals=" + (p != null ? p.primaryInterval + "/" + p.secondaryInterval + "/" + p.configInterval : null)
                + " paired=" + (p != null && p.isPairingVisible.get())
                + " config=" + (c != null ? c.getId() : null);
    }

    private Observable<Long> every(int seconds, int defaultSeconds) {
        int period = seconds > 0 ? seconds : defaultSeconds;
        return Observable.interval(0, period, TimeUnit.SECONDS, schedulers.computationScheduler());
    }

    private Maybe<Object> fetchDevice(String uuid) {
        return requestProxy.fetchDevice(uuid)
                .subscribeOn(schedulers.io())
                .map(DeviceRest::convertToDevice)
                .flatMap(deviceStore::saveDevice)
                .<Object>map(device -> device)
                .toMaybe()
                .doOnError(e -> Logger.error("AppWorkerController::fetchDevice " + e))
                .onErrorComplete();
    }

    private void runCommands(String uuid, List<JsonObject> commands) {
        for (JsonObject command : commands) {
            String id = command.has("id") ? command.get("id").getAsString() : "";
            CommandCallback callback = result -> answer(uuid, id, result);
            if (!commandHandler.handle(command, listener, callback)) {
                runOwnCommand(uuid, command, callback);
            }
        }
    }

    /**
     * The commands the worker runs itself: "update" (the record changed: fetch it now), "server"
     * (new server info), "name" (the device's display name: stored, then shown), "screen" (report the screen now).
     */
    private void runOwnCommand(String uuid, JsonObject command, CommandCallback callback) {
        String type = command.has("type") ? command.get("type").getAsString() : "";
        switch (type) {
            case "update":
                work.add(fetchDevice(uuid).observeOn(schedulers.mainThread())
                        .subscribe(d -> {
                            listener.onDeviceUpdated();
                            callback.onResult(CommandExecution.RESPONSE_OK);
                        }, e -> callback.onResult(CommandExecution.RESPONSE_ERROR),
                                () -> callback.onResult(CommandExecution.RESPONSE_ERROR)));
                break;
            case "server": {
                ServerInfo info = new ServerInfo();
                info.screenShareUrl = command.has("screenShareUrl") ? command.get("screenShareUrl").getAsString() : null;
                serverInfoStore.setServerInfo(info);
                callback.onResult(CommandExecution.RESPONSE_OK);
                break;
            }
            case "name": {
                String name = command.get("name").getAsString();
                settings.setDeviceName(name);
                commandHandler.onDeviceNameChanged(name);
                callback.onResult(CommandExecution.RESPONSE_OK);
                break;
            }
            case "screen":
                work.add(requestProxy.updateScreenInfo(uuid, screenController.getScreenInfo())
                        .subscribeOn(schedulers.io())
                        .subscribe(r -> callback.onResult(CommandExecution.RESPONSE_OK),
                                e -> callback.onResult(CommandExecution.RESPONSE_ERROR)));
                break;
            default:
                callback.onResult(CommandExecution.RESPONSE_ERROR);
        }
    }

    /**
     * The answer is not tied to the polling, so a command that cancels the polling (a refresh)
     * still gets its answer to the server.
     */
    private void answer(String uuid, String id, String result) {
        requestProxy.sendCommandResult(uuid, id, result)
                .subscribeOn(schedulers.io())
                .subscribe(() -> { }, e -> Logger.error("AppWorkerController::answer " + e));
    }
}

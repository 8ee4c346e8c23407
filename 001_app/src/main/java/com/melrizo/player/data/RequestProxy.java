package com.melrizo.player.data;

import com.google.gson.JsonObject;
import com.melrizo.player.data.remote.ApiService;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.data.remote.RetrofitException;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.ScreenInfo;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.io.File;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.HttpException;

/**
 * The app's calls on the content-management server. Errors arrive as RetrofitException, except a
 * refused registration (UuidCollisionExhaustedException).
 */
public class RequestProxy {

    private final ApiService api;

    public RequestProxy(RestDataDomain domain) {
        this.api = domain.getApiService();
    }

    /** Binds the UUID to the record provisioned with the code; no such record: 404 (NoSuchElementException cause). */
    public Single<DeviceRest> autoPair(AutoPairData data) {
        return api.autoPair(data);
    }

    /** Registers the UUID (or returns its record); an unpaired record carries the pairing code. */
    public Single<DeviceRest> registerDevice(String uuid, boolean featureEnabled) {
        JsonObject body = new JsonObject();
        body.addProperty("cpuid", uuid);
        body.addProperty("featureEnabled", featureEnabled);
        return api.registerDevice(body).onErrorResumeNext(e -> Single.error(isConflict(e) ? new UuidCollisionExhaustedException(uuid) : e));
    }

    public Single<DeviceRest> fetchDevice(String uuid) {
        return api.fetchDevice(uuid);
    }

    public Single<List<DeviceConfig>> getDeviceConfigs() {
        return api.getDeviceConfigs();
    }

    /** Only the non-null flags are sent; the server keeps the others. */
    public Single<DeviceRest> updateFeature(String uuid, UpdateDeviceFeature feature) {
        return api.updateFeature(uuid, feature);
    }

    public Single<DeviceRest> updateOrientation(String uuid, String orientation) {
        JsonObject body = new JsonObject();
        body.addProperty("orientation", orientation);
        return api.updateOrientation(uuid, body);
    }

    public Single<DeviceRest> updateScreenInfo(String uuid, ScreenInfo screenInfo) {
        return api.updateScreenInfo(uuid, screenInfo);
    }

    public Single<DeviceRest> updateScreenSize(String uuid, int width, int height) {
        JsonObject body = new JsonObject();
        body.addProperty("width", width);
        body.addProperty("height", height);
        return api.updateScreenSize(uuid, body);
    }

    public Single<EsperDeviceRes> updateEsperInfo(String uuid, EsperInfo info) {
        return api.updateEsperInfo(uuid, info);
    }

    public Completable sendDeviceState(String uuid, int state) {
        JsonObject body = new JsonObject();
        body.addProperty("state", state);
        return api.sendDeviceState(uuid, body);
    }

    /** Uploads a log file as plain text under its file name, to the device's signed upload URL under devices/. */
    public Completable uploadLogs(String uuid, File logFile) {
        return api.uploadLogs(SignatureUtil.uploadUrl(uuid, "devices/"), logFile.getName(), RequestBody.create(logFile, MediaType.get("text/plain; charset=utf-8")));
    }

    /** Uploads one beacon report (a JSON object, as BeaconPayloadBuilder builds it). */
    public Completable uploadBeaconReport(String uuid, Map<String, Object> payload) {
        return api.uploadBeaconReport(uuid, payload);
    }

    /** The remote commands waiting for the device ({"id", "type", ...}); each is handed out once. */
    public Single<List<JsonObject>> fetchCommands(String uuid) {
        return api.fetchCommands(uuid);
    }

    /** The answer to a remote command: CommandExecution.RESPONSE_OK, RESPONSE_ERROR or a text. */
    public Completable sendCommandResult(String uuid, String commandId, String result) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        return api.sendCommandResult(uuid, commandId, body);
    }

    /** Sets the device's own polling intervals (seconds), which it then uses instead of the config's. */
    public Single<DeviceRest> updateIntervals(String uuid, int primaryInterval, int secondaryInterval) {
        JsonObject body = new JsonObject();
        body.addProperty("primaryInterval", primaryInterval);
        body.addProperty("secondaryInterval", secondaryInterval);
        return api.updateIntervals(uuid, body);
    }

    public Single<DeviceRest> updateDeviceName(String uuid, String name) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceName", name);
        return api.updateDeviceName(uuid, body);
    }

    private static boolean isConflict(Throwable e) {
        return e instanceof RetrofitException && e.getCause() instanceof HttpException
                && ((HttpException) e.getCause()).code() == 409;
    }
}

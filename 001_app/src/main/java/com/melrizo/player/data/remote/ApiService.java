package com.melrizo.player.data.remote;

import com.google.gson.JsonObject;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.ScreenInfo;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The content-management server's REST calls, relative to the server URL. Devices are addressed
 * by their UUID (the record's cpuid).
 */
public interface ApiService {

    /** Body: {"cpuid": uuid, "featureEnabled": bool}. */
    @POST("devices")
    Single<DeviceRest> registerDevice(@Body JsonObject body);

    @POST("devices/auto-pair")
    Single<DeviceRest> autoPair(@Body AutoPairData data);

    @GET("devices/{uuid}")
    Single<DeviceRest> fetchDevice(@Path("uuid") String uuid);

    @PUT("devices/{uuid}/feature")
    Single<DeviceRest> updateFeature(@Path("uuid") String uuid, @Body UpdateDeviceFeature feature);

    /** Body: {"orientation": "..."}. */
    @PUT("devices/{uuid}/orientation")
    Single<DeviceRest> updateOrientation(@Path("uuid") String uuid, @Body JsonObject body);

    @PUT("devices/{uuid}/screen-info")
    Single<DeviceRest> updateScreenInfo(@Path("uuid") String uuid, @Body ScreenInfo screenInfo);

    /** Body: {"width": w, "height": h}. */
    @PUT("devices/{uuid}/screen-size")
    Single<DeviceRest> updateScreenSize(@Path("uuid") String uuid, @Body JsonObject body);

    @PUT("devices/{uuid}/esper")
    Single<EsperDeviceRes> updateEsperInfo(@Path("uuid") String uuid, @Body EsperInfo info);

    /** Body: {"state": n}. */
    @POST("devices/{uuid}/state")
    Completable sendDeviceState(@Path("uuid") String uuid, @Body JsonObject body);

    /** url: the device's signed upload URL (SignatureUtil.uploadUrl). */
    @POST
    Completable uploadLogs(@Url String url, @Query("name") String name, @Body RequestBody file);

    @POST("devices/{uuid}/beacon-reports")
    Completable uploadBeaconReport(@Path("uuid") String uuid, @Body Map<String, Object> payload);

    @GET("device-configs")
    Single<List<DeviceConfig>> getDeviceConfigs();

    /** The remote commands waiting for the device, each {"id", "type", ...}. */
    @GET("devices/{uuid}/commands")
    Single<List<JsonObject>> fetchCommands(@Path("uuid") String uuid);

    /** Body: {"result": "..."}. */
    @POST("devices/{uuid}/commands/{id}/result")
    Completable sendCommandResult(@Path("uuid") String uuid, @Path("id") String commandId, @Body JsonObject body);

    /** Body: {"primaryInterval": s, "secondaryInterval": s}. */
    @PUT("devices/{uuid}/intervals")
    Single<DeviceRest> updateIntervals(@Path("uuid") String uuid, @Body JsonObject body);

    /** Body: {"deviceName": "..."}. */
    @PUT("devices/{uuid}/name")
    Single<DeviceRest> updateDeviceName(@Path("uuid") String uuid, @Body JsonObject body);
}

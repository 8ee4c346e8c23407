/*
 * Exposes the music service's Retrofit interface through static methods. setDomain builds a
 * Service and stores it in a volatile field, and each wrapper reads that field, wrapping prebuilt
 * JSON strings in request bodies where needed. If setDomain has not run, a wrapper throws
 * IllegalStateException at the call, before any Single exists. The returned Singles are Retrofit's
 * cold ones, so no request is sent until someone subscribes.
 */
package app.bgmusic.overlay;

import com.google.gson.JsonObject;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.FeatureRest;
import com.melrizo.player.vo.OptiSoundQueueResponse;
import com.melrizo.player.vo.OptiSoundV2Playlist;

import java.util.List;

import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The background-music service's calls, on the server URL of the RestDataDomain built last. The
 * queue and flash bodies are JSON built by the caller.
 */
public final class OptiSoundApi {

    public interface Service {
        /**
         * popQueue alone takes a JsonObject, which goes through the domain's converter. The queue,
         * flash and analytics calls take a RequestBody, which Retrofit sends as is.
         */
        @POST("music/queue/{uuid}/pop")
        Single<ResponseBody> popQueue(@Path("uuid") String uuid, @Body JsonObject body);

        @POST("music/queue/{uuid}")
        Single<ResponseBody> queueAssets(@Path("uuid") String uuid, @Body RequestBody body);

        @POST("music/flash/{uuid}")
        Single<ResponseBody> flashAssets(@Path("uuid") String uuid, @Body RequestBody body);

        @GET("music/queue/{uuid}")
        Single<OptiSoundQueueResponse> getQueue(@Path("uuid") String uuid);

        @GET("music/playlists/{assetId}")
        Single<List<OptiSoundV2Playlist>> getPlaylists(@Path("assetId") String assetId);

        @GET("music/campaigns/{campaignId}")
        Single<FeatureRest.Campaign> getCampaign(@Path("campaignId") String campaignId);

        @GET("music/schedules/{scheduleId}/items")
        Single<List<FeatureRest.ScheduleItemEmbed>> getScheduleItems(@Path("scheduleId") String scheduleId);

        @GET("music/assets/{assetId}")
        Single<BackgroundMusicAsset> getBackgroundMusicAsset(@Path("assetId") String assetId);

        @POST("music/analytics/{uuid}")
        Single<ResponseBody> postAnalytics(@Path("uuid") String uuid, @Body RequestBody body);
    }

    /**
     * RequestBody.create encodes the caller's string with the charset named here, UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Volatile, so a service set on one thread is seen by calls on any other. A later setDomain
     * affects only Singles created after it; those already built keep the old service.
     */
    private static volatile Service service;

    private OptiSoundApi() {}

    /**
     * Replaces any earlier service, with no check that domain is non-null.
     */
    public static void setDomain(RestDataDomain domain) {
        service = domain.create(Service.class);
    }

    private static Service service() {
        // Reads the field once, so the null check and the return use the same instance even if
        // setDomain runs in between.
        Service current = service;
        if (current == null) {
            throw new IllegalStateException("No RestDataDomain built yet");
        }
        return current;
    }

    /** Removes the queue item (assetId, queuedAt) on the server. */
    public static Single<ResponseBody> popQueue(String uuid, String assetId, String queuedAt) {
        // Gson's addProperty stores a null assetId or queuedAt as JSON null rather than leaving
        // the key out.
        JsonObject body = new JsonObject();
        body.addProperty("assetId", assetId);
        body.addProperty("queuedAt", queuedAt);
        return service().popQueue(uuid, body);
    }

    /** jsonBody: {"assets":[...],"priority":bool}. */
    public static Single<ResponseBody> queueAssets(String uuid, String jsonBody) {
        // The string is not parsed here, so malformed JSON only fails at the server.
        return service().queueAssets(uuid, RequestBody.create(jsonBody, JSON));
    }

    /** jsonBody: {"assets":[...],"skipEmission":bool}. */
    public static Single<ResponseBody> flashAssets(String uuid, String jsonBody) {
        return service().flashAssets(uuid, RequestBody.create(jsonBody, JSON));
    }

    public static Single<OptiSoundQueueResponse> getQueue(String uuid) {
        return service().getQueue(uuid);
    }

    public static Single<List<OptiSoundV2Playlist>> getPlaylists(String assetId) {
        return service().getPlaylists(assetId);
    }

    public static Single<FeatureRest.Campaign> getCampaign(String campaignId) {
        return service().getCampaign(campaignId);
    }

    public static Single<List<FeatureRest.ScheduleItemEmbed>> getScheduleItems(String scheduleId) {
        return service().getScheduleItems(scheduleId);
    }

    public static Single<BackgroundMusicAsset> getBackgroundMusicAsset(String assetId) {
        return service().getBackgroundMusicAsset(assetId);
    }

    /** jsonBody: {"events":[...]} (play reports of the bed). */
    public static Single<ResponseBody> postAnalytics(String uuid, String jsonBody) {
        return service().postAnalytics(uuid, RequestBody.create(jsonBody, JSON));
    }
}

package optisound;

import android.content.Context;
import android.util.Log;

import app.bgmusic.overlay.BgMusicDevice;
import app.bgmusic.overlay.OptiSoundApi;
import app.bgmusic.overlay.Playlist;

import com.melrizo.player.App;
import com.melrizo.player.util.TimeFormatter;
import com.melrizo.player.vo.DeviceRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.disposables.Disposable;
import scheduling.SchedulerProvider;

/**
 * Reports what the bed plays to the music service: a "play" event per track started and a
 * "pause" event when an overlay or video interrupts it, with the station and playlist. Events are
 * sent as they come; those that could not be sent wait for the next flush (e.g. on reconnect).
 */
public class OptiSoundAnalyticsService {
    private final SchedulerProvider schedulers = App.getInstance().schedulers;
    private final List<JSONObject> pending = new ArrayList<>();
    private BgMusicDevice device;
    private String playlistName;
    private Disposable sending;

    public OptiSoundAnalyticsService(Context context, BgMusicDevice device) {
        this.device = device;
    }

    public void updateDevice(BgMusicDevice device) {
        this.device = device;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void onTrackStarted(Playlist.Item item) {
        add("play", item);
        flush();
    }

    public void onPaused(Playlist.Item item) {
        add("pause", item);
    }

    private void add(String type, Playlist.Item item) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("time", TimeFormatter.formatUtc(new Date()));
            event.put("trackAssetId", item.trackAssetId);
            event.put("title", item.title);
            event.put("artist", item.artist);
            event.put("album", item.album);
            event.put("source", item.source);
            event.put("massiveMusicTrackId", item.massiveMusicTrackId);
            event.put("massiveMusicReleaseId", item.massiveMusicReleaseId);
            event.put("playlistName", playlistName);
            event.put("stationId", device.stationId);
            event.put("stationName", device.stationName);
            event.put("accountId", device.accountId);
            event.put("massiveMusicUserId", device.massiveMusicUserId);
            event.put("timezone", device.timezone);
            pending.add(event);
        } catch (JSONException e) {
            Log.w("OptiSoundAnalytics", "event not recorded: " + e);
        }
    }

    /** Sends the waiting events, unless a send is under way or there is no device UUID. */
    public void flush() {
        DeviceRequest request = App.getInstance().deviceManager.getDeviceRequest();
        if (pending.isEmpty() || sending != null || request == null || request.UUID == null) {
            return;
        }
        List<JSONObject> batch = new ArrayList<>(pending);
        String body = "{\"events\":" + new JSONArray(batch) + "}";
        sending = OptiSoundApi.postAnalytics(request.UUID, body)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> onSent(batch), error -> onSendFailed(error));
    }

    private void onSent(List<JSONObject> batch) {
        sending = null;
        pending.removeAll(batch);
    }

    private void onSendFailed(Throwable error) {
        sending = null;
        Log.w("OptiSoundAnalytics", "send failed, " + pending.size() + " event(s) kept: " + error);
    }

    /** Stops a send under way; its events stay for a later flush. */
    public void stop() {
        if (sending != null) {
            sending.dispose();
            sending = null;
        }
    }

    /** Drops everything. */
    public void shutdown() {
        stop();
        pending.clear();
    }
}

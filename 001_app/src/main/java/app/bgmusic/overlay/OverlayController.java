/*
 * Decides when a campaign's messages fire, in one of two modes. In track mode it counts bed tracks
 * reported through onBedTrackEnded; otherwise a repeating minute timer runs, but only while the
 * bed plays. setCampaign, setBedPlaying and clear each rebuild the timer from the current fields.
 * fire turns the campaign's items into JSON messages for the listener. The timer's ticks reach
 * fire on the scheduler's main thread, and the fields have no locking.
 */
package app.bgmusic.overlay;

import android.content.Context;
import android.util.Log;

import com.melrizo.player.vo.FeatureRest;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import scheduling.SchedulerProvider;

/**
 * Plays a campaign's messages while the bed plays: every intervalValue bed tracks (intervalMode
 * "TRACKS") or every intervalValue minutes. Each time, all messages go to the listener, stamped
 * with the current time as queuedAt, on the main thread.
 */
public class OverlayController {

    public interface Listener {
        void onFire(List<JSONObject> messages, String mode, boolean priority);
    }

    private final SchedulerProvider schedulers;
    private final Listener listener;
    private FeatureRest.Campaign campaign;
    private boolean bedPlaying;
    private int tracksSinceFire;
    private Disposable timer;

    public OverlayController(Context context, SchedulerProvider schedulers, Listener listener) {
        this.schedulers = schedulers;
        this.listener = listener;
    }

    public void setCampaign(FeatureRest.Campaign campaign) {
        this.campaign = campaign;
        // A new campaign starts counting tracks from zero.
        tracksSinceFire = 0;
        updateTimer();
    }

    public void setBedPlaying(boolean playing) {
        bedPlaying = playing;
        updateTimer();
    }

    public void onBedTrackEnded() {
        // Track counting ignores bedPlaying. For example, with intervalValue 3, the first two ends
        // only count, and the third fires and resets the count. A value of 0 or less never fires.
        if (isTrackMode() && campaign.intervalValue > 0 && ++tracksSinceFire >= campaign.intervalValue) {
            tracksSinceFire = 0;
            fire();
        }
    }

    public void clear() {
        campaign = null;
        updateTimer();
    }

    public void release() {
        clear();
        // clear has already disposed the timer, so this only keeps a later setCampaign from
        // starting one.
        bedPlaying = false;
    }

    private boolean isTrackMode() {
        return campaign != null && "TRACKS".equalsIgnoreCase(campaign.intervalMode);
    }

    private void updateTimer() {
        // The old timer is always disposed first, so at most one runs. Even a setBedPlaying call
        // with an unchanged value restarts the countdown.
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
        if (bedPlaying && campaign != null && !isTrackMode() && campaign.intervalValue > 0) {
            long minutes = campaign.intervalValue;
            // The initial delay equals the period. With intervalValue 15, fires come 15, 30, 45…
            // minutes after the last rebuild, never at once.
            timer = Observable.interval(minutes, minutes, TimeUnit.MINUTES, schedulers.computationScheduler())
                    .observeOn(schedulers.mainThread())
                    .subscribe(tick -> fire());
        }
    }

    private void fire() {
        // Copied to a local so the rest of fire uses one campaign, even if the field changes.
        FeatureRest.Campaign current = campaign;
        if (current == null || current.items == null || current.items.isEmpty()) {
            return;
        }
        // The time is formatted in UTC, to the millisecond, with a literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String queuedAt = format.format(new Date());
        List<JSONObject> messages = new ArrayList<>();
        try {
            // Every message of one fire gets the same queuedAt.
            for (FeatureRest.CampaignItem item : current.items) {
                JSONObject message = new JSONObject();
                message.put("assetId", item.assetId);
                message.put("AWSS3ID", item.AWSS3ID);
                message.put("bucket", item.bucket);
                message.put("filename", item.filename);
                message.put("queuedAt", queuedAt);
                // A missing duration becomes 0.0, and a missing fileType becomes "audio".
                message.put("duration", item.duration != null ? item.duration : 0.0);
                message.put("fileType", item.fileType != null ? item.fileType : "audio");
                messages.add(message);
            }
        } catch (JSONException e) {
            Log.w("BGMusicCampaign", "campaign message build failed: " + e);
            return;
        }
        listener.onFire(messages, current.playbackMode, current.priority);
    }
}

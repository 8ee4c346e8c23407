/*
 * Drives background music for one device. Device data from bindData becomes either a direct
 * station bed or a schedule of timed items. For each, a playlist is built by downloading or
 * streaming the songs on the I/O scheduler and is played through one of three bed player types. On
 * top of the bed, short audio overlays play through a single overlay player: flashes, a server
 * queue polled every 15 seconds and drained between tracks, scheduled overlay items armed as
 * timers, and campaign messages forwarded by OverlayController. currentDevice, currentAsset,
 * currentPlaylist, bedPlayer and queueOverlay are shared by all these paths, so late async results
 * are checked against the current device, asset, schedule or campaign before they are applied.
 */
package app.bgmusic.overlay;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import repository.DeviceStore;

import com.melrizo.player.App;
import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.util.AssetSyncController;
import com.melrizo.player.util.MediaUrlUtil;
import com.melrizo.player.util.PathUtil;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.util.TimeFormatter;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRequest;
import com.melrizo.player.vo.FeatureRest;
import com.melrizo.player.vo.OptiSoundQueueResponse;
import com.melrizo.player.vo.OptiSoundV2Playlist;

import download.FileDownloader;
import download.StreamDownloader;
import download.TrackResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import optisound.OptiSoundAnalyticsService;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import storage.StorageMonitor;

/**
 * Inherits the schedulers field and the polling calls (startPolling, stopPolling, isPolling) from
 * AssetSyncController and supplies its fetchAsset and onAssetFetched hooks. onFlash overrides a
 * supertype method, and the controller registers itself with FlashSignalRouter while flash signals
 * are wanted.
 */
public class BackgroundMusicController extends AssetSyncController {

    private final Context            context;
    private final DeviceStore deviceStore;
    /**
     * Looked up by file name in hasUncachedSongs to tell whether a song still needs downloading.
     */
    private final StorageMonitor mediaCache;
    /**
     * Receives the campaign and the bed playing state; when a campaign fires it calls back into
     * onCampaignFire.
     */
    private final OverlayController   overlayController;

    /**
     * Feature block from the latest bindData call, or null. syncCampaign, updateFlashRegistration,
     * onFlash and detectFlashChange all read it, and detectFlashChange compares it with the block
     * it replaced.
     */
    private FeatureRest.OptiSoundV2 optiSoundV2;
    /**
     * Set only by onScheduleItemsFetched; null means nothing is loaded, which makes applySchedule
     * do nothing and armScheduledOverlays cancel all timers.
     */
    private List      scheduleItems;    // parsed schedule items
    private Disposable   scheduleTicker;   // schedule re-evaluation timer
    /**
     * Consumed once by startBed, which resets it to -1 so a later bed starts from its default
     * position.
     */
    private int resumePosition   = -1;  // bed position to resume after a video
    /**
     * Told through setOverlayActive whenever overlayActive flips; the calls are posted to the main
     * thread.
     */
    private PlaybackListener playbackListener;
    /**
     * Volatile so isOverlayActive can be read from another thread.
     */
    private volatile boolean overlayActive = false; // true while a flash/queue overlay is playing

    /**
     * The in-flight playlist build from loadPlaylist; disposing it marks the build's emitter
     * disposed, which stops buildPlaylist between songs.
     */
    private Disposable assetSubscription;
    /**
     * Hourly v2 playlist refresh, started by startPlaylistRefresh.
     */
    private Disposable playlistRefreshTimer;
    /**
     * While true, playNextQueued starts no queue items, onOverlayFinished does not advance the bed
     * and onPlaylistReady stores a new playlist without starting it.
     */
    private boolean videoPlaying; // a video is playing on screen
    /**
     * Capped at the newest 200 by rememberPlayedKey; each key has the form assetId_queuedAt.
     */
    private final List playedKeys = new ArrayList<>(); // keys already played

    /**
     * Device whose bed is loaded or playing; null means there is no bed. Async results compare
     * their asset id with it before applying.
     */
    private BgMusicDevice currentDevice;
    /**
     * Asset whose songs feed the current playlist; replaced only when onAssetUpdated or a v2
     * refresh sees a change.
     */
    private BackgroundMusicAsset currentAsset;
    /**
     * Last playlist passed to onPlaylistReady; kept while a video plays so setVideoPlaying(false)
     * can restart the bed from it.
     */
    private Playlist currentPlaylist;
    /**
     * Schedule-type device from bindSchedule. Its scheduleId guards late schedule fetches, and it
     * is the template for each schedule item's bed device.
     */
    private BgMusicDevice scheduleDevice;
    /**
     * _id of the schedule item now driving the bed, so applySchedule does not reload the same item
     * on every tick.
     */
    private String activeScheduleItemId;
    /**
     * assetId_queuedAt of the last flash that was played or deliberately skipped; a later signal
     * with the same key is dropped as a duplicate.
     */
    private String lastFlashKey;

    //music queue
    private Disposable    queuePollSubscription;
    /**
     * Server queue of overlay items, head first. onQueueFetched writes it from the I/O thread and
     * playNextQueued consumes it from the head on the main thread; volatile so the main thread
     * sees the replaced list.
     */
    private volatile List pendingQueue = new ArrayList<>();
    /**
     * Optional hold check set through setQueueGate and read by shouldHoldForVideo.
     */
    private QueueGate     gate;
    /**
     * The single active bed player or null; releaseBedPlayer releases it before startBed creates
     * another.
     */
    private BedPlayer     bedPlayer;
    /**
     * The single overlay player, shared by flash, queue, scheduled and campaign overlays; non-null
     * means an overlay is playing.
     */
    private FlashOverlayPlayer queueOverlay;
    /**
     * True while the overlay is a flash. setVideoPlaying cuts a queue overlay when a video starts
     * but leaves a flash running.
     */
    private boolean       flashPlaying;

    // Pending scheduled-overlay timers keyed by item id and fire time;
    // fired keys keep an already played occurrence from being armed again.
    private final Map scheduledTimers = new HashMap<>();
    /**
     * Insertion ordered so rememberFiredKey can drop the oldest keys once more than 500 are held.
     */
    private final LinkedHashSet firedKeys = new LinkedHashSet<>();

    // Last applied campaign id and its update date.
    private String campaignId;
    private String campaignUpdateDate;
    private final CompositeDisposable subscriptions = new CompositeDisposable(); // in-flight requests
    private Disposable            campaignSubscription; // campaign fetch, replaced on every campaign change
    private OptiSoundAnalyticsService analytics;     // played-track + pause/resume analytics

    /**
     * The schedulers handed to OverlayController is the inherited field. The storage monitor comes
     * from the App singleton, not from a parameter.
     */
    public BackgroundMusicController(Context context, DeviceStore deviceStore) {
        this.context = context;
        this.deviceStore = deviceStore;
        mediaCache = App.getInstance().storageMonitor;
        overlayController = new OverlayController(context, schedulers,
                (messages, mode, priority) -> onCampaignFire(messages, mode, priority));
    }

    /**
     * True when the song paths differ in count or in order, compared index by index. If either
     * song list is null the asset counts as changed, which forces a rebuild. Example: paths [a, b]
     * against [b, a] give true at index 0.
     */
    private boolean songsChanged(BackgroundMusicAsset current, BackgroundMusicAsset fresh) {
        List<BackgroundMusicAsset.Item> songs = current.songs;
        if (songs != null && fresh.songs != null) {
            if (songs.size() != fresh.songs.size()) {
                return true;
            }
            for (int i = 0; i < current.songs.size(); i++) {
                if (!TextUtils.equals(current.songs.get(i).path, fresh.songs.get(i).path)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // Next start of the item within the coming day, or 0 when there is none.
    static long nextOverlayFireTime(FeatureRest.ScheduleItemEmbed item, long now) {
        // Works in the device's local time: an occurrence's time of day is the UTC time of day of
        // the start, placed on a local calendar day. Only occurrences in the next 24 hours are
        // reported. applySchedule runs every 30 seconds and re-arms, so tomorrow's occurrence is
        // armed once it comes into range.
        FeatureRest.RangeEmbed range = item.range;
        long start = TimeFormatter.toMillis(range != null ? range.startDate : item.startDate);
        if (start <= 0L) {
            return 0L;
        }
        FeatureRest.RepeatObject repeatObject = item.repeatObject;
        String rrule;
        // A missing rule counts as empty, which sends the item down the single-occurrence path at
        // the end.
        if (repeatObject == null || (rrule = repeatObject.rrule) == null) {
            rrule = "";
        }
        // COUNT=1 followed by a semicolon, whitespace or the end of the rule means one occurrence,
        // so the item is treated as single; COUNT=10 does not match.
        boolean singleCount = Pattern.compile("COUNT=1(;|\\s|$)").matcher(rrule).find();
        if (!Boolean.TRUE.equals(item.single) && !rrule.isEmpty() && !singleCount) {
            Matcher freqMatcher = Pattern.compile("FREQ=([A-Z]+)").matcher(rrule);
            if (!freqMatcher.find()) {
                return 0L;
            }
            String freq = freqMatcher.group(1);
            // Only daily and weekly rules are armed; any other frequency gives no fire time.
            if (!"DAILY".equals(freq) && !"WEEKLY".equals(freq)) {
                return 0L;
            }
            String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
            // Tries the start's time of day on today and each following day. Example: start time
            // 09:30 and now 10:00. Today's 09:30 has passed, so tomorrow's 09:30 is the first
            // candidate after now; it lies within 24 hours, so a daily rule returns it.
            for (int i = 0; i < 8; i++) {
                long candidate = atTimeOfDay(start, now + i * 86400000L);
                if (candidate > now) {
                    // The first candidate more than a day away ends the search with 0, so only
                    // today's or tomorrow's slot can be returned. A weekly rule whose next slot
                    // falls on an unlisted day yields nothing until a later call.
                    if (candidate > now + 86400000L) {
                        return 0L;
                    }
                    if ("DAILY".equals(freq)) {
                        return candidate;
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(candidate);
                    // DAY_OF_WEEK runs from 1 for Sunday, hence the minus one into the SU..SA
                    // table; here the weekday is taken in local time.
                    String day = days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                    Matcher byDayMatcher = Pattern.compile("BYDAY=([A-Z,]+)").matcher(rrule);
                    List byDays;
                    if (byDayMatcher.find()) {
                        byDays = Arrays.asList(byDayMatcher.group(1).split(","));
                    } else {
                        // Without BYDAY the rule repeats on the start's own weekday, read in UTC.
                        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        utc.setTimeInMillis(start);
                        byDays = Collections.singletonList(days[utc.get(Calendar.DAY_OF_WEEK) - 1]);
                    }
                    if (byDays.contains(day)) {
                        return candidate;
                    }
                }
            }
            return 0L;
        }
        FeatureRest.RangeEmbed singleRange = item.range;
        // Single items are read with TimeFormatter.toLocalMillis and fire only when their start
        // falls within the next 24 hours.
        long singleStart = TimeFormatter.toLocalMillis(singleRange != null ? singleRange.startDate : item.startDate);
        return singleStart > now && singleStart <= now + 86400000L ? singleStart : 0L;
    }

    /**
     * Checks songs from index from onward and skips empty paths. The result is true once a song's
     * file name is not found in the storage monitor; a from at or past the end gives false.
     */
    private boolean hasUncachedSongs(List songs, int from) {
        int size = songs.size();
        if (from < size) {
            for (int i = from; i < size; i++) {
                String path = ((BackgroundMusicAsset.Item) songs.get(i)).path;
                if (!TextUtils.isEmpty(path)) {
                    String fileName = PathUtil.fileNameOf(path);
                    if (mediaCache.getFile(fileName) == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The oldest keys leave first because the set keeps insertion order; adding a key that is
     * already present does not move it. Example: with 500 keys held, a new key makes 501 and the
     * loop removes the first one inserted.
     */
    private void rememberFiredKey(String key) {
        firedKeys.add(key);
        Iterator iterator = firedKeys.iterator();
        while (firedKeys.size() > 500 && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Keeps the newest 200 keys. Example: at 201 entries, subList(0, 1) is cleared, dropping the
     * oldest.
     */
    private void rememberPlayedKey(String key) {
        playedKeys.add(key);
        if (playedKeys.size() > 200) {
            playedKeys.subList(0, playedKeys.size() - 200).clear();
        }
    }

    /**
     * A device set to play during video never holds. Otherwise the QueueGate decides, and having
     * no gate means no hold.
     */
    private boolean shouldHoldForVideo() {
        BgMusicDevice device = currentDevice;
        if (device != null && device.playDuringVideo) {
            return false;
        }
        QueueGate queueGate = gate;
        return queueGate != null && queueGate.shouldHold();
    }

    /**
     * Receives tracks that a build emits after its partial playlist. The asset id and the build's
     * createdAt must both match the current ones, so a track from a superseded build never lands
     * on a newer playlist or its player.
     */
    private void appendTrack(BackgroundMusicAsset asset, long createdAt, Playlist.Item item) {
        BgMusicDevice device = currentDevice;
        if (device != null && device.assetId.equals(asset.assetId)) {
            Playlist playlist = currentPlaylist;
            if (playlist != null && playlist.createdAt == createdAt) {
                playlist.append(item);
                BedPlayer player = bedPlayer;
                if (player != null) {
                    player.append(item);
                }
            }
        }
    }

    /**
     * Checks two occurrences, today's and yesterday's, each at the start's UTC time of day on a
     * local day and lasting end - start; yesterday's covers windows that run past midnight.
     * Example: 22:00 to 02:00 (4 hours) at 01:00. Today's 22:00 is still ahead, but yesterday's
     * 22:00 to 02:00 contains now, so the window is live.
     */
    static boolean isRecurrenceActive(String rrule, long start, long end, long now) {
        if (start > 0L && end > 0L && end > start) {
            long duration = end - start;
            long today = atTimeOfDay(start, now);
            long yesterday = atTimeOfDay(start, now - 86400000L);
            boolean inToday = today <= now && now < today + duration;
            if (!inToday && !(yesterday <= now && now < duration + yesterday)) {
                return false;
            }
            Matcher freqMatcher = Pattern.compile("FREQ=([A-Z]+)").matcher(rrule != null ? rrule : "");
            String freq;
            if (freqMatcher.find()) {
                freq = freqMatcher.group(1);
            } else {
                freq = null;
            }
            // A rule without FREQ, and a DAILY rule, both count as active once the window check
            // has passed.
            if (freq == null) {
                return true;
            }
            if ("DAILY".equals(freq)) {
                return true;
            }
            if ("WEEKLY".equals(freq)) {
                // The weekday tested is that of the occurrence containing now, so in the
                // past-midnight example it is yesterday's weekday.
                long occurrence = !inToday ? yesterday : today;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(occurrence);
                String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
                String day = days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                Matcher byDayMatcher = Pattern.compile("BYDAY=([A-Z,]+)").matcher(rrule);
                if (byDayMatcher.find()) {
                    return Arrays.asList(byDayMatcher.group(1).split(",")).contains(day);
                }
                Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utc.setTimeInMillis(start);
                return days[utc.get(Calendar.DAY_OF_WEEK) - 1].equals(day);
            }
        }
        return true;
    }

    /**
     * The timer's tick value is unused; the key and fire time are the ones fixed when the timer
     * was armed.
     */
    private void onOverlayTimer(FeatureRest.ScheduleItemEmbed item, String mode, String key, long fireTime,
            Long tick) {
        fireScheduledOverlay(item, mode, key, fireTime);
    }

    /**
     * Pops items from the head of pendingQueue until one can play; while a video plays nothing is
     * taken. Returns true only when an overlay was started.
     */
    private boolean playNextQueued() {
        List queue = pendingQueue;
        if (queue != null && !queue.isEmpty()) {
            if (videoPlaying) {
                return false;
            }
            while (!queue.isEmpty()) {
                // remove(0) changes the list held in pendingQueue itself, so items taken here stay
                // gone until the next fetch replaces the list.
                FeatureRest.AssetQueueItemRest item = (FeatureRest.AssetQueueItemRest) queue.remove(0);
                if (item == null) {
                    continue;
                }
                String url = resolveOverlayUrl(item.AWSS3ID, item.bucket);
                if (url == null) {
                    Log.w("BGMusicCtrl", "Queue: head item " + item.filename + " has no AWSS3ID \u2014 popping");
                    // The unplayable item is still removed on the server, so later polls stop
                    // returning it.
                    popQueueItem(item.assetId, item.queuedAt);
                    continue;
                }
                String assetId = item.assetId;
                if (assetId == null) {
                    assetId = "?";
                }
                String queuedAt = item.queuedAt;
                // Same assetId_queuedAt form as the flash keys; a missing part becomes ?.
                String key = assetId + "_" + (queuedAt != null ? queuedAt : "?");
                // A key already played means the server still lists the item. It is popped again
                // but not played again.
                if (playedKeys.contains(key)) {
                    Log.i("BGMusicCtrl",
                            "Queue: item already played (" + key + ") \u2014 re-popping, its earlier pop never landed");
                    popQueueItem(item.assetId, item.queuedAt);
                    continue;
                }
                Log.i("BGMusicCtrl",
                        "Queue: draining item assetId=" + item.assetId + " name=" + item.filename + " remaining="
                        + queue.size());
                // Recorded before the pop request, so a poll that returns the item before the pop
                // lands does not replay it.
                rememberPlayedKey(key);
                popQueueItem(item.assetId, item.queuedAt);
                // Marks this overlay as a queue item, which a starting video may cut.
                flashPlaying = false;
                playOverlay(url);
                return true;
            }
        }
        return false;
    }

    private static void logScheduledTimerError(Throwable e) {
        Log.w("BGMusicCtrl", "Scheduled overlay timer error: " + e);
    }

    /**
     * Results for an asset that is no longer current are ignored. A playlist with the same content
     * and settings only updates the incomplete flag while a bed plays, so the bed keeps playing
     * without restarting; a released bed (a reload) starts again.
     */
    private void onPlaylistReady(BackgroundMusicAsset asset, Playlist playlist) {
        // Both the partial playlist and the final one from buildPlaylist arrive here, in that
        // order.
        BgMusicDevice device = currentDevice;
        if (device != null && device.assetId.equals(asset.assetId)) {
            Playlist current = currentPlaylist;
            if (current != null && bedPlayer != null && !current.differsFrom(playlist)
                    && current.device.sameSettings(playlist.device)) {
                currentPlaylist.incomplete = playlist.incomplete;
            } else {
                currentPlaylist = playlist;
                // A gate hold is recorded as a video playing, so the bed waits for
                // setVideoPlaying(false), which starts it from currentPlaylist.
                if (shouldHoldForVideo()) {
                    videoPlaying = true;
                }
                if (!videoPlaying) {
                    startBed(playlist);
                }
            }
        }
    }

    /**
     * fetchedCampaignId was fixed when the fetch began, so a result for a campaign that has since
     * been replaced is dropped.
     */
    private void onCampaignFetched(String fetchedCampaignId, FeatureRest.Campaign campaign) {
        FeatureRest.OptiSoundV2 v2 = optiSoundV2;
        if (v2 != null && fetchedCampaignId.equals(v2.currentCampaignId)) {
            // A null campaign clears the overlay controller instead of keeping the previous
            // campaign.
            if (campaign == null) {
                Log.w("BGMusicCampaign", "fetch campaign " + fetchedCampaignId + " returned null \u2014 clearing");
                overlayController.clear();
                return;
            }
            List<FeatureRest.CampaignItem> items = campaign.items;
            Log.i("BGMusicCampaign",
                    "fetched campaign " + fetchedCampaignId + " mode=" + campaign.intervalMode + " value="
                    + campaign.intervalValue + " items=" + (items != null ? items.size() : 0));
            overlayController.setCampaign(campaign);
        }
    }

    private static void logCampaignFetchError(String failedCampaignId, Throwable e) {
        Log.w("BGMusicCampaign", "fetch campaign failed for " + failedCampaignId + ": " + e);
    }

    /**
     * Replaces any bed player. A synced device gets the synced player only when the playlist has a
     * known total duration, since buildPlaylist reads file durations only for synced devices.
     * Otherwise a streaming playlist gets the stream player and the rest play local files. A
     * playlist that is not playable leaves no bed, and the bed stays reported as not playing.
     */
    private void startBed(Playlist playlist) {
        BgMusicDevice device = currentDevice;
        boolean synced = device != null && device.synced;
        releaseBedPlayer();
        if (playlist.isPlayable()) {
            if (synced && playlist.totalDuration > 0L) {
                bedPlayer = new SyncedBedPlayer(context, playlist);
            } else if (playlist.streaming) {
                bedPlayer = new StreamBedPlayer(context, schedulers, playlist);
            } else {
                bedPlayer = new LocalBedPlayer(context, playlist);
            }
            OptiSoundAnalyticsService service = analytics;
            // Analytics are attached only when the service exists (loadAndPlay creates it for v2
            // devices) and the playlist allows it.
            if (service != null && playlist.analyticsEnabled) {
                bedPlayer.setAnalytics(service);
                BackgroundMusicAsset asset = currentAsset;
                if (asset != null) {
                    analytics.setPlaylistName(asset.playlistName);
                }
            }
            // A position saved when a video started is applied once and then reset.
            bedPlayer.setStartPosition(resumePosition);
            resumePosition = -1;
            // At the end of each track the overlay controller is told first, then the next queued
            // overlay gets a chance to play.
            bedPlayer.setOnTrackEnded(() -> onBedTrackEnded());
            bedPlayer.start();
            // An overlay still playing (a flash over a video that ended, say) keeps the bed paused
            // until onOverlayFinished goes on with it.
            if (queueOverlay != null) {
                bedPlayer.pause();
            }
            overlayController.setBedPlaying(true);
        }
    }

    /**
     * Ignored unless the fetch belongs to the schedule bound now. The new items replace the old
     * ones, so old timers are cancelled before arming. applySchedule then picks the bed item, and
     * the 30 second ticker keeps re-evaluating.
     */
    private void onScheduleItemsFetched(String scheduleId, List items) {
        BgMusicDevice device = scheduleDevice;
        if (device != null && scheduleId.equals(device.scheduleId)) {
            scheduleItems = items;
            Log.i("BGMusicCtrl",
                    "Schedule: fetched " + (items != null ? items.size() : 0) + " items for scheduleId=" + scheduleId);
            cancelScheduledOverlays();
            armScheduledOverlays();
            applySchedule();
            startScheduleTicker();
        }
    }

    /**
     * overlayActive is raised before the bed pauses. Only one overlay plays at a time: an earlier
     * one is released and replaced, and the new player reports its end to onOverlayFinished.
     */
    private void playOverlay(String url) {
        setOverlayActive(true);
        BedPlayer player = bedPlayer;
        if (player != null) {
            player.pause();
        }
        FlashOverlayPlayer overlay = queueOverlay;
        if (overlay != null) {
            overlay.release();
            queueOverlay = null;
        }
        (queueOverlay = new FlashOverlayPlayer(context, () -> onOverlayFinished())).play(url);
    }

    /**
     * After a failure, any items held from earlier are still applied and the ticker restarted;
     * with none held, applySchedule does nothing.
     */
    private void onScheduleItemsFetchFailed(String scheduleId, Throwable e) {
        Log.w("BGMusicCtrl", "Schedule: fetch items failed for " + scheduleId + ": " + e);
        applySchedule();
        startScheduleTicker();
    }

    private static void logCampaignFlashRecorded(ResponseBody response) {
        Log.i("BGMusicCtrl", "Campaign FLASH recorded on zone");
    }

    /**
     * Removes one item from the server queue. It needs an asset id, a queuedAt and a device UUID;
     * otherwise nothing is sent. The request runs on the I/O scheduler and only logs its outcome.
     */
    private void popQueueItem(String assetId, String queuedAt) {
        if (!TextUtils.isEmpty(assetId) && !TextUtils.isEmpty(queuedAt)) {
            DeviceRequest request = deviceStore.getDeviceRequest();
            if (request != null && !TextUtils.isEmpty(request.UUID)) {
                subscribeTracked(OptiSoundApi.popQueue(request.UUID, assetId, queuedAt).subscribeOn(schedulers.io()),
                        response -> logQueuePopped(assetId, queuedAt, (ResponseBody) response),
                        error -> logQueuePopError(assetId, (Throwable) error));
                return;
            }
            Log.w("BGMusicCtrl", "Queue: server pop skipped \u2014 no device UUID");
        }
    }

    private static void logCampaignFlashError(Throwable e) {
        Log.w("BGMusicCtrl", "Campaign selfFlash failed: " + e);
    }

    /**
     * The JSON body is assembled as text. Example: two messages with priority true give
     * {"assets":[m1,m2],"priority":true}. Nothing is sent without a UUID or without messages.
     */
    private void sendCampaignQueue(String uuid, List messages, boolean priority) {
        if (!TextUtils.isEmpty(uuid) && !messages.isEmpty()) {
            JSONArray assets = new JSONArray();
            for (JSONObject message : (List<JSONObject>) messages) {
                assets.put(message);
            }
            String body = "{\"assets\":" + assets + ",\"priority\":" + priority + "}";
            Log.i("BGMusicCtrl", "Campaign QUEUE firing " + messages.size() + " message(s)");
            subscribeTracked(OptiSoundApi.queueAssets(uuid, body).subscribeOn(schedulers.io()),
                    response -> logCampaignQueueRecorded((ResponseBody) response),
                    error -> logCampaignQueueError((Throwable) error));
        }
    }

    /**
     * Converts the device's embedded playlist and stamps the requested asset id on it, so later
     * asset id checks match.
     */
    private static BackgroundMusicAsset embeddedPlaylistAsset(OptiSoundV2Playlist playlist, boolean shuffle,
            String assetId) {
        BackgroundMusicAsset asset = PlaylistConverter.toAsset(playlist, shuffle);
        asset.assetId = assetId;
        return asset;
    }

    /**
     * No observeOn is applied, so results arrive on the I/O thread; this is why onQueueFetched
     * posts its drain to the main thread.
     */
    private void fetchQueue() {
        DeviceRequest request = deviceStore.getDeviceRequest();
        if (request != null && !TextUtils.isEmpty(request.UUID)) {
            subscribeTracked(OptiSoundApi.getQueue(request.UUID).subscribeOn(schedulers.io()),
                    response -> onQueueFetched((OptiSoundQueueResponse) response),
                    error -> logQueueFetchError((Throwable) error));
        }
    }

    /**
     * Takes only the first playlist; a null or empty list becomes an error in the Single.
     */
    private static BackgroundMusicAsset firstV2PlaylistAsset(boolean shuffle, List playlists) {
        if (playlists == null || playlists.isEmpty()) {
            throw new RuntimeException("Empty OptiSound v2 playlist response");
        }
        return PlaylistConverter.toAsset((OptiSoundV2Playlist) playlists.get(0), shuffle);
    }

    /**
     * Fetches on the I/O scheduler and delivers on the main thread. Failures are ignored until the
     * next hourly tick.
     */
    private void refreshV2Playlist() {
        BgMusicDevice device = currentDevice;
        if (device != null && device.isV2) {
            boolean shuffle = device.shuffle;
            // shuffle is read once here, so the converted asset uses the setting from the time of
            // the fetch.
            OptiSoundApi.getPlaylists(device.assetId).map(playlists -> firstPlaylistAsset(shuffle, playlists))
                    .subscribeOn(schedulers.io()).observeOn(schedulers.mainThread())
                    .subscribe(asset -> onV2PlaylistRefreshed(asset),
                    error -> ignoreError(error));
        }
    }

    private static BackgroundMusicAsset withV2AssetId(String assetId, BackgroundMusicAsset asset) {
        asset.assetId = assetId;
        return asset;
    }

    private void unregisterFlash() {
        FlashSignalRouter.unregister(this);
    }

    private static BackgroundMusicAsset withAssetId(String assetId, BackgroundMusicAsset asset) {
        asset.assetId = assetId;
        return asset;
    }

    private static void logScheduledFlashRecorded(ResponseBody response) {
        Log.i("BGMusicCtrl", "Scheduled FLASH recorded on zone");
    }

    /**
     * A null result means there is nothing to play, and callers skip or pop the item. Both an
     * empty AWSS3ID and any exception while building the CDN URL give null.
     */
    private String resolveOverlayUrl(String awsS3Id, String bucket) {
        if (TextUtils.isEmpty(awsS3Id)) {
            return null;
        }
        try {
            return SignatureUtil.fileCdnUrl(awsS3Id, false, false, null);
        } catch (Exception e) {
            Log.w("BGMusicCtrl", "resolveOverlayUrl failed for " + awsS3Id + ": " + e);
            return null;
        }
    }

    private static void logScheduledFlashError(Throwable e) {
        Log.w("BGMusicCtrl", "selfFlash failed: " + e);
    }

    /**
     * Builds the bed device for one schedule item from the schedule device. Volume, fades,
     * timezone, account fields, scheduleVersion and shuffle are copied, the item's embedded
     * playlist is carried along, and a null streamOnly counts as false.
     */
    private BgMusicDevice deviceForScheduleItem(BgMusicDevice source, String playlistId,
            OptiSoundV2Playlist playlist) {
        Boolean streamOnly = source.streamOnly;
        return new BgMusicDevice(source.playDuringVideo, playlistId, false, source.volume, source.fadeIn,
                source.fadeOut, streamOnly != null && streamOnly.booleanValue(), true, "station", null,
                source.timezone, null, null, source.accountId, source.massiveMusicUserId, source.scheduleVersion,
                source.shuffle, playlist, null);
    }

    /**
     * Polls the queue at once after a scheduled QUEUE item is recorded, so the item can play
     * without waiting for the 15 second poll.
     */
    private void onScheduledQueueRecorded(ResponseBody response) {
        Log.i("BGMusicCtrl", "Scheduled QUEUE recorded on zone");
        fetchQueue();
    }

    /**
     * Notifies only on a real change. The call is posted to the main thread, so a listener may
     * receive it after this method has returned.
     */
    private void setOverlayActive(boolean active) {
        if (overlayActive == active) {
            return;
        }
        overlayActive = active;
        PlaybackListener listener = playbackListener;
        if (listener != null) {
            AppExecutors.runOnMain(() -> notifyOverlayActive(listener, active));
        }
    }

    private static void logScheduledQueueError(Throwable e) {
        Log.w("BGMusicCtrl", "selfQueue failed: " + e);
    }

    private void onPlaylistLoaded(BackgroundMusicAsset asset, Playlist playlist) {
        onPlaylistReady(asset, playlist);
    }

    private static String albumOf(BackgroundMusicAsset.Item song) {
        OptiSoundV2Playlist.AssetMeta meta = song.meta;
        return meta != null ? meta.album : null;
    }

    /**
     * Restarts the hourly timer; the first tick comes one hour after start, on the I/O scheduler.
     */
    private void startPlaylistRefresh() {
        stopPlaylistRefresh();
        playlistRefreshTimer = Observable.interval(1L, 1L, TimeUnit.HOURS).subscribeOn(schedulers.io())
                .subscribe(tick -> onPlaylistRefreshTick(tick));
    }

    private static String artistOf(BackgroundMusicAsset.Item song) {
        OptiSoundV2Playlist.AssetMeta meta = song.meta;
        return meta != null ? meta.artist : null;
    }

    /**
     * A running poll is kept as is. Otherwise the queue is fetched at once and then every 15
     * seconds.
     */
    private void startQueuePolling() {
        if (queuePollSubscription != null) {
            return;
        }
        fetchQueue();
        queuePollSubscription = Observable.interval(15L, 15L, TimeUnit.SECONDS).subscribeOn(schedulers.io())
                .subscribe(tick -> onQueuePollTick(tick), error -> logQueuePollError(error));
    }

    private void onPartialPlaylist(BackgroundMusicAsset asset, Playlist playlist) {
        onPlaylistReady(asset, playlist);
    }

    /**
     * Each call replaces the ticker, so a rebound schedule never has two running. Ticks are
     * observed on the main thread.
     */
    private void startScheduleTicker() {
        Disposable ticker = scheduleTicker;
        if (ticker != null) {
            ticker.dispose();
        }
        scheduleTicker = Observable.interval(30L, 30L, TimeUnit.SECONDS).observeOn(schedulers.mainThread())
                .subscribe(tick -> onScheduleTick(tick), error -> logScheduleTickError(error));
    }

    private void onTrackAppended(BackgroundMusicAsset asset, long createdAt, Playlist.Item item) {
        appendTrack(asset, createdAt, item);
    }

    // Resolves the songs into playlist items; once three are ready while more still
    // need downloading, a partial playlist is handed out early.
    private void buildPlaylist(BackgroundMusicAsset asset, BgMusicDevice device, SingleEmitter emitter) {
        // Runs on the I/O scheduler through loadPlaylist. createdAt identifies this build; the
        // partial playlist and appended tracks carry it, so appendTrack can reject tracks from an
        // older build.
        long createdAt = System.currentTimeMillis();
        List items = new ArrayList<>();
        List<BackgroundMusicAsset.Item> songs = asset.songs;
        boolean incomplete = false;
        long totalDuration;
        if (songs != null && !songs.isEmpty()) {
            // For v2 assets with more than three songs, TrackSpreader reorders them by album and
            // artist; the songs are read from the asset again afterwards.
            if (device.isV2 && asset.songs.size() > 3) {
                TrackSpreader.spread(asset.songs, song -> albumOf((BackgroundMusicAsset.Item) song),
                        song -> artistOf((BackgroundMusicAsset.Item) song));
            }
            List<BackgroundMusicAsset.Item> orderedSongs = asset.songs;
            int size = orderedSongs.size();
            totalDuration = 0L;
            Boolean moreToDownload = null;
            // The loop stops as soon as the build is disposed, for example when loadPlaylist
            // starts a newer one.
            for (int i = 0; i < size && !emitter.isDisposed(); i++) {
                BackgroundMusicAsset.Item song = orderedSongs.get(i);
                String path = song.path;
                if (!TextUtils.isEmpty(path)) {
                    OptiSoundV2Playlist.AssetMeta meta = song.meta;
                    String source;
                    if (meta != null) {
                        source = meta.source;
                    } else {
                        source = null;
                    }
                    long duration;
                    Playlist.Item item;
                    // A file is downloaded only when the device is not stream-only and the song's
                    // metadata has a positive length; otherwise the song becomes a URL or stream
                    // item below.
                    if (!device.streamOnly) {
                        BackgroundMusicAsset.ItemMeta metadata = song.metadata;
                        if (metadata != null && metadata.length > 0.0) {
                            TrackResult result = downloadTrack(path, emitter, source);
                            // One incomplete download marks the whole playlist incomplete, which
                            // lets onNetworkChanged and loadAndPlay rebuild it later.
                            if (!incomplete && result.isIncomplete()) {
                                incomplete = true;
                            }
                            File file = result.file;
                            if (file != null) {
                                // Real file durations are read only for synced devices, which need
                                // a total duration in startBed.
                                if (device.synced) {
                                    duration = readDuration(file);
                                } else {
                                    duration = 0L;
                                }
                                item = new Playlist.FileItem(duration, result.file);
                            } else {
                                duration = 0L;
                                item = null;
                            }
                        } else {
                            duration = 0L;
                            item = null;
                        }
                    } else {
                        duration = 0L;
                        item = null;
                    }
                    // Fallback when no file was produced: the metadata length, truncated to a
                    // whole number, becomes the duration. Example: 215.7 gives 215.
                    if (item == null) {
                        BackgroundMusicAsset.ItemMeta metadata = song.metadata;
                        if (metadata != null) {
                            double length = metadata.length;
                            if (length > 0.0) {
                                duration = (long) length;
                            }
                        }
                        item = MediaUrlUtil.isStream(path) ? new Playlist.StreamItem(duration, path)
                                : new Playlist.UrlItem(duration, path, source);
                    }
                    OptiSoundV2Playlist.AssetMeta trackMeta = song.meta;
                    if (trackMeta != null) {
                        item.artist = trackMeta.artist;
                        item.album = trackMeta.album;
                        item.source = trackMeta.source;
                        item.title = trackMeta.title;
                        item.massiveMusicTrackId = trackMeta.massiveMusicTrackId;
                        item.massiveMusicReleaseId = trackMeta.massiveMusicReleaseId;
                    }
                    item.trackAssetId = song.trackAssetId;
                    totalDuration += duration;
                    items.add(item);
                    int count = items.size();
                    // From the third item on, whether any later song is still uncached is checked
                    // once. If so, the third item releases a partial playlist of the first three,
                    // and for unsynced devices each later item is appended. Example: five songs
                    // with the last two uncached emit a partial playlist after song three, append
                    // songs four and five, then emit the full playlist.
                    if (count >= 3 && !emitter.isDisposed()) {
                        if (moreToDownload == null) {
                            moreToDownload = hasUncachedSongs(orderedSongs, i + 1);
                        }
                        if (moreToDownload) {
                            // Synced devices get no appended tracks, so their player sees only the
                            // partial playlist and then the full one.
                            if (count == 3) {
                                Playlist partial = new Playlist(device, createdAt, items, totalDuration);
                                AppExecutors.runOnMain(() -> onPartialPlaylist(asset, partial));
                            } else if (!device.synced) {
                                Playlist.Item added = item;
                                AppExecutors.runOnMain(() -> onTrackAppended(asset, createdAt, added));
                            }
                        }
                    }
                }
            }
        } else {
            totalDuration = 0L;
        }
        // The final playlist holds every resolved item together with the incomplete flag; a
        // disposed build emits nothing.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(new Playlist(device, createdAt, items, totalDuration, incomplete));
        }
    }

    /**
     * Drops the bed and everything that feeds it (build, refresh, schedule, asset polling) but
     * leaves queue polling, the overlay player and the campaign in place for standalone overlay
     * mode.
     */
    private void clearBed() {
        currentDevice = null;
        currentAsset = null;
        currentPlaylist = null;
        Disposable subscription = assetSubscription;
        if (subscription != null) {
            subscription.dispose();
            assetSubscription = null;
        }
        stopPlaylistRefresh();
        clearSchedule();
        if (isPolling()) {
            stopPolling();
        }
        releaseBedPlayer();
    }

    private static void logCampaignFlashErrorIgnored(Throwable e) {
        logCampaignFlashError(e);
    }

    /**
     * Returns true when a queued overlay started in place of the next bed track.
     */
    private boolean onBedTrackEnded() {
        overlayController.onBedTrackEnded();
        return playNextQueued();
    }

    /**
     * The overlay controller is told the bed stopped even when there was no player.
     */
    private void releaseBedPlayer() {
        BedPlayer player = bedPlayer;
        if (player != null) {
            player.release();
            bedPlayer = null;
        }
        overlayController.setBedPlaying(false);
    }

    /**
     * Queued items chain one after another. Only when the queue is empty does the overlay state
     * clear; the bed then advances with next(), unless a video is playing.
     */
    private void onOverlayFinished() {
        FlashOverlayPlayer overlay = queueOverlay;
        if (overlay != null) {
            overlay.release();
            queueOverlay = null;
        }
        if (playNextQueued()) {
            return;
        }
        setOverlayActive(false);
        if (bedPlayer != null) {
            if (!videoPlaying) {
                Log.i("BGMusicCtrl", "Overlay: finished, queue empty \u2014 advancing bed to next track");
                bedPlayer.next();
            }
        } else {
            Log.i("BGMusicCtrl", "Overlay: finished, no bed and queue empty \u2014 idle");
        }
    }

    /**
     * Also empties pendingQueue so nothing stale drains after polling ends.
     */
    private void stopQueuePolling() {
        Disposable subscription = queuePollSubscription;
        if (subscription != null) {
            subscription.dispose();
            queuePollSubscription = null;
        }
        pendingQueue = new ArrayList<>();
    }

    private static void logQueuePopped(String assetId, String queuedAt, ResponseBody response) {
        Log.i("BGMusicCtrl", "Queue: server-popped assetId=" + assetId + " queuedAt=" + queuedAt);
    }

    // Subscribes and keeps the subscription in the composite until the request terminates.
    private Disposable subscribeTracked(Single single, Consumer onSuccess, Consumer onError) {
        // The holder joins the composite before the subscription starts, and doFinally removes it
        // on success, error or dispose, so the composite holds only live requests. The returned
        // holder lets a caller dispose one request, as syncCampaign does; release clears all of
        // them.
        SerialDisposable holder = new SerialDisposable();
        subscriptions.add(holder);
        holder.set(single.doFinally(() -> untrack(holder)).subscribe(onSuccess, onError));
        return holder;
    }

    private static void logQueuePopError(String assetId, Throwable e) {
        Log.w("BGMusicCtrl", "Queue: server pop failed for " + assetId + ": " + e);
    }

    /**
     * Registered while v2 is enabled. When it is not, the registration is dropped only once asset
     * polling has stopped; the stopPolling override calls this again for that case.
     */
    private void updateFlashRegistration() {
        FeatureRest.OptiSoundV2 v2 = optiSoundV2;
        if (v2 != null && v2.enabled) {
            FlashSignalRouter.register(this);
        } else if (!isPolling()) {
            FlashSignalRouter.unregister(this);
        }
    }

    private static void logCampaignQueueRecorded(ResponseBody response) {
        Log.i("BGMusicCtrl", "Campaign QUEUE recorded on zone");
    }

    /**
     * Runs on every schedule tick. Overlay timers are re-armed first, then the bed item for now is
     * chosen. With no item, playback stops only if something was active, so idle ticks do nothing.
     */
    private void applySchedule() {
        BgMusicDevice schedule = scheduleDevice;
        List items = scheduleItems;
        if (schedule != null && items != null) {
            armScheduledOverlays();
            FeatureRest.ScheduleItemEmbed active = findActiveItem(items, System.currentTimeMillis());
            if (active == null) {
                if (activeScheduleItemId != null || currentDevice != null || isPolling()) {
                    Log.i("BGMusicCtrl", "Schedule: no active item \u2014 stopping playback");
                    activeScheduleItemId = null;
                    releaseBedPlayer();
                    if (isPolling()) {
                        stopPolling();
                    }
                    currentDevice = null;
                    currentAsset = null;
                    currentPlaylist = null;
                }
                return;
            }
            String playlistId;
            // The item's playlistId wins, and its assetId is the fallback.
            if (!TextUtils.isEmpty(active.playlistId)) {
                playlistId = active.playlistId;
            } else {
                playlistId = active.assetId;
            }
            if (TextUtils.isEmpty(playlistId)) {
                Log.i("BGMusicCtrl",
                        "Schedule: active item " + active._id + " has neither playlistId nor assetId, skipping");
                return;
            }
            String itemId = active._id;
            // The same item with the same id already loaded means nothing to do; a different id
            // under the same item reloads.
            if (itemId != null && itemId.equals(activeScheduleItemId)) {
                BgMusicDevice device = currentDevice;
                if (device != null && playlistId.equals(device.assetId)) {
                    return;
                }
            }
            OptiSoundV2Playlist playlist = active.playlist;
            List<OptiSoundV2Playlist.PlaylistAsset> assets;
            int trackCount;
            if (playlist != null && (assets = playlist.assets) != null) {
                trackCount = assets.size();
            } else {
                trackCount = 0;
            }
            Log.i("BGMusicCtrl",
                    "Schedule: switching to item " + active._id + " resolvedPlaylistId=" + playlistId
                    + " embeddedTracks=" + trackCount);
            // Recorded before loadAndPlay, so the next tick sees this item as active.
            activeScheduleItemId = active._id;
            loadAndPlay(deviceForScheduleItem(schedule, playlistId, active.playlist));
        }
    }

    private static void logCampaignQueueError(Throwable e) {
        Log.w("BGMusicCtrl", "Campaign selfQueue failed: " + e);
    }

    private static void logQueueFetchError(Throwable e) {
        Log.w("BGMusicCtrl", "Queue poll fetch failed: " + e);
    }

    /**
     * Runs on the I/O thread, and a null response or queue becomes an empty list. Draining starts
     * here only when there is neither a bed nor an overlay; with a bed, items play between tracks
     * through onBedTrackEnded.
     */
    private void onQueueFetched(OptiSoundQueueResponse response) {
        List<FeatureRest.AssetQueueItemRest> assetQueue;
        if (response == null || (assetQueue = response.assetQueue) == null) {
            assetQueue = new ArrayList<>();
        }
        pendingQueue = assetQueue;
        if (currentDevice == null && queueOverlay == null && !pendingQueue.isEmpty()) {
            AppExecutors.runOnMain(() -> playNextQueued());
        }
    }

    private static BackgroundMusicAsset firstPlaylistAsset(boolean shuffle, List playlists) {
        if (playlists == null || playlists.isEmpty()) {
            throw new RuntimeException("Empty playlist response");
        }
        return PlaylistConverter.toAsset((OptiSoundV2Playlist) playlists.get(0), shuffle);
    }

    /**
     * The fetched asset takes the current device's asset id so later comparisons and appendTrack
     * checks match. The playlist is rebuilt only when the song paths changed.
     */
    private void onV2PlaylistRefreshed(BackgroundMusicAsset asset) {
        BgMusicDevice device = currentDevice;
        if (device != null && device.isV2) {
            BackgroundMusicAsset current = currentAsset;
            if (current != null) {
                asset.assetId = device.assetId;
                if (songsChanged(current, asset)) {
                    currentAsset = asset;
                    loadPlaylist(currentDevice, asset);
                }
            }
        }
    }

    private static void ignoreError(Throwable e) {}

    /**
     * Arms one timer for each overlay item (an item with a playbackMode) whose next occurrence is
     * within a day. Item x firing at time t gets the key x_t. An occurrence that has already fired
     * or is already armed is skipped, so repeated calls are harmless. Timers fire on the main
     * thread, and a negative delay becomes 0.
     */
    private void armScheduledOverlays() {
        List items = scheduleItems;
        if (items == null) {
            cancelScheduledOverlays();
            return;
        }
        long now = System.currentTimeMillis();
        for (FeatureRest.ScheduleItemEmbed item : (List<FeatureRest.ScheduleItemEmbed>) items) {
            if (item != null && !TextUtils.isEmpty(item.playbackMode)) {
                long fireTime = nextOverlayFireTime(item, now);
                if (fireTime <= 0L) {
                    continue;
                }
                String itemId = item._id;
                if (itemId == null) {
                    itemId = "?";
                }
                String key = itemId + "_" + fireTime;
                if (firedKeys.contains(key) || scheduledTimers.containsKey(key)) {
                    continue;
                }
                // Upper-cased so fireScheduledOverlay can compare it with FLASH whatever case the
                // server used.
                String mode = item.playbackMode.toUpperCase(Locale.US);
                Log.i("BGMusicCtrl", "Scheduled " + mode + " \"" + item.name + "\" armed for " + new Date(fireTime));
                scheduledTimers.put(key,
                        Single.timer(Math.max(fireTime - now, 0L), TimeUnit.MILLISECONDS, schedulers.mainThread())
                        .subscribe(tick -> onOverlayTimer(item, mode, key, fireTime, tick),
                        error -> logScheduledTimerError(error)));
            }
        }
    }

    private static void notifyOverlayActive(PlaybackListener listener, boolean active) {
        listener.onOverlayActiveChanged(active);
    }

    /**
     * Refetches the campaign when its id or lastUpdateDate changes, and clears everything when
     * there is no campaign id. Example: the same id with a new lastUpdateDate disposes the old
     * fetch and starts a new one.
     */
    private void syncCampaign() {
        FeatureRest.OptiSoundV2 v2 = optiSoundV2;
        String currentCampaignId;
        if (v2 != null) {
            currentCampaignId = v2.currentCampaignId;
        } else {
            currentCampaignId = null;
        }
        if (TextUtils.isEmpty(currentCampaignId)) {
            if (campaignId != null) {
                Log.i("BGMusicCampaign", "campaign removed (was " + campaignId + ")");
            }
            campaignId = null;
            campaignUpdateDate = null;
            Disposable subscription = campaignSubscription;
            if (subscription != null) {
                subscription.dispose();
                campaignSubscription = null;
            }
            overlayController.clear();
            return;
        }
        if (currentCampaignId.equals(campaignId) && TextUtils.equals(optiSoundV2.lastUpdateDate, campaignUpdateDate)) {
            return;
        }
        campaignId = currentCampaignId;
        campaignUpdateDate = optiSoundV2.lastUpdateDate;
        Disposable subscription = campaignSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
        // Fixed here so onCampaignFetched can discard a result for a campaign that was replaced
        // meanwhile.
        String fetchedCampaignId = currentCampaignId;
        campaignSubscription = subscribeTracked(
                OptiSoundApi.getCampaign(fetchedCampaignId).subscribeOn(schedulers.io()).observeOn(schedulers.mainThread()),
                campaign -> onCampaignFetched(fetchedCampaignId, (FeatureRest.Campaign) campaign),
                error -> logCampaignFetchError(fetchedCampaignId, (Throwable) error));
    }

    private void onPlaylistRefreshTick(Long tick) {
        BgMusicDevice device = currentDevice;
        if (device != null && device.isV2) {
            refreshV2Playlist();
        }
    }

    private void onQueuePollTick(Long tick) {
        fetchQueue();
    }

    /**
     * Reuses the loaded items when the schedule id and version match the last bound schedule;
     * otherwise fetches them. scheduleDevice is set first, so onScheduleItemsFetched accepts only
     * results for this id.
     */
    private void bindSchedule(BgMusicDevice device) {
        BgMusicDevice previous = scheduleDevice;
        boolean sameAsLast = previous != null && device.scheduleId != null
                && device.scheduleId.equals(previous.scheduleId)
                && TextUtils.equals(device.scheduleVersion, previous.scheduleVersion);
        scheduleDevice = device;
        String scheduleId = device.scheduleId;
        Log.i("BGMusicCtrl", "Schedule: bind scheduleId=" + scheduleId + " sameAsLast=" + sameAsLast);
        if (sameAsLast && scheduleItems != null) {
            applySchedule();
            startScheduleTicker();
            return;
        }
        // An empty schedule id leaves the device bound but fetches nothing.
        if (TextUtils.isEmpty(scheduleId)) {
            return;
        }
        subscribeTracked(OptiSoundApi.getScheduleItems(scheduleId).subscribeOn(schedulers.io()).observeOn(schedulers.mainThread()),
                items -> onScheduleItemsFetched(scheduleId, (List) items),
                error -> onScheduleItemsFetchFailed(scheduleId, (Throwable) error));
    }

    private static void logQueuePollError(Throwable e) {
        Log.w("BGMusicCtrl", "Queue poll error: " + e);
    }

    private void stopPlaylistRefresh() {
        Disposable timer = playlistRefreshTimer;
        if (timer != null) {
            timer.dispose();
            playlistRefreshTimer = null;
        }
    }

    private void onScheduleTick(Long tick) {
        applySchedule();
    }

    /**
     * Stops the ticker, forgets the schedule, its items and its active item, and cancels pending
     * overlay timers; firedKeys are kept.
     */
    private void clearSchedule() {
        Disposable ticker = scheduleTicker;
        if (ticker != null) {
            ticker.dispose();
            scheduleTicker = null;
        }
        scheduleDevice = null;
        scheduleItems = null;
        activeScheduleItemId = null;
        cancelScheduledOverlays();
    }

    private static void logScheduleTickError(Throwable e) {
        Log.w("BGMusicCtrl", "Schedule: tick error: " + e);
    }

    /**
     * Disposes every pending timer. Fired keys stay, so re-arming skips occurrences that already
     * played.
     */
    private void cancelScheduledOverlays() {
        for (Disposable timer : (Collection<Disposable>) scheduledTimers.values()) {
            timer.dispose();
        }
        scheduledTimers.clear();
    }

    private void untrack(SerialDisposable holder) {
        subscriptions.delete(holder);
    }

    /**
     * Called by OverlayController. In FLASH mode the first message plays locally at once and is
     * recorded on the server with skipEmission set; the remaining messages, or all messages in
     * other modes, go to the server queue, which needs a device UUID.
     */
    private void onCampaignFire(List messages, String mode, boolean priority) {
        if (messages != null && !messages.isEmpty()) {
            DeviceRequest request = deviceStore.getDeviceRequest();
            String uuid;
            if (request != null) {
                uuid = request.UUID;
            } else {
                uuid = null;
            }
            if ("FLASH".equals(mode)) {
                JSONObject flash = (JSONObject) messages.get(0);
                onFlash(flash);
                if (!TextUtils.isEmpty(uuid)) {
                    subscribeTracked(
                            OptiSoundApi.flashAssets(uuid, "{\"assets\":[" + flash + "],\"skipEmission\":true}")
                            .subscribeOn(schedulers.io()),
                            response -> logCampaignFlashRecorded((ResponseBody) response),
                            error -> logCampaignFlashError((Throwable) error));
                }
                if (messages.size() > 1) {
                    sendCampaignQueue(uuid, messages.subList(1, messages.size()), priority);
                }
            } else {
                sendCampaignQueue(uuid, messages, priority);
            }
        }
    }

    /**
     * For the same asset, synced devices always rebuild the playlist, while others rebuild only if
     * the playlist is incomplete or the settings changed, once an asset is there. A new asset
     * stops polling so polling restarts below with the new asset id.
     */
    private void loadAndPlay(BgMusicDevice device) {
        BgMusicDevice previous = currentDevice;
        String previousAssetId;
        if (previous != null) {
            previousAssetId = previous.assetId;
        } else {
            previousAssetId = null;
        }
        if (previousAssetId != null && previousAssetId.equals(device.assetId)) {
            Playlist playlist;
            // Computed before currentDevice is replaced: whether the current playlist is
            // incomplete, and whether the settings differ from the old device.
            boolean needsRefresh = currentAsset != null && (playlist = currentPlaylist) != null && playlist.incomplete;
            boolean sameSettings = device.sameSettings(currentDevice);
            currentDevice = device;
            // Synced devices always restart from scratch for the same asset.
            if (device.synced) {
                releaseBedPlayer();
                BackgroundMusicAsset asset = currentAsset;
                if (asset != null) {
                    loadPlaylist(device, asset);
                }
            } else if (currentAsset != null && (needsRefresh || !sameSettings)) {
                loadPlaylist(device, currentAsset);
            }
        } else {
            currentDevice = device;
            // Stopping polling here makes the check below start it again with the new asset id.
            if (isPolling()) {
                stopPolling();
            }
            if (device.synced) {
                releaseBedPlayer();
            }
            // Non-v2 devices start from a stored asset with the same id, if there is one; v2
            // devices are not started from the store here.
            if (!device.isV2) {
                BackgroundMusicAsset asset = cachedAsset(device.assetId);
                if (asset != null) {
                    currentAsset = asset;
                    loadPlaylist(device, asset);
                }
            }
        }
        if (!isPolling()) {
            // Polling intervals come from the device config, and polling runs for this device's
            // asset id.
            DeviceConfig config = deviceStore.getDeviceConfig();
            startPolling(new AssetSyncController.PollConfig(config.backgroundMusicAppPollingInterval,
                    config.backgroundMusicAppEnsurePollingInterval, device.assetId));
        }
        Log.i("BGMusicCtrl",
                "loadAndPlay: isV2=" + device.isV2 + " accountId=" + device.accountId + " stationId="
                + device.stationId + " massiveMusicUserId=" + device.massiveMusicUserId + " analyticsService="
                + (analytics != null ? "exists" : "null"));
        boolean isV2 = device.isV2;
        // One analytics service is kept across v2 devices and updated with the new device rather
        // than recreated.
        if (isV2 && analytics == null) {
            Log.i("BGMusicCtrl", "Creating new OptiSoundAnalyticsService");
            analytics = new OptiSoundAnalyticsService(context, device);
        } else if (isV2 && analytics != null) {
            Log.i("BGMusicCtrl", "Updating analyticsService device");
            analytics.updateDevice(device);
        }
        if (device.isV2) {
            startPlaylistRefresh();
        }
    }

    /**
     * Makes up to three attempts while the result is failed and the build is not disposed; an
     * incomplete result is returned without a retry. Streams and files use different downloaders,
     * and file downloads can resume.
     */
    private TrackResult downloadTrack(String path, SingleEmitter emitter, String source) {
        int attempts = 0;
        TrackResult result;
        do {
            attempts++;
            result = (MediaUrlUtil.isStream(path) ? new StreamDownloader.Builder(path, emitter).build()
                    : new FileDownloader.Builder(path, emitter).setResumable(true).setSource(source).build())
                    .execute();
        } while (!emitter.isDisposed() && result.isFailed() && attempts < 3);
        return result;
    }

    /**
     * Only one build runs at a time: the previous one is disposed first. Building happens on the
     * I/O scheduler, results come back on the main thread, and failures are only logged.
     */
    private void loadPlaylist(BgMusicDevice device, BackgroundMusicAsset asset) {
        Disposable subscription = assetSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
        assetSubscription = playlistSingle(device, asset).subscribeOn(schedulers.io()).observeOn(schedulers.mainThread())
                .subscribe(playlist -> onPlaylistLoaded(asset, (Playlist) playlist),
                        error -> Log.w("BGMusicCtrl", "Playlist build failed: " + error));
    }

    // Plain items win when their range covers now; otherwise the first active recurring item.
    static FeatureRest.ScheduleItemEmbed findActiveItem(List items, long now) {
        // Overlay items (those with a playbackMode) are skipped. Recurring items are tested with
        // isRecurrenceActive; only the first active one is kept, and it loses to any plain item
        // whose range covers now. Plain start and end are read as local wall-clock times through
        // utcFieldsAsLocal.
        FeatureRest.ScheduleItemEmbed recurring = null;
        for (FeatureRest.ScheduleItemEmbed item : (List<FeatureRest.ScheduleItemEmbed>) items) {
            if (item == null) {
                continue;
            }
            String playbackMode = item.playbackMode;
            if (playbackMode != null && !playbackMode.isEmpty()) {
                continue;
            }
            FeatureRest.RangeEmbed range = item.range;
            long start = TimeFormatter.toMillis(range != null ? range.startDate : item.startDate);
            FeatureRest.RangeEmbed endRange = item.range;
            long end = TimeFormatter.toMillis(endRange != null ? endRange.endDate : item.endDate);
            if (!Boolean.TRUE.equals(item.single)) {
                FeatureRest.RepeatObject repeatObject = item.repeatObject;
                if (repeatObject != null) {
                    String rrule = repeatObject.rrule;
                    if (rrule != null && !rrule.isEmpty()) {
                        if (recurring == null && isRecurrenceActive(item.repeatObject.rrule, start, end, now)) {
                            recurring = item;
                        }
                        continue;
                    }
                }
            }
            // The end is exclusive: an item ending at 18:00 is no longer active at 18:00.
            if (start > 0L && end > 0L) {
                long localStart = utcFieldsAsLocal(start);
                long localEnd = utcFieldsAsLocal(end);
                if (localStart <= now && now < localEnd) {
                    return item;
                }
            }
        }
        return recurring;
    }

    // Reads the UTC wall-clock fields of the timestamp as local time.
    private static long utcFieldsAsLocal(long millis) {
        // Example: a timestamp whose UTC fields read 09:00:00 gives 09:00:00 on the same calendar
        // date in the device zone. clear() zeroes the milliseconds.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(millis);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
                utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
        return local.getTimeInMillis();
    }

    private void fireScheduledOverlay(FeatureRest.ScheduleItemEmbed item, String mode, String key, long fireTime) {
        // The timer has fired, so its entry is dropped whatever happens next.
        scheduledTimers.remove(key);
        if (firedKeys.contains(key)) {
            return;
        }
        // Marked before any other work, and re-arming is posted to run after this call, so the
        // next occurrence gets armed while this one is not armed again.
        rememberFiredKey(key);
        AppExecutors.runOnMain(() -> armScheduledOverlays());
        FeatureRest.AssetEmbed asset = item.asset;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // queuedAt is the planned fire time in UTC with milliseconds. The same occurrence
        // therefore always yields the same queuedAt, and onFlash sees a time fresh enough for its
        // two-minute window.
        String queuedAt = format.format(new Date(fireTime));
        JSONObject payload = new JSONObject();
        try {
            String assetId;
            if (asset == null || (assetId = asset._id) == null) {
                assetId = item.assetId;
            }
            // Asset fields fall back to the item's own values: assetId to item.assetId, and
            // filename to asset.name and then item.name. Duration defaults to 0 and fileType to
            // audio.
            payload.put("assetId", assetId);
            payload.put("AWSS3ID", asset != null ? asset.AWSS3ID : null);
            payload.put("bucket", asset != null ? asset.bucket : null);
            String originalFileName;
            if (asset != null) {
                originalFileName = asset.originalFileName;
                if (originalFileName == null) {
                    originalFileName = asset.name;
                }
            } else {
                originalFileName = item.name;
            }
            payload.put("filename", originalFileName);
            payload.put("queuedAt", queuedAt);
            Double duration;
            double durationValue;
            if (asset != null && (duration = asset.duration) != null) {
                durationValue = duration;
            } else {
                durationValue = 0.0;
            }
            payload.put("duration", durationValue);
            String fileType;
            if (asset == null || (fileType = asset.fileType) == null) {
                fileType = "audio";
            }
            payload.put("fileType", fileType);
        } catch (JSONException e) {
            Log.w("BGMusicCtrl", "Scheduled overlay payload build failed: " + e);
            return;
        }
        String uuid = null;
        DeviceRequest request = deviceStore.getDeviceRequest();
        if (request != null) {
            uuid = request.UUID;
        }
        // FLASH plays locally at once and is then recorded on the server with skipEmission. QUEUE
        // is only sent to the server (priority false) and plays once the queue refetch returns it.
        // Without a UUID a FLASH still plays locally, while a QUEUE item is not sent.
        if ("FLASH".equals(mode)) {
            Log.i("BGMusicCtrl", "Scheduled FLASH firing " + payload.optString("filename"));
            onFlash(payload);
            if (!TextUtils.isEmpty(uuid)) {
                String body = "{\"assets\":[" + payload.toString() + "],\"skipEmission\":true}";
                subscribeTracked(OptiSoundApi.flashAssets(uuid, body).subscribeOn(schedulers.io()),
                        response -> logScheduledFlashRecorded((ResponseBody) response),
                        error -> logScheduledFlashError((Throwable) error));
            }
        } else {
            Log.i("BGMusicCtrl", "Scheduled QUEUE firing " + payload.optString("filename"));
            if (!TextUtils.isEmpty(uuid)) {
                String body = "{\"assets\":[" + payload.toString() + "],\"priority\":false}";
                subscribeTracked(OptiSoundApi.queueAssets(uuid, body).subscribeOn(schedulers.io()),
                        response -> onScheduledQueueRecorded((ResponseBody) response),
                        error -> logScheduledQueueError((Throwable) error));
            }
        }
    }

    // The local day of {@code day} at the UTC time of day of {@code timeSource}.
    private static long atTimeOfDay(long timeSource, long day) {
        // Example: a timeSource whose UTC time is 21:15:00.500 and a day anywhere within some
        // local day give 21:15:00.500 on that local day.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(timeSource);
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(day);
        local.set(Calendar.HOUR_OF_DAY, utc.get(Calendar.HOUR_OF_DAY));
        local.set(Calendar.MINUTE, utc.get(Calendar.MINUTE));
        local.set(Calendar.SECOND, utc.get(Calendar.SECOND));
        local.set(Calendar.MILLISECOND, utc.get(Calendar.MILLISECOND));
        return local.getTimeInMillis();
    }

    /**
     * The store holds one asset, which is used only when its id matches.
     */
    private BackgroundMusicAsset cachedAsset(String assetId) {
        BackgroundMusicAsset asset = deviceStore.getBackgroundMusicAsset();
        if (asset != null && assetId.equals(asset.assetId)) {
            return asset;
        }
        return null;
    }

    /**
     * Deferred: the build starts only on subscription, on whatever scheduler the caller picks.
     */
    private Single playlistSingle(BgMusicDevice device, BackgroundMusicAsset asset) {
        return Single.create(emitter -> buildPlaylist(asset, device, emitter));
    }

    /**
     * Reads the duration in milliseconds from the file's metadata. Any exception, including a
     * missing duration that makes parseLong fail, gives 0, and the retriever is released on both
     * paths.
     */
    private long readDuration(File file) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long duration;
            try {
                retriever.setDataSource(context, Uri.fromFile(file));
                duration = Long.parseLong(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Throwable e) {
                try {
                    retriever.release();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            retriever.release();
            return duration;
        } catch (Exception e) {
            return 0L;
        }
    }

    // Plays a newly assigned flash asset when it is recent; a stale one is only remembered.
    private void detectFlashChange(FeatureRest.OptiSoundV2 previous) {
        // Only a change against the previous feature block counts. A flash younger than 120
        // seconds goes to onFlash with an empty payload, which makes onFlash read the flash from
        // the cached feature block. Example: a flash queued 90 s ago plays, while one queued 300 s
        // ago is only stored in lastFlashKey, so a later signal for it is treated as a duplicate.
        FeatureRest.OptiSoundV2 v2 = optiSoundV2;
        if (v2 != null) {
            FeatureRest.FlashAssetRest flashAsset = v2.flashAsset;
            if (flashAsset != null) {
                String previousKey;
                if (previous != null && previous.flashAsset != null) {
                    String assetId = previous.flashAsset.assetId;
                    String queuedAt = previous.flashAsset.queuedAt;
                    previousKey = (assetId == null ? "?" : assetId) + "_" + (queuedAt == null ? "?" : queuedAt);
                } else {
                    previousKey = null;
                }
                String assetId = flashAsset.assetId;
                String queuedAt = flashAsset.queuedAt;
                String key = (assetId == null ? "?" : assetId) + "_" + (queuedAt != null ? queuedAt : "?");
                if (key.equals(previousKey)) {
                    return;
                }
                String flashQueuedAt = flashAsset.queuedAt;
                long queuedMillis;
                if (flashQueuedAt != null) {
                    queuedMillis = TimeFormatter.toMillis(flashQueuedAt);
                } else {
                    queuedMillis = 0L;
                }
                if (queuedMillis > 0L && System.currentTimeMillis() - queuedMillis <= 120000L) {
                    Log.i("BGMusicCtrl",
                            "Flash auto-detect (deviceChange): new flashAsset " + key + " (prev=" + previousKey
                            + ") \u2014 playing overlay");
                    onFlash(new JSONObject());
                    return;
                }
                Log.i("BGMusicCtrl",
                        "Flash auto-detect: flashAsset stale (" + key + ", age="
                        + (queuedMillis > 0L ? (System.currentTimeMillis() - queuedMillis) / 1000L + "s" : "unknown")
                        + ") \u2014 ignoring boot replay");
                lastFlashKey = key;
            }
        }
    }

    private void drainQueueIfIdle() {
        // Plays a queued item only when there is neither an overlay nor a bed; with a bed, items
        // wait for the end of a track.
        if (queueOverlay != null) {
            return;
        }
        if (currentDevice != null) {
            return;
        }
        playNextQueued();
    }

    public boolean isOverlayActive() {
        return overlayActive;
    }

    protected void onAssetUpdated(BackgroundMusicAsset asset) {
        // Applies a fetched asset only for the current device. It counts as changed when there was
        // no asset before or the id or lastUpdated differ. For v2 the song count is also compared,
        // so 13 songs against 12 rebuilds even with the same lastUpdated.
        BgMusicDevice device = currentDevice;
        if (device != null && device.assetId.equals(asset.assetId)) {
            BackgroundMusicAsset current = currentAsset;
            boolean changed;
            if (current != null && current.assetId.equals(asset.assetId)
                    && TextUtils.equals(current.lastUpdated, asset.lastUpdated)) {
                changed = false;
            } else {
                changed = true;
            }
            if (!changed && currentDevice.isV2 && current != null && asset.songs != null) {
                List<BackgroundMusicAsset.Item> songs = current.songs;
                changed = (songs != null ? songs.size() : 0) != asset.songs.size();
            }
            if (changed) {
                currentAsset = asset;
                loadPlaylist(currentDevice, asset);
            }
        }
    }

    public void onNetworkChanged(boolean connected) {
        // On reconnect an incomplete playlist is rebuilt so the missing downloads are tried again,
        // and queued analytics are flushed.
        if (connected) {
            BgMusicDevice device = currentDevice;
            if (device != null) {
                BackgroundMusicAsset asset = currentAsset;
                if (asset != null) {
                    Playlist playlist = currentPlaylist;
                    if (playlist != null && playlist.incomplete) {
                        loadPlaylist(device, asset);
                    }
                }
            }
        }
        if (connected) {
            OptiSoundAnalyticsService service = analytics;
            if (service != null) {
                service.flush();
            }
        }
    }

    public void setVideoPlaying(boolean videoPlaying) {
        // The flag is stored first because playNextQueued, onOverlayFinished and onPlaylistReady
        // read it. A starting video saves the bed position, releases the bed and cuts a queue
        // overlay but not a flash; when the video ends, the bed restarts from currentPlaylist at
        // the saved position.
        this.videoPlaying = videoPlaying;
        if (videoPlaying) {
            BedPlayer player = bedPlayer;
            if (player != null) {
                resumePosition = player.getPosition();
                releaseBedPlayer();
            }
            if (queueOverlay != null && !flashPlaying) {
                Log.i("BGMusicCtrl", "Video started \u2014 cutting carry-over QUEUE overlay");
                queueOverlay.release();
                queueOverlay = null;
                setOverlayActive(false);
            }
        } else {
            Playlist playlist = currentPlaylist;
            if (playlist != null) {
                startBed(playlist);
            }
        }
    }

    /**
     * Does nothing without a device. Otherwise the bed is released and the playlist rebuilt from
     * currentAsset, once there is one.
     */
    public void reload() {
        // Reading currentAsset after releasing the bed means a missing asset leaves the device
        // with no bed until the next asset update.
        if (currentDevice != null) {
            releaseBedPlayer();
            BackgroundMusicAsset asset = currentAsset;
            if (asset != null) {
                loadPlaylist(currentDevice, asset);
            }
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setQueueGate(QueueGate queueGate) {
        gate = queueGate;
    }

    public void release() {
        // Tears everything down in one pass: the campaign, bed state and build, timers and
        // schedule, the queue, all tracked requests, polling, both players, flash registration,
        // dedupe keys and analytics, which is stopped before it is shut down.
        overlayController.release();
        campaignId = null;
        campaignUpdateDate = null;
        campaignSubscription = null;
        currentDevice = null;
        currentAsset = null;
        currentPlaylist = null;
        videoPlaying = false;
        Disposable subscription = assetSubscription;
        if (subscription != null) {
            subscription.dispose();
            assetSubscription = null;
        }
        stopPlaylistRefresh();
        clearSchedule();
        stopQueuePolling();
        subscriptions.clear();
        if (isPolling()) {
            stopPolling();
        }
        releaseBedPlayer();
        FlashOverlayPlayer overlay = queueOverlay;
        if (overlay != null) {
            overlay.release();
            queueOverlay = null;
        }
        setOverlayActive(false);
        optiSoundV2 = null;
        unregisterFlash();
        lastFlashKey = null;
        playedKeys.clear();
        firedKeys.clear();
        OptiSoundAnalyticsService service = analytics;
        if (service != null) {
            service.stop();
            analytics.shutdown();
            analytics = null;
        }
    }

    @Override
    protected Single fetchAsset(String assetId) {
        // Three sources, each saved to the store on success: for v2, the device's embedded
        // playlist when it has tracks, otherwise the first playlist from the API; for other
        // devices, the background music asset endpoint. Every path stamps the requested asset id
        // on the result.
        BgMusicDevice device = currentDevice;
        if (device != null && device.isV2) {
            boolean shuffle = device.shuffle;
            OptiSoundV2Playlist playlist = device.embeddedPlaylist;
            if (playlist != null) {
                List<OptiSoundV2Playlist.PlaylistAsset> assets = playlist.assets;
                if (assets != null && !assets.isEmpty()) {
                    Log.i("BGMusicCtrl",
                            "fetchAsset: using embedded mirror playlist (id=" + playlist._id + ", tracks="
                            + playlist.assets.size() + ")");
                    Single single = Single.fromCallable(() -> embeddedPlaylistAsset(playlist, shuffle, assetId));
                    return single.doOnSuccess(asset -> deviceStore.setBackgroundMusicAsset((BackgroundMusicAsset) asset));
                }
            }
            Log.i("BGMusicCtrl", "fetchAsset: embedded playlist missing, falling back to REST for " + assetId);
            Single single = OptiSoundApi.getPlaylists(assetId)
                    .map(playlists -> firstV2PlaylistAsset(shuffle, playlists))
                    .map(asset -> withV2AssetId(assetId, asset));
            return single.doOnSuccess(asset -> deviceStore.setBackgroundMusicAsset((BackgroundMusicAsset) asset));
        }
        Single single = OptiSoundApi.getBackgroundMusicAsset(assetId)
                .map(asset -> withAssetId(assetId, asset));
        return single.doOnSuccess(asset -> deviceStore.setBackgroundMusicAsset((BackgroundMusicAsset) asset));
    }

    public void bindData(Device device, boolean opsScheduleOn) {
        // Entry point for new device data. The feature block is stored, and flash registration and
        // the campaign follow it first. The device then becomes a schedule, a direct bed,
        // standalone overlay mode when only v2 is enabled, or a full release.
        FeatureRest.OptiSoundV2 previous = optiSoundV2;
        FeatureRest feature;
        FeatureRest.OptiSoundV2 optisoundV2;
        if (device != null && (feature = device.feature) != null) {
            optisoundV2 = feature.optisoundV2;
        } else {
            optisoundV2 = null;
        }
        optiSoundV2 = optisoundV2;
        updateFlashRegistration();
        syncCampaign();
        BgMusicDevice bmDevice = BgMusicDevice.fromDevice(device, opsScheduleOn);
        FeatureRest.OptiSoundV2 v2 = optiSoundV2;
        FeatureRest deviceFeature;
        Object isOnHold;
        if (device != null && (deviceFeature = device.feature) != null) {
            isOnHold = deviceFeature.isOnHold;
        } else {
            // This string only fills the log line.
            isOnHold = "null";
        }
        Log.i("BGMusicSched",
                "bindData: opsScheduleOn=" + opsScheduleOn + " v2.currentType="
                + (v2 != null ? v2.currentType : "null") + " v2.scheduleId=" + (v2 != null ? v2.scheduleId : "null")
                + " v2.enabled=" + (v2 != null ? v2.enabled : "null") + " isOnHold="
                + isOnHold + " -> bmDevice="
                + (bmDevice != null ? bmDevice.isSchedule() ? "SCHEDULE" : "station:" + bmDevice.assetId : "null"));
        if (bmDevice != null) {
            if (bmDevice.isSchedule()) {
                bindSchedule(bmDevice);
            } else {
                if (scheduleDevice != null) {
                    clearSchedule();
                }
                loadAndPlay(bmDevice);
            }
            // Flash detection runs after the bed is set up and compares with the feature block
            // from before this call.
            detectFlashChange(previous);
            startQueuePolling();
        } else {
            FeatureRest.OptiSoundV2 current = optiSoundV2;
            if (current != null && current.enabled) {
                List<FeatureRest.AssetQueueItemRest> assetQueue = optiSoundV2.assetQueue;
                Log.i("BGMusicCtrl",
                        "bindData: no bed assigned, v2 enabled \u2014 running standalone overlay mode (flash count="
                        + (optiSoundV2.flashAsset != null ? 1 : 0) + ", queue="
                        + (assetQueue != null ? assetQueue.size() : 0) + ")");
                // Standalone overlay mode: there is no bed, but flashes, queue draining and queue
                // polling continue.
                clearBed();
                detectFlashChange(previous);
                drainQueueIfIdle();
                startQueuePolling();
                // startQueuePolling fetches only when it first starts, so a changed lastUpdateDate
                // needs an extra fetch here.
                if (previous == null || !TextUtils.equals(previous.lastUpdateDate, optiSoundV2.lastUpdateDate)) {
                    fetchQueue();
                }
            } else {
                release();
            }
        }
    }

    @Override
    public void onFlash(JSONObject payload) {
        // The payload's fields are used when it carries an AWSS3ID; otherwise the flash stored in
        // the feature block is played. A key equal to lastFlashKey is ignored. Playing needs a
        // queuedAt no more than 120000 ms (two minutes) old; an older or unparseable one is only
        // remembered, so repeats are dropped.
        String queuedAt = null;
        String assetId;
        if (payload != null) {
            assetId = payload.optString("assetId", null);
        } else {
            assetId = null;
        }
        String awsS3Id;
        if (payload != null) {
            awsS3Id = payload.optString("AWSS3ID", null);
        } else {
            awsS3Id = null;
        }
        String bucket = payload != null ? payload.optString("bucket", null) : null;
        String filename;
        if (payload != null) {
            filename = payload.optString("filename", null);
        } else {
            filename = null;
        }
        if (payload != null) {
            queuedAt = payload.optString("queuedAt", null);
        }
        if (TextUtils.isEmpty(awsS3Id)) {
            FeatureRest.OptiSoundV2 v2 = optiSoundV2;
            if (v2 == null) {
                Log.i("BGMusicCtrl",
                        "Flash: signal received but no flashAsset payload and no cached state \u2014 ignoring");
                return;
            }
            FeatureRest.FlashAssetRest flashAsset = v2.flashAsset;
            if (flashAsset == null) {
                Log.i("BGMusicCtrl",
                        "Flash: signal received but no flashAsset payload and no cached state \u2014 ignoring");
                return;
            }
            assetId = flashAsset.assetId;
            awsS3Id = flashAsset.AWSS3ID;
            bucket = flashAsset.bucket;
            filename = flashAsset.filename;
            queuedAt = flashAsset.queuedAt;
        }
        String key = (assetId != null ? assetId : "?") + "_" + (queuedAt != null ? queuedAt : "?");
        if (key.equals(lastFlashKey)) {
            Log.i("BGMusicCtrl", "Flash: duplicate signal for " + key + " \u2014 ignoring");
            return;
        }
        long queuedMillis;
        if (queuedAt != null) {
            queuedMillis = TimeFormatter.toMillis(queuedAt);
        } else {
            queuedMillis = 0L;
        }
        if (queuedMillis > 0L && System.currentTimeMillis() - queuedMillis <= 120000L) {
            String url = resolveOverlayUrl(awsS3Id, bucket);
            if (url == null) {
                Log.w("BGMusicCtrl", "Flash: " + filename + " has no AWSS3ID; nothing to play");
                return;
            }
            Log.i("BGMusicCtrl",
                    "Flash: playing overlay assetId=" + assetId + " name=" + filename + " (source="
                    + (payload != null && payload.length() > 0 ? "signal-payload" : "cached-state") + ")");
            // The key is remembered and the overlay marked as a flash, so a repeated signal is
            // ignored and a starting video does not cut it.
            lastFlashKey = key;
            flashPlaying = true;
            playOverlay(url);
            return;
        }
        if (queuedMillis <= 0L) {
            Log.w("BGMusicCtrl",
                    "Flash: un-ageable flash (" + key
                    + ", missing/unparseable queuedAt) \u2014 ignoring; a writer is not stamping queuedAt");
        } else {
            Log.i("BGMusicCtrl",
                    "Flash: signal for stale flash (" + key + ", age="
                    + (System.currentTimeMillis() - queuedMillis) / 1000L + "s) \u2014 ignoring");
        }
        lastFlashKey = key;
    }

    @Override
    protected void onAssetFetched(Object asset) {
        onAssetUpdated((BackgroundMusicAsset) asset);
    }

    @Override
    protected void stopPolling() {
        // Flash registration may depend on polling, so it is checked again after polling stops.
        super.stopPolling();
        updateFlashRegistration();
    }

    public boolean hasBed() {
        // True while a bed device is set, even before its playlist is built.
        return currentDevice != null;
    }

    /**
     * Supplied by the host to hold the bed back; consulted through shouldHoldForVideo when a
     * playlist becomes ready.
     */
    public interface QueueGate {
        boolean shouldHold();
    }
}

package com.melrizo.player.util;

import android.util.Log;

import com.melrizo.player.App;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import scheduling.SchedulerProvider;

/**
 * Keeps an asset in sync with the server: startPolling fetches it at once, then again
 * ensurePollingInterval seconds after each success and pollingInterval seconds after each
 * failure, and hands every fetched asset to onAssetFetched on the main thread. Flash signals for
 * the controller arrive in onFlash.
 */
public abstract class AssetSyncController {

    /** Intervals in seconds; 0 or less takes the default. */
    public static class PollConfig {
        public final long pollingInterval;
        public final long ensurePollingInterval;
        public final String assetId;

        public PollConfig(long pollingInterval, long ensurePollingInterval, String assetId) {
            this.pollingInterval = pollingInterval > 0 ? pollingInterval : 60L;
            this.ensurePollingInterval = ensurePollingInterval > 0 ? ensurePollingInterval : 3600L;
            this.assetId = assetId;
        }
    }

    protected final SchedulerProvider schedulers = App.getInstance().schedulers;
    private PollConfig pollConfig;
    private Disposable poll;

    protected abstract Single fetchAsset(String assetId);

    protected abstract void onAssetFetched(Object asset);

    /** A flash signal (the flash asset as JSON), on the main thread. */
    public abstract void onFlash(JSONObject payload);

    public boolean isPolling() {
        return pollConfig != null;
    }

    public void startPolling(PollConfig config) {
        stopPolling();
        pollConfig = config;
        poll(0L);
    }

    protected void stopPolling() {
        pollConfig = null;
        if (poll != null) {
            poll.dispose();
            poll = null;
        }
    }

    private void poll(long delaySeconds) {
        PollConfig config = pollConfig;
        poll = Single.timer(delaySeconds, TimeUnit.SECONDS, schedulers.io())
                .flatMap(tick -> (Single<?>) fetchAsset(config.assetId))
                .observeOn(schedulers.mainThread())
                .subscribe(asset -> onPolled(config, asset), error -> onPollFailed(config, error));
    }

    private void onPolled(PollConfig config, Object asset) {
        if (config != pollConfig) {
            return;
        }
        poll(config.ensurePollingInterval);
        onAssetFetched(asset);
    }

    private void onPollFailed(PollConfig config, Throwable error) {
        Log.w("AssetSync", "fetch " + config.assetId + " failed: " + error);
        if (config == pollConfig) {
            poll(config.pollingInterval);
        }
    }
}

/*
 * Keeps a self-rescheduling background check for app updates running under WorkManager.
 * requestWork turns an AutoUpdate setting into one unique one-shot request. The request is delayed
 * until the next slot, held until the network is connected, and carries the setting as input data.
 * When the request runs, createWork rebuilds the setting from that data, runs the update check,
 * shows its message, and enqueues the next request whatever the check's outcome, so each run leads
 * to the next. A static cancellation flag, set by cancelWork and cleared by requestWork, makes
 * runs fail without rescheduling, which ends the chain.
 */
package com.melrizo.player.data.updater;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.Toaster;
import com.melrizo.player.vo.AutoUpdate;

import io.reactivex.Single;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import update.AppUpdateChecker;

public class UpdateAppWorker extends RxWorker {

    /**
     * Input-data keys: buildWorkRequest writes these four and createWork reads the same four, so
     * renaming one side alone makes createWork read 0 for that field.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_EVERY_HOUR = "everyHour";
    private static final String KEY_EVERYDAY_HOUR = "everydayHour";
    private static final String KEY_EVERYDAY_MINUTE = "everydayMinute";

    /**
     * Every enqueue and cancel uses this one unique name, so at most one pending request of this
     * chain exists at a time.
     */
    private static final String UNIQUE_NAME = "UpdateAppWorker";

    // Thread-safe cancellation flag
    private static final AtomicBoolean cancelled = new AtomicBoolean(false);

    private final AppUpdateChecker updateChecker;

    public UpdateAppWorker(Context context, WorkerParameters params) {
        super(context, params);
        updateChecker = new AppUpdateChecker(context);
    }

    public static void cancelWork(Context context) {
        Logger.error("UpdateAppWorker::cancelWork");
        // The flag is set before the WorkManager cancel, which runs later on the background
        // executor, so a run that starts in between still sees the flag and stops.
        cancelled.set(true);
        AppExecutors.background.execute(() -> cancelUniqueWork(context));
    }

    /**
     * Returns the wait until the next slot on the device's local clock. For EVERY with everyHour 3
     * at 10:20, minutesToNextHour is 40 and hoursToWait is 3 - 10 % 3 - 1 = 1, so the wait is 40 +
     * 60 = 100 minutes, landing on 12:00, the next hour divisible by 3. Seconds past the current
     * minute are not subtracted.
     */
    private static long computeDelayMillis(AutoUpdate autoUpdate) {
        switch (autoUpdate.type) {
            case AutoUpdate.EVERY -> {
                // Schedule next run based on interval
                Calendar now = Calendar.getInstance();
                int nowHour = now.get(Calendar.HOUR_OF_DAY);
                int nowMinute = now.get(Calendar.MINUTE);
                int minutesToNextHour = 60 - nowMinute;
                int hoursToWait = autoUpdate.everyHour - nowHour % autoUpdate.everyHour - 1;
                int totalMinutesToWait =
                        hoursToWait > 0 ? minutesToNextHour + hoursToWait * 60 : minutesToNextHour;
                return totalMinutesToWait * 60 * 1000L;
            }
            case AutoUpdate.EVERY_DAY -> {
                // Schedule next run based on specific time
                Calendar now = Calendar.getInstance();
                Calendar target = Calendar.getInstance();
                target.set(Calendar.HOUR_OF_DAY, autoUpdate.everydayHour);
                target.set(Calendar.MINUTE, autoUpdate.everydayMinute);
                target.set(Calendar.SECOND, 0);
                target.set(Calendar.MILLISECOND, 0);

                // Example: at 22:00 with a 07:30 target, today's 07:30 has passed, so the target
                // moves to tomorrow and the wait is 9.5 hours.
                if (target.before(now)) {
                    target.add(Calendar.HOUR_OF_DAY, 24);
                }

                return target.getTimeInMillis() - now.getTimeInMillis();
            }
            // Reached for OFF or any other type; requestWork never passes OFF here, because it
            // cancels instead.
            default -> throw new RuntimeException("Not support auto update type " + autoUpdate.type);
        }
    }

    private static OneTimeWorkRequest buildWorkRequest(AutoUpdate autoUpdate) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data inputData = new Data.Builder()
                .putInt(KEY_TYPE, autoUpdate.type)
                .putInt(KEY_EVERY_HOUR, autoUpdate.everyHour)
                .putInt(KEY_EVERYDAY_HOUR, autoUpdate.everydayHour)
                .putInt(KEY_EVERYDAY_MINUTE, autoUpdate.everydayMinute)
                .build();

        // The delay is computed at build time, so each reschedule measures from the moment the
        // previous run finished.
        long delayMillis = computeDelayMillis(autoUpdate);

        Logger.error("UpdateAppWorker::getWorkRequest " + delayMillis);
        return new OneTimeWorkRequest.Builder(UpdateAppWorker.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    private static void cancelUniqueWork(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_NAME);
    }

    private static void showMessage(Context context, String msg) {
        Toaster.show(context, msg);
    }

    private static void scheduleNextCheck(Context context, AutoUpdate autoUpdate) {
        // Schedule the next periodic check
        enqueueWorkAsync(context, autoUpdate);
    }

    private static ListenableWorker.Result successResult(String msg) {
        return ListenableWorker.Result.success();
    }

    private static ListenableWorker.Result failureResult(Throwable error) {
        return ListenableWorker.Result.failure();
    }

    private static void enqueueUniqueWork(AutoUpdate autoUpdate, Context context) {
        OneTimeWorkRequest request = buildWorkRequest(autoUpdate);
        // REPLACE cancels any pending request of this name and puts this one in its place, so
        // calling requestWork again with new settings swaps the schedule rather than adding a
        // second chain.
        WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    private static void enqueueWorkAsync(Context context, AutoUpdate autoUpdate) {
        AppExecutors.background.execute(() -> enqueueUniqueWork(autoUpdate, context));
    }

    public static void requestWork(Context context, AutoUpdate autoUpdate) {
        if (autoUpdate.type == AutoUpdate.OFF) {
            cancelWork(context);
        } else {
            Logger.error("UpdateAppWorker::requestWork");
            // Reset the cancellation flag before scheduling new work
            cancelled.set(false);
            enqueueWorkAsync(context, autoUpdate);
        }
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        // This early failure never reaches doFinally, so nothing is rescheduled and the chain
        // stops here.
        if (isStopped() || cancelled.get()) {
            return Single.just(ListenableWorker.Result.failure());
        }

        Context context = getApplicationContext();

        // Extract auto-update config from WorkManager input data
        int type = getInputData().getInt(KEY_TYPE, 0);
        int everyHour = getInputData().getInt(KEY_EVERY_HOUR, 0);
        int everydayHour = getInputData().getInt(KEY_EVERYDAY_HOUR, 0);
        int everydayMinute = getInputData().getInt(KEY_EVERYDAY_MINUTE, 0);
        AutoUpdate autoUpdate = new AutoUpdate(type, everyHour, everydayHour, everydayMinute);

        // doFinally runs after success or error, so a failed check still books the next run.
        // onErrorReturn turns the error into a failure result instead of an error signal.
        return updateChecker.checkForUpdate(context, "5.19.53")
                            .doOnSuccess(msg -> showMessage(context, msg))
                            .doFinally(() -> scheduleNextCheck(context, autoUpdate))
                            .map(UpdateAppWorker::successResult)
                            .onErrorReturn(UpdateAppWorker::failureResult);
    }
}

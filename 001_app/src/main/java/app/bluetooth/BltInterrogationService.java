/*
 * Interrogates Bluetooth devices over connections, with at most maxConnections at once. enqueue
 * adds to a priority queue, and drainQueue moves entries into connectingAddresses and emits them
 * on connectRequests. startService turns each request into a timed connection attempt, and
 * onConnectResult then retries, or publishes the result, frees the slot and drains again. When
 * maxConnections is zero, enqueue, clearQueue and startService do nothing.
 */
package app.bluetooth;

import scheduling.SchedulerProvider;

import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.Device;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BltInterrogationService {
    /**
     * Carries both new requests from drainQueue and retries from onConnectResult.
     */
    private final PublishSubject connectRequests;
    /**
     * Ordered by ResultComparator. 20 is only the starting capacity, not a limit.
     */
    private final PriorityQueue waitingQueue;
    /**
     * Addresses holding a connection slot. drainQueue keeps their count below maxConnections
     * before it adds another.
     */
    private final Set connectingAddresses;
    private final PublishSubject resultSubject;
    private final SchedulerProvider scheduler;
    private int maxConnections = 0;
    private Disposable connectSubscription;

    public BltInterrogationService(SchedulerProvider scheduler) {
        this.connectRequests = PublishSubject.create();
        this.waitingQueue = new PriorityQueue(20, new ResultComparator());
        this.connectingAddresses = new HashSet();
        this.resultSubject = PublishSubject.create();
        this.scheduler = scheduler;
    }

    /**
     * Times out after 10 seconds. Any error, including the timeout, becomes the result itself, so
     * the stream keeps going and onConnectResult judges by the result's flags. The device is
     * disconnected after every attempt and also when the attempt is disposed.
     */
    private Single connect(BltScanResult result) {
        if (result == null) {
            return Single.error(new IllegalArgumentException("BltScanResult cannot be null"));
        }

        return result.openConnection().timeout(10L, TimeUnit.SECONDS).onErrorReturn(error -> BltInterrogationService.keepResult(result, error)).doOnEvent((value, error) -> BltInterrogationService.disconnectAfterAttempt(result, value, error)).doOnDispose(result::disconnect);
    }

    /**
     * A failed attempt keeps its slot while retries remain and is sent again. Example: with
     * retries at 2 the device gets three attempts, with retries going 2 to 1 to 0, and the result
     * is published after the third.
     */
    private void onConnectResult(BltScanResult result) {
        if(result.record == null) {
            return;
        }

        result.record.done = true;

        if (result.interrogated && result.interrogationSucceeded) {
            result.record.complete = true;
        } else if(result.retries > 0) {
            result.retries--;
            this.connectRequests.onNext(result);
            return;
        }

        // Publishes before the slot is freed, so the controller sees the result before the next
        // device is connected.
        this.resultSubject.onNext(result);
        this.connectingAddresses.remove(result.getAddress());
        this.drainQueue();
    }

    /**
     * Example: with maxConnections 2, one address connecting and three waiting, one entry is moved
     * and two stay queued.
     */
    private void drainQueue() {
        while (!this.waitingQueue.isEmpty() && this.connectingAddresses.size() < this.maxConnections) {
            BltScanResult next = (BltScanResult) this.waitingQueue.poll();
            if (next == null) {
                continue;
            }

            this.connectingAddresses.add(next.getAddress());
            this.connectRequests.onNext(next);
        }
    }

    /**
     * Turns the error into the original result, so a failed connection still reaches
     * onConnectResult.
     */
    private static BltScanResult keepResult(BltScanResult result, Throwable error) {
        return result;
    }

    /**
     * Disconnects whatever the outcome; a connection cut off by a stop or restart is disconnected
     * on dispose.
     */
    private static void disconnectAfterAttempt(BltScanResult result, BltScanResult value, Throwable error) {
        result.disconnect();
    }

    private ObservableSource connectAndFinish(BltScanResult result) {
        return this.connect(result).toObservable();
    }

    private static void logConnectionError(Throwable e) {
        Logger.error("BltInterrogationService::Device connection error: " + e.getMessage());
    }

    /**
     * No feature means zero connections. A new value reaches the flatMap limit only when
     * startService runs again.
     */
    public void updateConfig(Device device) {
        if (device.feature != null) {
            this.maxConnections = device.feature.bluetoothScannerMaxBleConnections;
        } else {
            this.maxConnections = 0;
        }

    }

    /**
     * Only waiting entries are dropped. Addresses in connectingAddresses keep their slots.
     */
    public void clearQueue() {
        if (this.maxConnections == 0) {
            return;
        }

        this.waitingQueue.clear();
    }

    /**
     * Disposing cancels connection attempts in flight, and doOnDispose disconnects them.
     */
    public void stopSubscription() {
        if (this.connectSubscription != null) {
            this.connectSubscription.dispose();
            this.connectSubscription = null;
        }
    }

    /**
     * hide() keeps callers from pushing into the subject.
     */
    public Observable results() {
        return this.resultSubject.hide();
    }

    public void startService() {
        if (this.connectSubscription != null) {
            this.connectSubscription.dispose();
        }
        // Connections of an earlier run never finish now, so their addresses give up their slots.
        this.connectingAddresses.clear();

        if (this.maxConnections == 0) {
            return;
        }
        // flatMap limits concurrent connections to maxConnections as well. Results and errors are
        // handled by onConnectResult and logConnectionError.
        connectSubscription = connectRequests.flatMap(request -> BltInterrogationService.this.connectAndFinish((BltScanResult) request), maxConnections).subscribeOn(scheduler.mainThread()).subscribe(result -> BltInterrogationService.this.onConnectResult((BltScanResult) result), error -> BltInterrogationService.logConnectionError((Throwable) error));
    }

    /**
     * Only addresses already connecting are rejected. An address waiting in the queue can be added
     * again.
     */
    public void enqueue(BltScanResult result) {
        if (this.maxConnections == 0) {
            return;
        }

        if (this.connectingAddresses.contains(result.getAddress())) {
            return;
        }

        this.waitingQueue.add(result);
        this.drainQueue();
    }
}

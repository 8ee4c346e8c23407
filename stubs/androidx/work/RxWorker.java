// Stand-in for androidx.work.RxWorker of work-rxjava2 (not served here), over RxJava 2 and
// work-runtime: startWork() subscribes to createWork() on the background scheduler and completes
// the work's future with its result or error; onStopped() disposes the subscription.
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    private volatile Disposable subscription;

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /** Called on the main thread; the Single is subscribed on getBackgroundScheduler(). */
    public abstract Single<Result> createWork();

    /** WorkManager's background executor, as a Scheduler. */
    protected Scheduler getBackgroundScheduler() {
        return Schedulers.from(getBackgroundExecutor());
    }

    @Override
    public ListenableFuture<Result> startWork() {
        SettableFuture<Result> future = SettableFuture.create();
        subscription = createWork()
                .subscribeOn(getBackgroundScheduler())
                .subscribe(future::set, future::setException);
        return future;
    }

    @Override
    public void onStopped() {
        Disposable current = subscription;
        if (current != null) {
            current.dispose();
        }
    }
}

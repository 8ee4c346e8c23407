/*
 * Holds the three Rx schedulers the app runs work on: blocking I/O, CPU-bound computation and the
 * Android main thread, each returned unchanged by its getter.
 */
package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's Rx schedulers in one place, so that tests can hand in their own.
 */
public class SchedulerProvider {
    private final Scheduler io;
    private final Scheduler computation;
    private final Scheduler mainThread;

    public SchedulerProvider() {
        // Uses RxJava's shared io and computation pools and RxAndroid's main-looper scheduler.
        this(Schedulers.io(), Schedulers.computation(), AndroidSchedulers.mainThread());
    }

    public SchedulerProvider(Scheduler io, Scheduler computation, Scheduler mainThread) {
        this.io = io;
        this.computation = computation;
        this.mainThread = mainThread;
    }

    public Scheduler io() {
        return io;
    }

    public Scheduler computationScheduler() {
        return computation;
    }

    public Scheduler mainThread() {
        return mainThread;
    }
}

package report;

import android.content.Context;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.ScreenInfo;

import core.Analytics;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import overlay.ScreenController;
import scheduling.SchedulerProvider;

import java.util.concurrent.TimeUnit;

/**
 * Reports the device's state as an analytics event: when the main screen comes to the
 * foreground, every hour while it stays there, and on the events the caller names (for example
 * "network_change"). A report holds the reason, the bound device and the screen.
 */
public class DeviceReporter {
    private final Context context;
    private final Analytics analytics;
    private final SchedulerProvider schedulers;
    private final ScreenController screenController;
    private Device device;
    private Disposable heartbeat;

    public DeviceReporter(Context context, Analytics analytics, SchedulerProvider schedulers, ScreenController screenController) {
        this.context = context;
        this.analytics = analytics;
        this.schedulers = schedulers;
        this.screenController = screenController;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void start() {
        stop();
        report("foreground");
        heartbeat = Observable.interval(1, TimeUnit.HOURS, schedulers.computationScheduler())
                .observeOn(schedulers.mainThread())
                .subscribe(t -> report("heartbeat"));
    }

    public void stop() {
        if (heartbeat != null) {
            heartbeat.dispose();
            heartbeat = null;
        }
    }

    public void report(String reason) {
        Device current = device;
        ScreenInfo screen = screenController.getScreenInfo();
        analytics.logEvent("device_report reason=" + reason
                + " device=" + (current != null ? current._id : null)
                + " paired=" + (current != null && current.isPaired())
                + " screen=" + screen.width + "x" + screen.height + (screen.screenOn ? " on" : " off")
                + " package=" + context.getPackageName());
    }
}

package schedule;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.ScheduleItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Follows the schedule of a device whose assignment is a schedule. While one of its entries is
 * current, the device's resolved content is the schedule's player data; at the current entry's
 * end, or the next entry's start, the listener is told that the schedule changed.
 */
public class ScheduleController {

    public interface Listener {
        void onScheduleChanged();
    }

    private final Listener listener;
    private Device device;
    private Disposable timer;

    public ScheduleController(Listener listener) {
        this.listener = listener;
    }

    public void setDevice(Device device) {
        this.device = device;
        armTimer();
    }

    /**
     * Null when the device does not follow a schedule or no entry is current.
     */
    public PlayerData getPlayerData() {
        Device current = device;
        if (current == null || !"schedule".equals(current.currentType) || current.findCurrentSchedule() == null) {
            return null;
        }
        return current.display;
    }

    public void stop() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    private void armTimer() {
        stop();
        long next = nextBoundary(System.currentTimeMillis());
        if (next > 0) {
            timer = Single.timer(next - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(t -> onBoundary());
        }
    }

    private void onBoundary() {
        armTimer();
        listener.onScheduleChanged();
    }

    /**
     * The earliest entry start or end after now, or 0 when there is none.
     */
    private long nextBoundary(long now) {
        Device current = device;
        if (current == null || !"schedule".equals(current.currentType) || current.schedules == null) {
            return 0;
        }
        long next = 0;
        for (ScheduleItem item : current.schedules) {
            if (item == null) continue;
            for (long time : new long[] {item.startTime, item.endTime}) {
                if (time > now && (next == 0 || time < next)) {
                    next = time;
                }
            }
        }
        return next;
    }
}

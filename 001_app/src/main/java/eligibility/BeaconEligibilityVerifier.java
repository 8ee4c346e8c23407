package eligibility;

import app.torvilix.BeaconPayloadBuilder;
import app.torvilix.BeaconStore;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceRequest;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import repository.DeviceStore;
import scheduling.SchedulerProvider;

/**
 * The BeaconStore that reports each cycle to the server: a report is built and sent only while a
 * session is open and the device is eligible and carries the ids a report needs.
 */
public class BeaconEligibilityVerifier implements BeaconStore {
    private final SchedulerProvider scheduler;
    private final Supplier<Device> deviceSupplier;
    private final EligibilityPolicy policy;
    private final BeaconPayloadBuilder payloadBuilder;
    private final EligibilityFilter filter;
    private final DeviceStore deviceStore;
    private final RequestProxy requestProxy;
    private int sessionSeconds;  // The open session's cycle length; 0 while no session is open.
    private Disposable upload;

    public BeaconEligibilityVerifier(SchedulerProvider scheduler, Supplier<Device> deviceSupplier, EligibilityPolicy policy,
                                     BeaconPayloadBuilder payloadBuilder, EligibilityFilter filter) {
        this.scheduler = scheduler;
        this.deviceSupplier = deviceSupplier;
        this.policy = policy;
        this.payloadBuilder = payloadBuilder;
        this.filter = filter;
        App app = App.getInstance();
        this.deviceStore = app.deviceManager;
        this.requestProxy = app.requestProxy;
    }

    @Override
    public void startSession(int cycleSeconds) {
        sessionSeconds = cycleSeconds;
    }

    /**
     * A report that is not sent within one cycle is dropped, so reports never pile up.
     */
    @Override
    public void flush(long scanStartMs, Map results) {
        Device device = deviceSupplier.get();
        DeviceRequest request = deviceStore.getDeviceRequest();
        if (sessionSeconds == 0 || !policy.isEligible(device) || !payloadBuilder.hasRequiredIds(device)
                || request == null || request.UUID == null || request.UUID.isEmpty()) {
            Logger.error("BeaconEligibilityVerifier::report skipped, device not eligible");
            return;
        }
        Map payload = payloadBuilder.buildPayload(scanStartMs, filter.filter(results), device);
        if (upload != null) {
            upload.dispose();
        }
        upload = requestProxy.uploadBeaconReport(request.UUID, payload)
                .timeout(sessionSeconds, TimeUnit.SECONDS, scheduler.io())
                .subscribeOn(scheduler.io())
                .subscribe(() -> Logger.debug("BeaconEligibilityVerifier::report sent"),
                        error -> Logger.error("BeaconEligibilityVerifier::report failed " + error.getMessage()));
    }

    @Override
    public void endSession() {
        sessionSeconds = 0;
        if (upload != null) {
            upload.dispose();
            upload = null;
        }
    }
}

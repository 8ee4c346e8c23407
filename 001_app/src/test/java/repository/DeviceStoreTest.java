package repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.settings.AppSettings;

import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRequest;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private DeviceStore newStore() {
		return new DeviceStore(context, new AppSettings(context));
	}

	private static Device device(String id) {
		Device device = new Device();
		device._id = id;
		return device;
	}

	@Test
	public void keepsWhatIsSavedForANewInstanceUntilCleared() {
		DeviceStore store = newStore();
		DeviceRequest request = new DeviceRequest();
		request.UUID = "uuid-1";
		store.saveDeviceRequest(request);
		store.saveDevice(device("d1")).blockingGet();
		DeviceConfig config = new DeviceConfig();
		config._id = "c1";
		store.saveDeviceConfig(config);
		store.setAutoUpdate(AutoUpdate.autoUpdateOff());

		DeviceStore again = newStore();
		assertEquals("uuid-1", again.getDeviceRequest().UUID);
		assertEquals("d1", again.getDevice()._id);
		assertEquals("c1", again.getDeviceConfig().getId());
		assertEquals(true, again.getAutoUpdate().isOff());

		again.clearData().blockingAwait();
		DeviceStore cleared = newStore();
		assertNull(cleared.getDevice());
		assertNull(cleared.getDeviceConfig().getId());
		assertEquals(false, cleared.getAutoUpdate().isOff());
	}

	@Test
	public void observersGetTheStoredDeviceThenEachSavedOne() {
		DeviceStore store = newStore();
		store.saveDevice(device("d1")).blockingGet();

		TestObserver<Device> observer = store.observeDevice().test();
		store.saveDevice(device("d2")).blockingGet();

		observer.assertValueCount(2);
		assertEquals("d1", observer.values().get(0)._id);
		assertEquals("d2", observer.values().get(1)._id);
	}
}

/*
 * Checks that DeviceStore.observeDevice first gives a new subscriber the stored device, then each
 * device saved after it. newStore builds the store over fresh AppSettings on the Robolectric
 * application.
 */
package repository;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.settings.AppSettings;

import com.melrizo.player.vo.Device;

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
	public void observersGetTheStoredDeviceThenEachSavedOne() {
		DeviceStore store = newStore();
		// blockingGet waits until the save is done, so d1 is stored before the observer
		// subscribes.
		store.saveDevice(device("d1")).blockingGet();

		TestObserver<Device> observer = store.observeDevice().test();
		store.saveDevice(device("d2")).blockingGet();

		// Exactly two values: the stored d1, then d2, with no duplicate of either.
		observer.assertValueCount(2);
		assertEquals("d1", observer.values().get(0)._id);
		assertEquals("d2", observer.values().get(1)._id);
	}
}

/*
 * Drives MainActivity end to end under Robolectric against a local PlayerServer that is started
 * before each test and stopped after it. The app is pointed at that server, and RxJava's io
 * scheduler is replaced so REST calls finish on the calling thread. Helpers open the activity,
 * reach private fields such as the view binding by reflection, dispatch keys, click drawer rows by
 * item id, find shown dialogs and poll for conditions while the main looper runs. The tests cover
 * the drawer and its dialogs, pairing, update checks, log upload, rotation, lockdown, the
 * first-run countdown, background music with flashes, a stored device and sync-play positions.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;

import app.bgmusic.overlay.OptiSoundApi;
import app.databinding.views.MainBinding;
import app.dialog.AutoUpdateDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CountdownDialog;
import app.dialog.IntervalDialog;
import app.dialog.ModeSelectDialog;
import app.dialog.OptionListDialog;
import app.dialog.RotationDialog;
import app.dialog.SerialPortDialog;
import app.dialog.ServerSettingsDialog;
import app.dialog.StorageDialog;
import app.dialog.SyncModeDialog;
import app.dialog.TimeoutDialog;
import app.dialog.VideoSettingsDialog;
import app.resource.ResIds;
import app.settings.AppSettings;
import app.slide.fragment.DocumentSlideFragment;
import app.slide.fragment.ExoPlayerSlideFragment;
import app.slide.fragment.ImageSlideFragment;
import app.slide.fragment.LocalFolderSlideFragment;
import app.sync.SyncManager;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.util.DeviceIdStore;
import com.melrizo.player.util.Logger;
import com.melrizo.player.view.base.BaseMvvmActivity;
import com.melrizo.player.view.base.BasePlayerFragment;
import com.melrizo.player.view.troubleshooting.wizard.WizardFragment;
import com.melrizo.player.vo.DeviceRequest;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.PlayerServer;
import syncplay.SyncPlayManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Device UUIDs from the server's data file; each test picks the one whose setup it needs.
	 */
	private static final String KIOSK = "3f0c2a5e-1b7d-4c11-9a3e-000000000013";
	private static final String BAR = "3f0c2a5e-1b7d-4c11-9a3e-000000000008";
	private static final String SHOWROOM = "3f0c2a5e-1b7d-4c11-9a3e-000000000011";
	private static final String WALL = "3f0c2a5e-1b7d-4c11-9a3e-000000000014";
	private static final String LOBBY = "3f0c2a5e-1b7d-4c11-9a3e-000000000001";

	/**
	 * Started in startServer and stopped in stopServer; a test may stop it early to run with no
	 * server reachable.
	 */
	private PlayerServer server;
	private App app;

	@Before
	public void startServer() throws Exception {
		// The shared application; settings and managers changed on it persist through the steps of
		// a test.
		app = App.getInstance();
		server = StandInServer.start(app, StandInServer.DATA_FILE);
		StandInServer.pointPlayerContent(app, server);
		// The REST calls run at once where they are made, here on the main thread.
		RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
	}

	@After
	public void stopServer() {
		// Removes every scheduler hook, including the computation hook the countdown test sets,
		// before the server stops.
		RxJavaPlugins.reset();
		server.stop();
	}

	private static void idle() {
		// 600 ms on the main looper's clock, for steps that do not wait on the drawer's animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Lets the main looper run 0.64 s, the drawer's slide included (nothing draws it here). */
	private static void idle(MainActivity activity) {
		// 40 steps of 16 ms, 640 ms in all; computeScroll after each step moves the drawer's slide
		// one frame on.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			binding(activity).drawerLayout.computeScroll();
		}
	}

	/** MainActivity started as the device of uuid (null: the one stored), its drawer settled. */
	private MainActivity launch(String uuid) {
		MainActivity activity = StandInServer.startMain(app, uuid);
		idle(activity);
		return activity;
	}

	private static MainBinding binding(MainActivity activity) {
		try {
			// The binding field is declared on BaseMvvmActivity, so it is looked up there rather
			// than on MainActivity.
			Field field = BaseMvvmActivity.class.getDeclaredField("binding");
			field.setAccessible(true);
			return (MainBinding) field.get(activity);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become an AssertionError, so helpers need not declare checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	private static boolean drawerOpen(MainActivity activity) {
		return binding(activity).drawerLayout.isDrawerOpen(Gravity.START);
	}

	private static void key(MainActivity activity, int keyCode) {
		// Only the down event is sent; the drawer is then given time to settle.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(activity);
	}

	/** Clicks the drawer row whose item id is menuId, as a tap on it would. */
	private static void click(MainActivity activity, int menuId) {
		ListView list = binding(activity).drawerList;
		// The list carries header views, so item ids come from the wrapped adapter and the clicked
		// position is shifted by the header count.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemId(i) == menuId) {
				list.performItemClick(rows.getView(i, null, list), i + list.getHeaderViewsCount(), menuId);
				idle(activity);
				return;
			}
		}
		// A menu id with no row fails the test and names the id.
		throw new AssertionError("no row " + menuId);
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Walks every dialog shown so far and keeps the last one of that type still showing; fails if
	 * there is none.
	 */
	private static <T extends Dialog> T shownDialog(Class<T> type) {
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) found = type.cast(dialog);
		}
		assertTrue("a " + type.getSimpleName() + " shows", found != null);
		return found;
	}

	private static String get(String url) throws Exception {
		// The \A delimiter makes next() return the whole body as one token; an empty body has no
		// token, hence the empty string.
		try (Scanner in = new Scanner(new URL(url).openStream()).useDelimiter("\\A")) {
			return in.hasNext() ? in.next() : "";
		}
	}

	private static void post(String url) throws Exception {
		// Sends an empty POST body. Closing the output stream ends the request before the status
		// is read, and any status of 300 or more fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.getOutputStream().close();
		assertTrue(connection.getResponseCode() < 300);
	}

	/** Lets the music's downloads (real threads) and the main looper run until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of running due main-thread work plus 10 ms of real sleep, about 10 s,
		// without moving the looper's clock; the final assert fails if the condition never held.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits as waitFor does while the main looper's clock (the players' time) runs on. */
	private static void waitWhileTimePasses(BooleanSupplier condition) throws InterruptedException {
		// Up to 600 rounds, each moving the looper clock 20 ms (12 s of player time in all) with
		// 10 ms of real sleep.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Starts as the device of uuid and waits until its background music plays a bed. */
	private MainActivity launchWithMusic(String uuid) throws InterruptedException {
		MainActivity activity = launch(uuid);
		// The device's first fetch runs on the worker's own thread.
		waitFor(() -> field(activity.viewModel.mediaController, "music") != null);
		waitFor(() -> field(field(activity.viewModel.mediaController, "music"), "bedPlayer") != null);
		return activity;
	}

	private static Object field(Object owner, String name) {
		// Looks up the field on the owner's runtime class; use the three-argument form when the
		// field is declared on a superclass, as ducked is on BasePlayerFragment.
		return field(owner.getClass(), owner, name);
	}

	private static Object field(Class<?> type, Object owner, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void refreshDeviceTakesThePairingAndCheckForUpdatesAndSendLogsDoTheirJobs() throws Exception {
		MainActivity activity = launch(null);
		// The pairing code comes from the device request the app registered at launch.
		DeviceRequest request = app.deviceManager.getDeviceRequest();

		// Paired at the stand-in, as an administrator would; Refresh device picks it up.
		post(server.getBaseUrl() + "pair/" + request.pairingCode);
		key(activity, KeyEvent.KEYCODE_MENU);
		click(activity, ResIds.menuRefreshDevice);
		// Pressing negativeButton lets the refresh go on; the title then shows the paired text.
		latestDialog().findViewById(R.id.negativeButton).performClick();
		idle();
		assertEquals(activity.getString(R.string.paired_title), binding(activity).mainView.titleView.getText().toString());

		// Check for updates asks the stand-in and shows its answer; Send logs uploads the log.
		click(activity, ResIds.menuCheckUpdate);
		assertEquals("Version 5.20.0 is available.", ShadowToast.getTextOfLatestToast());
		// A day file with a known line is put where Logger keeps its logs, so the upload has
		// content to look for.
		File logs = new File(Logger.getLogDir(), "LOG");
		logs.mkdirs();
		Files.write(new File(logs, "melrizo__20250106.log").toPath(), "MainActivity::onCreate\n".getBytes());
		click(activity, ResIds.menuSendLogs);
		// The server lists what it received; the check looks for this device's UUID and the
		// written line.
		String uploads = get(server.getBaseUrl() + "uploads");
		assertTrue(uploads, uploads.contains(request.UUID) && uploads.contains("MainActivity::onCreate"));
	}

	@Test
	public void menuOpensTheDrawerWithEveryItemAndEachItemDoesItsJob() throws Exception {
		MainActivity activity = launch(null);
		key(activity, KeyEvent.KEYCODE_MENU);
		assertTrue(drawerOpen(activity));

		Set<Long> menuIds = new HashSet<>();
		// Collects every public ResIds field whose name starts with menu; all 31 must appear as
		// drawer rows, and no other row may exist.
		for (Field field : ResIds.class.getFields()) {
			if (field.getName().startsWith("menu")) menuIds.add((long) field.getInt(null));
		}
		ListView list = binding(activity).drawerList;
		Set<Long> rowIds = new HashSet<>();
		// Header rows are skipped, as they carry no menu id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (i >= list.getHeaderViewsCount()) rowIds.add(list.getAdapter().getItemId(i));
		}
		assertEquals(31, menuIds.size());
		assertEquals(menuIds, rowIds);

		// Toggles change their setting.
		AppSettings settings = app.settings;
		// Each pair is a menu id and the setting it flips; one click must invert the value and
		// close the drawer.
		Object[][] toggles = {
				{ResIds.menuAutoStart, (BooleanSupplier) settings::isAutoStart},
				{ResIds.menuKeepScreenOn, (BooleanSupplier) settings::isKeepScreenOn},
				{ResIds.menuShowClock, (BooleanSupplier) settings::isShowClock},
				{ResIds.menuMuteAudio, (BooleanSupplier) settings::isMuted},
				{ResIds.menuShowStatusBar, (BooleanSupplier) settings::isShowStatusBar},
				{ResIds.menuTextureView, (BooleanSupplier) settings::isTextureView},
				{ResIds.menuWatchdog, (BooleanSupplier) settings::isWatchdogEnabled}};
		for (Object[] toggle : toggles) {
			boolean before = ((BooleanSupplier) toggle[1]).getAsBoolean();
			click(activity, (Integer) toggle[0]);
			assertNotEquals("item " + toggle[0], before, ((BooleanSupplier) toggle[1]).getAsBoolean());
			assertFalse("a pick closes the drawer", drawerOpen(activity));
		}
		// Power-on schedule switches on at the click and then asks for a time.
		click(activity, ResIds.menuPowerOnSchedule);
		assertTrue(settings.isPowerOnScheduled());
		assertTrue(latestDialog() instanceof TimePickerDialog);
		latestDialog().dismiss();

		// Dialogs open.
		Object[][] dialogs = {
				{ResIds.menuRotation, RotationDialog.class}, {ResIds.menuSerialPort, SerialPortDialog.class},
				{ResIds.menuIntervals, IntervalDialog.class}, {ResIds.menuAutoUpdate, AutoUpdateDialog.class},
				{ResIds.menuServerSettings, ServerSettingsDialog.class}, {ResIds.menuSyncMode, SyncModeDialog.class},
				{ResIds.menuStorage, StorageDialog.class}, {ResIds.menuTimeout, TimeoutDialog.class},
				{ResIds.menuVideoSettings, VideoSettingsDialog.class}, {ResIds.menuModeSelect, ModeSelectDialog.class},
				{ResIds.menuOptions, OptionListDialog.class}, {ResIds.menuExit, ConfirmDialog.class},
				{ResIds.menuStandalone, ConfirmDialog.class}};
		// Each item must open a showing dialog of the listed type, which is dismissed before the
		// next click.
		for (Object[] item : dialogs) {
			click(activity, (Integer) item[0]);
			Dialog dialog = latestDialog();
			assertTrue("item " + item[0], ((Class<?>) item[1]).isInstance(dialog) && dialog.isShowing());
			dialog.dismiss();
		}
		click(activity, ResIds.menuTroubleshoot);
		// Troubleshoot shows a fragment under DialogTag rather than a Dialog, so it is looked up
		// in the fragment manager.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DialogTag") instanceof WizardFragment);

		// Standalone: its confirm button switches the player to standalone, which plays the storage folder.
		File folder = app.storageMonitor.getStorageDirs().get(0);
		Files.copy(new File("stubs/standin/files/player-assets/welcome.png").toPath(), new File(folder, "welcome.png").toPath());
		click(activity, ResIds.menuStandalone);
		latestDialog().findViewById(R.id.negativeButton).performClick();
		idle(activity);
		assertTrue(settings.isStandalone());
		Fragment local = ((BasePlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("MainPlayerTag"))
				.getChildFragmentManager().findFragmentByTag("SlideTag");
		assertTrue(local instanceof LocalFolderSlideFragment);
		// The local-folder slide hosts its own child slide in slideContainer; an image there shows
		// the copied file is being played.
		assertTrue(local.getChildFragmentManager().findFragmentById(R.id.slideContainer) instanceof ImageSlideFragment);
	}

	@Test
	public void aRotationPickedInTheDrawerGoesToTheServerAndTurnsThePlayer() {
		MainActivity activity = launch(SHOWROOM);
		key(activity, KeyEvent.KEYCODE_MENU);
		click(activity, ResIds.menuRotation);
		latestDialog().findViewById(ResIds.rotation90Option).performClick();
		idle(activity);
		// The pick is read back from the server's device record, where 90 degrees is stored as
		// portrait; the player container is turned by 90.
		assertEquals("portrait", app.requestProxy.fetchDevice(SHOWROOM).blockingGet().orientation);
		assertEquals(90f, binding(activity).playerContainer.getRotation(), 0f);
	}

	@Test
	public void aRotationPickedBeforeTheDeviceRegisteredIsStored() {
		// With the server down the device cannot register, so the pick goes to local settings
		// instead.
		server.stop();
		MainActivity activity = launch(null);
		key(activity, KeyEvent.KEYCODE_MENU);
		click(activity, ResIds.menuRotation);
		latestDialog().findViewById(ResIds.rotation90Option).performClick();
		idle(activity);
		assertEquals("portrait", app.settings.getRotation());
	}

	@Test
	public void lockdownFromTheDeviceLocksTheDrawerAndItsPasswordUnlocksIt() throws Exception {
		MainActivity activity = launch(KIOSK);
		DrawerLayout drawer = binding(activity).drawerLayout;
		// The device's first fetch runs on the worker's own thread.
		waitFor(() -> drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Back arrives as a key; a locked-down player does not finish.
		key(activity, KeyEvent.KEYCODE_BACK);
		assertFalse("Back does not leave a locked-down player", activity.isFinishing());

		key(activity, KeyEvent.KEYCODE_MENU);
		assertFalse(drawerOpen(activity));
		// Menu shows a password prompt instead of the drawer; the prompt's content view is the
		// EditText.
		AlertDialog prompt = (AlertDialog) latestDialog();
		EditText input = (EditText) shadowOf(prompt).getView();
		input.setText("1111");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue("a wrong password keeps the prompt", prompt.isShowing());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

		// The right password closes the prompt, unlocks the drawer and opens it.
		input.setText("2468");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(activity);
		assertFalse(prompt.isShowing());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
		assertTrue(drawerOpen(activity));
	}

	@Test
	public void theFirstRunCountdownStoresAutoStart() {
		ShadowSettings.setCanDrawOverlays(true);
		TestScheduler clock = new TestScheduler();
		// The computation scheduler becomes a TestScheduler, so the countdown runs out by
		// advancing it 45 s instead of waiting.
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);

		// Left to run out: auto-start on.
		app.settings.setAutoStart(false);
		launch(null);
		clock.advanceTimeBy(45, TimeUnit.SECONDS);
		idle();
		assertTrue(app.settings.isAutoStart());
		assertTrue(app.settings.isStartupChecked());

		// Declined on a new first run: auto-start off.
		app.settings.setStartupChecked(false);
		launch(null);
		// dismissButton declines before the time runs out.
		shownDialog(CountdownDialog.class).findViewById(R.id.dismissButton).performClick();
		idle();
		assertFalse(app.settings.isAutoStart());
		assertTrue(app.settings.isStartupChecked());
	}

	@Test
	public void theMusicBedMakesWayForAVideoSlideAndAFlashDucksThePlayer() throws Exception {
		MainActivity activity = launchWithMusic(BAR);
		Object music = field(activity.viewModel.mediaController, "music");
		BasePlayerFragment player = (BasePlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
		// The playlist opens on an image slide.
		assertTrue(player.getChildFragmentManager().findFragmentByTag("SlideTag") instanceof ImageSlideFragment);

		// The playlist's second slide, 3 s on, is a video: the bed is released while it shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(player.getChildFragmentManager().findFragmentByTag("SlideTag") instanceof ExoPlayerSlideFragment);
		// The bed is null while the video shows and returns once the document slide follows 3 s
		// later.
		assertNull(field(music, "bedPlayer"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(player.getChildFragmentManager().findFragmentByTag("SlideTag") instanceof DocumentSlideFragment);
		assertNotNull(field(music, "bedPlayer"));

		// A flash over the bed ducks the player.
		OptiSoundApi.flashAssets(BAR, "{\"assets\":[{\"assetId\":\"an-chime\",\"AWSS3ID\":\"music/chime.wav\",\"filename\":\"chime.wav\"}]}").blockingGet();
		activity.viewModel.reloadDevice();
		waitFor(() -> (Boolean) field(BasePlayerFragment.class, player, "ducked"));
	}

	@Test
	public void aPairedDeviceStoredAtItsFirstStartPlaysItsPlaylistAtTheNext() throws Exception {
		// The UUID is stored before the first start, so that launch picks this device up.
		DeviceIdStore.writeUuid(app, SHOWROOM);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> app.deviceManager.getDevice() != null);
		// Back, then pause, stop and destroy, end the first activity in lifecycle order. The
		// second launch passes no UUID, so it must read the stored one and still play.
		first.get().onBackPressed();
		first.pause().stop().destroy();

		MainActivity again = launch(null);
		BasePlayerFragment player = (BasePlayerFragment) again.getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
		assertTrue(player.getChildFragmentManager().findFragmentByTag("SlideTag") instanceof ImageSlideFragment);
	}

	@Test
	public void aSyncPlayDeviceSendsItsPositionsToTheHostChosenInTheSyncModeDialog() throws Exception {
		// The app's sync managers on any free local port, which no other run on this machine holds.
		app.syncManager = new SyncManager(app.settings, 0);
		// The play manager is rebuilt around the new SyncManager.
		app.syncPlayManager = new SyncPlayManager(app.syncManager);
		app.settings.setSyncMode(1);
		List<String> received = StandInServer.pointSyncPeer(app).getReceived();
		// Messages from earlier runs are cleared, so only this test's count.
		received.clear();
		MainActivity activity = launch(WALL);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MainPlayerTag") != null);

		key(activity, KeyEvent.KEYCODE_MENU);
		click(activity, ResIds.menuSyncMode);
		RadioGroup hosts = shownDialog(SyncModeDialog.class).findViewById(R.id.host_group);
		// The host list fills asynchronously; the test waits for exactly one entry, the local
		// peer, and picks it.
		waitFor(() -> hosts.getChildCount() == 1);
		hosts.getChildAt(0).performClick();
		assertEquals("127.0.0.1", app.settings.getSyncHost());

		// The playlist's second slide, 5 s on: its position goes to the peer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		waitFor(() -> received.contains(SyncPlayManager.POSITION + 1));
	}

	@Test
	public void aCampaignFlashAfterABedTrackKeepsTheBedPausedUntilItEnds() throws Exception {
		Object music = field(launchWithMusic(LOBBY).viewModel.mediaController, "music");
		// Looks up the bed's player again on every call rather than holding one reference.
		Supplier<Player> bed = () -> (Player) field(field(music, "bedPlayer"), "player");

		// The lobby's campaign flashes its chime after every track of the bed.
		waitWhileTimePasses(() -> field(music, "queueOverlay") != null);
		// A non-null queueOverlay marks a flash in progress; meanwhile the bed must not want to
		// play.
		assertFalse("the bed waits under the flash", bed.get().getPlayWhenReady());
		Object track = bed.get().getCurrentMediaItem();
		waitWhileTimePasses(() -> field(music, "queueOverlay") == null);
		// Once the overlay clears, the bed wants to play again and is on a different media item
		// than the one under the flash.
		assertTrue(bed.get().getPlayWhenReady());
		assertNotEquals("then goes on with its next track", track, bed.get().getCurrentMediaItem());
	}

	@Test
	public void backClosesTheOpenDrawerAndOtherwiseLeaves() {
		MainActivity activity = launch(null);
		key(activity, KeyEvent.KEYCODE_MENU);
		assertTrue(drawerOpen(activity));

		// The first Back closes the open drawer and keeps the activity; the second, with the
		// drawer closed, finishes it.
		activity.onBackPressed();
		idle(activity);
		assertFalse(drawerOpen(activity));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}

/*
 * Checks three device features through Robolectric: the NFC card label PictureActivity shows from
 * a scanned tag's id, the printer status label driven by paired Bluetooth devices, and the
 * foreground notification NotificationHelper posts for a service. Each screen test turns on its
 * feature by writing a settings flag before building the activity, and reads labels through text,
 * which treats a hidden view as null. Static AppConfig flags carry over between tests, so setUp
 * and tearDown reset them.
 */
package com.welvanex.pac.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.tools.util.PreferenceUtils;
import com.welvanex.pac.R;
import com.welvanex.pac.TestSupport;
import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.base.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Set;

/** The NFC card id, the printer check and the upload notification. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	private Context app;
	private ActivityController<PictureActivity> main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.clearTables();
		// All three features start off; each screen test turns on only the one it needs.
		AppConfig.nfcOpen = AppConfig.bluetoothOpen = AppConfig.autoUpload = false;
		// 16 gives the hex form the first card assertion expects; the test switches to 10 for
		// decimal.
		AppConfig.decodeType = 16;
		AppConfig.language = 0;
	}

	@After
	public void tearDown() {
		if (main != null) {
			// Runs the activity's teardown so the next test builds a fresh screen.
			main.pause().stop().destroy();
		}
		AppConfig.nfcOpen = AppConfig.bluetoothOpen = false;
		AppConfig.decodeType = 16;
	}

	/** The main screen as the settings screen leaves it after a restart. */
	private PictureActivity startMain(String key) {
		// The flag is written before setup so the activity sees it as it starts.
		PreferenceUtils.put(app, AppConfig.SETTINGS, key, true);
		main = Robolectric.buildActivity(PictureActivity.class).setup();
		return main.get();
	}

	private static String text(PictureActivity a, int id) {
		TextView view = a.findViewById(id);
		// A hidden label reads as null, which lets a test assert that a feature shows nothing.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private String cardFor(byte... id) {
		// Delivers the tag to the activity already running as a new intent, as a second scan would
		// arrive.
		main.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id));
		return text(main.get(), R.id.main_card_tv);
	}

	@Test
	public void nfcCardIdIsReversedHexOrDecimal() {
		PictureActivity a = startMain("IS_OPEN_NFC");
		// No tag has been scanned yet, so the card label is hidden.
		assertEquals(null, text(a, R.id.main_card_tv));
		// The id bytes are shown in reverse order: 04 A1 B2 0C becomes 0C B2 A1 04.
		assertEquals("Card: 0CB2A104", cardFor((byte) 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0x0C));
		AppConfig.decodeType = 10; // SettingActivity's second decoder button
		// The same reversed value 0x0CB2A104 in base 10: 12·16^6 + 178·65536 + 161·256 + 4 =
		// 213033220.
		assertEquals("Card: 213033220", cardFor((byte) 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0x0C));
		// Reversed 00030201: the decimal keeps no leading zeros.
		assertEquals("Card: 197121", cardFor((byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x00));
		// An intent with no id extra gives an empty string.
		assertEquals("", NfcUidReader.getUid(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)));
	}

	@Test
	public void printerCheckNeedsPairedDatamax() {
		// Granted so the paired devices and their names can be read.
		shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice other = device("00:11:22:33:44:01", "DATAMAX-M4", BluetoothDevice.BOND_BONDED);
		BluetoothDevice printer = device("00:11:22:33:44:02", "DATAMAX-M5", BluetoothDevice.BOND_BONDING);
		shadowOf(adapter).setBondedDevices(Set.of(other, printer));
		// Reads not connected although DATAMAX-M4 is paired: that device alone does not count, and
		// the M5 is only bonding.
		assertEquals("Printer: not connected", text(startMain("IS_OPEN_BLUETOOTH"), R.id.main_printer_tv));
		// Destroyed so the next startMain builds a new screen that checks the devices again.
		main.pause().stop().destroy();

		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		// Once the M5 is bonded, the same device set reads as connected.
		assertEquals("Printer: connected", text(startMain("IS_OPEN_BLUETOOTH"), R.id.main_printer_tv));
		// A paired device whose name cannot be read is not the printer.
		shadowOf(adapter).setBondedDevices(Set.of(device("00:11:22:33:44:03", null, BluetoothDevice.BOND_BONDED)));
		// Checked on the controller directly, without a screen.
		assertFalse(new BluetoothController(adapter).isConnected());
		shadowOf(adapter).setEnabled(false);
		// With the adapter switched off, the check also reports false.
		assertFalse(new BluetoothController(adapter).isConnected());
	}

	private static BluetoothDevice device(String address, String name, int bondState) {
		// Each fake device is keyed by its address; its name and bond state are set on its shadow.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		return device;
	}

	@Test
	public void uploadNotificationGoesToForeground() {
		// Creates and starts the service without an activity, so the notification has a service to
		// put in the foreground.
		UploadService service = Robolectric.setupService(UploadService.class);
		NotificationHelper.startNotification(service);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel must exist under this id after startNotification; its importance and name
		// are checked next.
		NotificationChannel channel = manager.getNotificationChannel("1990");
		assertNotNull(channel);
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		assertEquals(app.getString(R.string.app_name), channel.getName().toString());
		Notification n = shadowOf(service).getLastForegroundNotification();
		// The notification is posted in the foreground under id 1 on that same channel.
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("1990", n.getChannelId());
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notification_text), n.extras.getString(Notification.EXTRA_TEXT));
	}

	/** A plain service for the notification to belong to. */
	public static class UploadService extends Service {
		/**
		 * Returning null refuses binding; the test only creates the service.
		 */
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}

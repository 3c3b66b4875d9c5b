/*
 * Tests picture import: PictureImportService pulling from a camera through the ShadowMtpCamera
 * shadow, CameraPictureImporter reading the DCIM/Camera folder, and PictureFileHelper naming.
 * setUp clears tables and the MtpClient singleton, grants phone-state permission and sets an IMEI,
 * saves user u7 as logged in with scene S1, and switches to the old API with a 20 ms import
 * interval and fixed FTP settings. PictureActivity.listener is replaced by one that counts
 * importListener calls and opens a latch on the first. Each imported file should become a pending
 * row in today's upload folder, renamed from scene, device digits, user and a counter, and leave
 * the camera.
 */
package com.welvanex.pac.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.welvanex.pac.TestSupport;
import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FileUtils;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.mtp.MtpClient;
import com.welvanex.pac.utils.UploadEventAdapter;
import com.welvanex.stubs.camera.ShadowMtpCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The camera import loop over the MTP stand-in, the DCIM/Camera folder import, and the naming rule. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMtpCamera.class)
public class CameraImportTest {
	/**
	 * Holds the card folders and is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	/**
	 * told counts importListener calls; firstTold lets the loop test wait for the first one.
	 */
	private final AtomicInteger told = new AtomicInteger();
	private final CountDownLatch firstTold = new CountDownLatch(1);

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.clearTables();
		// MtpClient is a singleton, so its device and the names it recorded as imported are reset
		// before each test.
		MtpClient.getInstance().destroy();
		MtpClient.getInstance().importedFiles.clear();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The IMEI ends in 3809, the digits that appear in every generated file name.
		shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
		CommonUtil.saveUser("u7", "md5", app);
		CommonUtil.saveLogOut("N", app);
		CommonUtil.saveScene("S1", "Beach", app);
		AppConfig.useNewApi = false;
		// A 20 ms gap between loop passes, against the 3000 ms restored in tearDown.
		AppConfig.importIntervalMs = 20;
		AppConfig.ftpUrl = "127.0.0.1:2121";
		AppConfig.ftpUser = "cam";
		AppConfig.ftpPassword = "pw";
		PictureActivity.listener = new UploadEventAdapter() {
			@Override
			public void importListener() {
				told.incrementAndGet();
				firstTold.countDown();
			}
		};
	}

	@After
	public void tearDown() {
		AppConfig.useNewApi = true;
		AppConfig.importIntervalMs = 3_000L;
		MtpClient.getInstance().destroy();
	}

	private static byte[] photo(File dir, String name, int size) throws IOException {
		byte[] data = new byte[size];
		// Content is seeded from name and size, so the copied file can be compared byte for byte
		// with what was written.
		new Random(name.hashCode() + size).nextBytes(data);
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), data);
		return data;
	}

	private File camera(String card) throws IOException {
		// Returns the picture folder; plugIn is given its grandparent, the card root.
		File dcim = new File(tmp.newFolder(card), "DCIM/100CANON");
		dcim.mkdirs();
		return dcim;
	}

	@Test
	public void importLoopBringsCameraPicturesIn() throws Exception {
		File dcim = camera("card1");
		new File(tmp.newFolder("card2"), "DCIM").mkdirs(); // a second card without pictures
		byte[] first = photo(dcim, "IMG_0001.JPG", 3000);
		byte[] second = photo(dcim, "IMG_0002.JPG", 40);
		photo(dcim, "IMG_0003.JPG", 9); // under 10 bytes: dropped
		ShadowMtpCamera.plugIn(1193, true, dcim.getParentFile().getParentFile(), new File(tmp.getRoot(), "card2"));

		PictureImportService service = new PictureImportService();
		new Thread(() -> service.importPicture(app)).start(); // as PictureActivity.startLoops does
		// Waits up to 30 seconds for the first pass that imported something.
		assertTrue(firstTold.await(30, TimeUnit.SECONDS));
		service.stopService();
		// Gives the loop time to finish its current pass after being told to stop.
		Thread.sleep(500);

		List<PictureRecord> rows = DBManager.queryByUnUpload();
		assertEquals(2, rows.size());
		// Scene S1, the IMEI's last four digits 3809, user u7 and a counter from 0000; the
		// 3000-byte IMG_0001 gets 0000 and the 40-byte IMG_0002 gets 0001.
		assertEquals("S1_3809-u7-0000.JPG", rows.get(0).name);
		assertEquals("S1_3809-u7-0001.JPG", rows.get(1).name);
		for (PictureRecord row : rows) {
			assertEquals(CommonUtil.getUploadDir(), row.path);
			assertEquals(1, DBManager.queryByNameKey(FileUtils.todayDir() + "_" + row.name).size());
			assertEquals("127.0.0.1:2121", row.ftpIp);
			assertEquals("cam", row.ftpUser);
			assertEquals("pw", row.ftpPassword);
		}
		assertArrayEquals(first, Files.readAllBytes(new File(rows.get(0).path, rows.get(0).name).toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(rows.get(1).path, rows.get(1).name).toPath()));
		assertEquals(0, dcim.list().length); // imported and short ones deleted from the camera
		// Two files in one pass give one listener call.
		assertEquals(1, told.get());
	}

	@Test
	public void repeatedFileOrNothingNewStoresNothing() throws IOException {
		File dcim = camera("card");
		photo(dcim, "IMG_0001.JPG", 500);
		ShadowMtpCamera.plugIn(1193, true, dcim.getParentFile().getParentFile());
		PictureImportService service = new PictureImportService();
		// A single pass on the test thread, with no loop or sleep.
		service.importPicture(app, false);
		assertEquals(1, DBManager.queryAllPicture().size());

		photo(dcim, "IMG_0001.JPG", 500); // the same picture shows up again
		service.importPicture(app, false);
		// The repeated file is deleted from the camera, but no second row is stored and the
		// listener is not called again.
		assertFalse(new File(dcim, "IMG_0001.JPG").exists());
		service.importPicture(app, false); // nothing new
		assertEquals(1, DBManager.queryAllPicture().size());
		assertEquals(1, told.get());
	}

	@Test
	public void noCameraLoggedOutOrNoSceneStoresNothing() throws IOException {
		PictureImportService service = new PictureImportService();
		// Three passes with no camera, then logged out, then an empty scene: none stores a row or
		// removes the file from the card.
		service.importPicture(app, false); // no camera
		File dcim = camera("card");
		photo(dcim, "IMG_0001.JPG", 500);
		ShadowMtpCamera.plugIn(1193, true, dcim.getParentFile().getParentFile());
		CommonUtil.saveLogOut("Y", app);
		service.importPicture(app, false);
		CommonUtil.saveLogOut("N", app);
		CommonUtil.saveScene("", "", app);
		service.importPicture(app, false);

		assertEquals(0, DBManager.queryAllPicture().size());
		assertTrue(new File(dcim, "IMG_0001.JPG").exists());
		assertEquals(0, told.get());
	}

	@Test
	public void everyFolderAndTheFilesBesideThemAreImported() throws IOException {
		File dcim = camera("card");
		photo(dcim, "IMG_0001.JPG", 500);
		photo(new File(dcim.getParentFile(), "101CANON"), "IMG_0002.JPG", 600);
		// Files in a second numbered folder and directly in DCIM are imported too, three in all.
		photo(dcim.getParentFile(), "IMG_0003.JPG", 700);
		ShadowMtpCamera.plugIn(1193, true, dcim.getParentFile().getParentFile());
		new PictureImportService().importPicture(app, false);
		assertEquals(3, DBManager.queryAllPicture().size());

		// A storage the camera does not have lists nothing.
		MtpClient client = MtpClient.getInstance();
		// For a storage ID the plugged-in camera does not have, the DCIM handle is 0.
		assertEquals(0, client.getDCIMHandle(client.getDevice(), 0x7F0001));
	}

	@Test
	public void namingRuleWithAndWithoutNewApi() throws IOException {
		// On the old API the name is S1_3809-u7-0000.JPG; after that file exists in the upload
		// folder the counter moves to 0001. The new API form repeats the scene, uses the counter
		// twice and adds "v" when the argument is true.
		assertEquals("S1_3809-u7-0000.JPG", PictureFileHelper.getNewFileNameFromFile(true));
		photo(new File(CommonUtil.getUploadDir()), "S1_3809-u7-0000.JPG", 20);
		AppConfig.useNewApi = true;
		assertEquals("S1_S1-3809-u7-0001-0001v.JPG", PictureFileHelper.getNewFileNameFromFile(true));
		assertEquals("S1_S1-3809-u7-0001-0001.JPG", PictureFileHelper.getNewFileNameFromFile(false));
	}

	@Test
	public void importPictureFromFolderCopiesRenamesAndRemoves() throws IOException {
		File folder = new File(CommonUtil.getSdcardRoot(), "DCIM/Camera");
		// With no folder the import returns an empty list.
		assertTrue(CameraPictureImporter.importPictureFromFolder().isEmpty()); // no folder yet
		photo(folder, "a.jpg", 800);
		photo(folder, "b.jpg", 900);
		photo(folder, "c.JPG", 700);
		photo(folder, "d.png", 600);

		// Only the lowercase .jpg files are taken: a.jpg and b.jpg (800 + 900 = 1700 bytes) are
		// copied, renamed and removed, while c.JPG and d.png stay.
		List<PictureRecord> records = CameraPictureImporter.importPictureFromFolder();
		assertEquals(2, records.size());
		long bytes = 0;
		for (PictureRecord record : records) {
			assertTrue(record.name.matches("S1_3809-u7-000[01]\\.JPG"));
			assertEquals(CommonUtil.getUploadDir(), record.path);
			assertEquals(FileUtils.todayDir() + "_" + record.name, record.nameKey);
			assertEquals("N", record.uploadStatus);
			bytes += new File(record.path, record.name).length();
		}
		assertEquals(1700, bytes);
		assertFalse(new File(folder, "a.jpg").exists() || new File(folder, "b.jpg").exists());
		assertTrue(new File(folder, "c.JPG").exists() && new File(folder, "d.png").exists());

		CameraPictureImporter.addPictureToDb(records.get(0));
		// Adding the same record again does not store a second row.
		CameraPictureImporter.addPictureToDb(records.get(0)); // same untagged name: not stored twice
		assertEquals(1, DBManager.queryAllPicture().size());
		assertEquals(2, told.get());
	}

}

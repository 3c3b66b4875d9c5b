/*
 * Exercises login, re-tagging, bad-picture marking and the P+ code lookup against a local
 * PacServer, checking what each call leaves in the database, the saved settings and AppState.
 * setUp empties the tables, starts the server, points AppConfig.apiBase at it and blanks the
 * static login state, so every test begins logged out with no scenes. Login tests type into the
 * PictureActivity dialog and then poll with waitFor, because the result shows up later as a closed
 * dialog or a toast. Other tests call ServerApi directly or tap buttons on ReTagAllPhotosActivity
 * and SettingActivity. tearDown winds down any activity a test built, stops the server and
 * restores the shortened tag-fail interval.
 */
package com.welvanex.pac.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvanex.pac.R;
import com.welvanex.pac.TestSupport;
import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.activity.ReTagAllPhotosActivity;
import com.welvanex.pac.activity.SettingActivity;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FileUtils;
import com.welvanex.pac.base.FtpConfig;
import com.welvanex.pac.base.LocationData;
import com.welvanex.pac.base.LocationInfo;
import com.welvanex.pac.base.LoginInfo;
import com.welvanex.pac.base.PPCodeInfo;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.base.SceneInfo;
import com.welvanex.pac.service.TagFailUploader;
import com.welvanex.stubs.server.PacServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Login, re-tagging, bad pictures and the P+ code lookup: the app against the stand-in server (stubs/, PacServer). */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
	/**
	 * Application context used to read back the settings the app saves, such as LogOut, the
	 * session ID and the offline flag.
	 */
	private Context app;
	/**
	 * Root URL of the running server, read after it starts; tests compare stored app-server
	 * addresses to it and build a failing URL from it.
	 */
	private String base;
	/**
	 * Activity built by the current test, kept so tearDown can take it through pause, stop and
	 * destroy; it stays null in tests that build none.
	 */
	private ActivityController<?> screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestSupport.clearTables();
		// Port 0 is passed to start, and every address below comes from baseUrl rather than a
		// fixed port.
		PacServer.start(0);
		base = PacServer.baseUrl();
		// AppConfig and AppState fields are static and outlive a single test, so each one these
		// tests touch is reset here before UpdateData runs.
		AppConfig.apiBase = base;
		// Left empty by default; tests that upload tag bindings or bad pictures set it to base
		// themselves.
		AppConfig.autoApiBase = "";
		AppConfig.useNewApi = AppConfig.tagFailByGroup = true;
		AppConfig.offlineMode = AppConfig.isSelectLocation = AppConfig.autoUpload = false;
		AppConfig.logOut = "Y";
		AppState.userId = AppState.passwordMd5 = AppState.sessionId = AppState.sceneId = AppState.sceneName = "";
		AppConfig.UpdateData();
	}

	@After
	public void tearDown() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		PacServer.stop();
		// Undoes the 50 ms interval set in the re-tag test, since the field is shared with later
		// tests.
		AppConfig.tagFailIntervalMs = 60_000L;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Shared 15 000 ms limit for every asynchronous check in this class.
		TestSupport.waitFor(done, 15_000);
	}

	/** Opens the main screen, types into its login dialog and submits. */
	private Dialog submitLogin(String user, String password) {
		screen = Robolectric.buildActivity(PictureActivity.class).setup();
		// The newest dialog after setup() is taken to be the login dialog that the typed fields
		// and OK button belong to.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtuser)).setText(user);
		((EditText) dialog.findViewById(R.id.edtpwd)).setText(password);
		dialog.findViewById(R.id.check_ok).performClick();
		// Returned so callers can wait for it to close on success or check that it stays open on
		// failure.
		return dialog;
	}

	private static List<String> sceneIds() {
		// Kept in the order queryAllScenes returns, so tests compare an ordered list of IDs.
		List<String> ids = new ArrayList<>();
		for (SceneInfo scene : DBManager.queryAllScenes()) {
			ids.add(scene.getId());
		}
		return ids;
	}

	@Test
	public void newApiLoginStoresTheServersLocationsAndScenes() throws Exception {
		Dialog dialog = submitLogin("demo", "demo123");
		waitFor(() -> !dialog.isShowing());

		// A successful login saves LogOut as "N" and a session ID that matches AppState.sessionId.
		assertEquals("N", CommonUtil.getSettingStatus(app, "LogOut"));
		assertFalse(AppState.sessionId.isEmpty());
		assertEquals(AppState.sessionId, CommonUtil.getSessionId(app));
		assertEquals("P100", AppState.parkId);
		List<LocationInfo> locations = DBManager.queryAllLocationByGroup();
		assertEquals(2, locations.size());
		// The server answers with two locations holding four scenes; S111 sits under L10 and
		// carries the server's own base URL as its app server.
		assertEquals(Arrays.asList("S111", "S112", "S121", "S122"), sceneIds());
		SceneInfo tower = DBManager.querySceneById("S111");
		assertEquals("L10", tower.getLocation_id());
		assertEquals(base, tower.getAppServerIp());
		assertEquals("127.0.0.1:21", tower.getFtpServerIp());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
		Dialog dialog = submitLogin("demo", "demo124");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// The toast shows the server's message as is, the dialog stays open, and LogOut and the
		// session stay empty with no locations stored.
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("", CommonUtil.getSettingStatus(app, "LogOut"));
		assertEquals("", CommonUtil.getSessionId(app));
		assertTrue(DBManager.queryAllLocationByGroup().isEmpty());
	}

	@Test
	public void serverAnsweringAnErrorFailsTheLogin() {
		// The "closed/" path makes the server answer with an error, which loginByNewAPI turns into
		// a LoginInfo with status false rather than an exception.
		AppConfig.apiBase = base + "closed/";
		LoginInfo info = ServerApi.loginByNewAPI("demo", "demo123");
		assertFalse(info.isStatus());
		assertEquals("Server Error", info.getErrorInfo());

		AppConfig.apiBase = base;
		info = ServerApi.loginByNewAPI("nobody", "x");
		assertEquals("Unknown user nobody", info.getErrorInfo());
		assertTrue(DBManager.queryAllScenes().isEmpty());
	}

	@Test
	public void adminLogsInOfflineFromTheBuiltInLocations() throws Exception {
		// With the server stopped, the admin account logs in offline; the expected count is read
		// from the info array of the built-in LocationData JSON, so the check follows that data.
		PacServer.stop();
		Dialog dialog = submitLogin("admin", "admin");
		waitFor(() -> !dialog.isShowing());

		assertTrue(AppConfig.offlineMode);
		assertTrue(CommonUtil.getIsOffline(app));
		assertEquals("N", CommonUtil.getSettingStatus(app, "LogOut"));
		int expected = new JSONObject(LocationData.locationsJson).getJSONArray("info").length();
		assertEquals(expected, DBManager.queryAllLocationByGroup().size());
		assertTrue(sceneIds().contains("100101"));
	}

	@Test
	public void oldApiLoginFillsLocationAndSetsTheScene() throws Exception {
		// On the old API the login fills five FtpConfig rows, makes S211 the current scene, and
		// copies the server's file prefix into AppConfig and into each row.
		AppConfig.useNewApi = false;
		Dialog dialog = submitLogin("guide", "guide456");
		waitFor(() -> !dialog.isShowing());

		List<FtpConfig> all = DBManager.queryAllLocation();
		assertEquals(5, all.size());
		assertEquals("白堤", DBManager.queryLocation("S211").name);
		assertEquals("S211", AppState.sceneId);
		assertEquals("白堤", AppState.sceneName);
		assertEquals("WLC", AppConfig.filePrefix);
		assertEquals("WLC", all.get(0).prefix);
	}

	private static PictureRecord binding(String name, String barcode, String path) {
		PictureRecord r = new PictureRecord();
		r.name = name;
		r.barcode = barcode;
		r.path = path;
		// nameKey joins today's folder name and the file name with "_", the same key form the
		// import code writes.
		r.nameKey = FileUtils.todayDir() + "_" + name;
		// Starts as already uploaded, so only the re-tag step can turn it to "F".
		r.tagUploadStatus = "Y";
		r.sceneId = "S111";
		return r;
	}

	private static void addPicture(String name) {
		PictureRecord p = new PictureRecord();
		p.name = name;
		// Each picture row sits in today's upload folder with uploadStatus "Y", so any "N" later
		// comes from the bad-picture answer.
		p.path = CommonUtil.getUploadDir();
		p.uploadStatus = "Y";
		DBManager.addPicture(p);
	}

	@Test
	public void reTagScreenResendsTheDaysBindingsAndMarksBadPictures() throws Exception {
		AppState.userId = "demo";
		AppConfig.autoApiBase = base;
		String today = CommonUtil.getUploadDir();
		// Three bindings belong to today (two on B1, one on B2) and one to yesterday's folder, so
		// re-tagging today should touch exactly three.
		DBManager.addPictureBarcodeList(Arrays.asList(
				binding("GWB_20240101_0007.jpg", "B1", today), binding("GWB_20240101_0008.jpg", "B1", today),
				binding("GWB_20240101_0010.jpg", "B2", today),
				binding("GWB_20231231_0001.jpg", "B3", CommonUtil.getUploadRoot() + "/" + FileUtils.getBeforeDayDir(1))));
		addPicture("GWB_20240101_0007.jpg");
		addPicture("GWB_20240101_0008.jpg");

		screen = Robolectric.buildActivity(ReTagAllPhotosActivity.class).setup();
		ListView list = screen.get().findViewById(R.id.path_list);
		// The list fills asynchronously with one row per day in AppConfig.reTagDays, today first.
		waitFor(() -> list.getAdapter().getCount() == AppConfig.reTagDays);
		ListAdapter adapter = list.getAdapter();
		assertEquals(FileUtils.todayDir(), adapter.getItem(0));
		// Timer threads alive before the tap, so the ones the tap starts can be told apart by set
		// difference.
		Set<Thread> before = timerThreads();
		adapter.getView(0, null, list).findViewById(R.id.re_tag_btn).performClick();
		// Only today's three bindings turn to "F"; yesterday's binding stays "Y".
		waitFor(() -> DBManager.queryPictureBarcodeByStatusCount("F") == 3);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// A second tap replaces the progress timer of the first.
		Set<Thread> first = timerThreads();
		first.removeAll(before);
		assertFalse(first.isEmpty());
		adapter.getView(0, null, list).findViewById(R.id.re_tag_btn).performClick();
		// Passes once every timer the first tap started has ended.
		waitFor(() -> first.stream().noneMatch(Thread::isAlive));

		// The uploader works only with LogOut "N" and isSelectLocation set; the 50 ms interval
		// lets it retry quickly.
		CommonUtil.saveLogOut("N", app);
		AppConfig.isSelectLocation = true;
		AppConfig.tagFailIntervalMs = 50;
		TagFailUploader uploader = new TagFailUploader();
		// uploadTagFail runs on its own thread and is stopped in finally, so a failed wait does
		// not leave it running.
		new Thread(uploader::uploadTagFail).start();
		try {
			waitFor(() -> DBManager.queryPictureBarcodeByStatusCount("F") == 0);
		} finally {
			uploader.stopService();
		}
		// All four bindings end as "Y"; of the two pictures, 0007 goes back to pending "N" while
		// 0008 stays uploaded.
		assertEquals(4, DBManager.queryPictureBarcodeByStatusCount("Y"));
		assertEquals("N", DBManager.queryPictureByPictureName("GWB_20240101_0007.jpg").uploadStatus);
		assertEquals("Y", DBManager.queryPictureByPictureName("GWB_20240101_0008.jpg").uploadStatus);
	}

	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads "Timer-" plus a number; only live ones count.
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				timers.add(t);
			}
		}
		return timers;
	}

	@Test
	public void tagFailKeepsBindingsFailedWhileTheServerRefusesTheToken() {
		AppConfig.autoApiBase = base;
		AppConfig.UpdateData();
		PictureRecord r = binding("GWB_20240101_0011.jpg", "B9", CommonUtil.getUploadDir());
		r.tagUploadStatus = "F";
		r.userId = "demo";
		DBManager.addPictureBarcodeList(Arrays.asList(r));
		// Splitting with limit -1 keeps trailing empty fields, so the field counts below are
		// exact; field 0 is the barcode, 4 the scene and 5 the user.
		String[] line = ServerApi.tagStringByStatus("F").split(",", -1);
		assertEquals(Arrays.asList("B9", "S111", "demo"), Arrays.asList(line[0], line[4], line[5]));
		AppConfig.useNewApi = false;
		assertEquals(5, ServerApi.tagStringByStatus("F").split(",", -1).length); // no token for the old API
		AppConfig.useNewApi = true;

		AppState.userId = "ghost";
		// The server refuses the "ghost" user's token, so the binding stays "F"; with "demo" the
		// same call clears it.
		ServerApi.tagFail();
		assertEquals(1, DBManager.queryPictureBarcodeByStatusCount("F"));

		AppState.userId = "demo";
		ServerApi.tagFail();
		assertEquals(0, DBManager.queryPictureBarcodeByStatusCount("F"));
	}

	@Test
	public void reUploadBadPictureMarksTheNamesTheServerHoldsForThisDevice() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3e0042");
		// getPID is expected to return the last four characters of the Android ID set above.
		assertEquals("0042", CommonUtil.getPID());
		AppConfig.autoApiBase = base;
		addPicture("GWB_20240101_0009.jpg");
		// Both pictures start uploaded; after the positive button is confirmed, only the GWB name
		// turns to "N", while the PMH one stays "Y".
		addPicture("PMH_20240102_0001.jpg");

		screen = Robolectric.buildActivity(SettingActivity.class).setup();
		screen.get().findViewById(R.id.upload_bad_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "N".equals(DBManager.queryPictureByPictureName("GWB_20240101_0009.jpg").uploadStatus));
		assertEquals("Y", DBManager.queryPictureByPictureName("PMH_20240102_0001.jpg").uploadStatus);
	}

	@Test
	public void pPlusCodeIsParsedAndAnUnknownCodeGivesNull() {
		// A known code fills photo code, user name and expiry date; an unknown code gives null
		// instead of an empty object.
		PPCodeInfo info = ServerApi.getPPlusUser("PP880013", "s1");
		assertEquals("PP880013", info.getPhotoCode());
		assertEquals("Wang Fang", info.getUserName());
		assertEquals("2029-06-30", info.getExpireDate());
		assertNull(ServerApi.getPPlusUser("PP000000", "s1"));
	}
}

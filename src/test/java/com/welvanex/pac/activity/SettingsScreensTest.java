package com.welvanex.pac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.welvanex.pac.R;
import com.welvanex.pac.TestSupport;
import com.welvanex.pac.api.ServerApi;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.Barcode;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FtpConfig;
import com.welvanex.pac.base.LocationData;
import com.welvanex.pac.base.PPCodeInfo;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.stubs.server.PacServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The settings and selection screens and what they save. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private Context app;

	@Before
	public void setUp() {
		// The application context, used to read saved settings back.
		app = RuntimeEnvironment.getApplication();
		TestSupport.clearTables();
		resetConfig();
	}

	@After
	public void tearDown() {
		// Stopped after every test, so the server started by the API URL test is gone even when an
		// assertion failed.
		PacServer.stop();
		resetConfig();
	}

	/** What a fresh process starts with. */
	private static void resetConfig() {
		// These are the fields a test or screen may change, set to the values the assertions start
		// from. settingsSurviveARestart calls this again to drop everything that is not reloaded
		// from preferences.
		AppConfig.nfcOpen = AppConfig.bluetoothOpen = AppConfig.scanOpen = AppConfig.scanBind = false;
		AppConfig.sftpOpen = AppConfig.longClickEnabled = AppConfig.offlineMode = AppConfig.isSelectLocation = false;
		AppConfig.decodeType = 16;
		AppConfig.language = 0;
		AppConfig.apiBase = "http://127.0.0.1:8080/";
		AppConfig.autoApiBase = AppConfig.ftpUrl = AppConfig.ftpHost = AppConfig.ftpUser = AppConfig.ftpPassword = "";
		AppConfig.ftpPort = 21;
		AppConfig.filePrefix = "";
		AppConfig.operationFlow = "Photo First";
		AppConfig.operationFlowIndex = 0;
		AppState.sceneId = AppState.sceneName = AppState.userId = "";
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Background threads of the screens post back to the main looper: run it until done. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		TestSupport.waitFor(done, 10_000);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test when no alert dialog was shown.
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** Types into the password dialog and taps YES. */
	private static void answerPassword(String password) {
		// Assumes the latest alert dialog is the password prompt with its text field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_ed)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Pops the next started intent; null means no screen was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void locationSelectSearchesByPinyinAndSavesTheChosenScene() throws Exception {
		// Fills the location tables from the test data before the screen reads them.
		ServerApi.parseLocationJson(LocationData.locationsJson);
		// Language 1 selects the Chinese location names, which the letter columns and the pinyin
		// search work from.
		AppConfig.language = 1;
		LocationSelectActivity activity = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
		idle();
		ExpandableListView list = activity.findViewById(R.id.expandable_list);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		// letter columns: one per first pinyin letter B(eijing), G(uangzhou), S(hanghai)
		assertEquals("B", ((TextView) activity.findViewById(R.id.letter1)).getText().toString());
		assertEquals("S", ((TextView) activity.findViewById(R.id.letter3)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.letter4).getVisibility());

		// onClickView is called directly with the search button, as its click would call it.
		activity.onClickView(activity.findViewById(R.id.search_btn));
		((EditText) activity.findViewById(R.id.input_letter_edt)).setText("haiyang");
		// The filter answers through the main looper; waits until exactly one group matches the
		// pinyin typed.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("上海海洋公园", ((com.welvanex.pac.base.LocationInfo) list.getExpandableListAdapter().getGroup(0)).getName());

		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is the group row and position 1 is its first
		// child, the scene that asks for a password.
		list.performItemClick(null, 1, 0);
		answerPassword("wrong");
		// A wrong password leaves the scene unset.
		waitFor(() -> "验证失败. ".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", AppState.sceneId);

		list.performItemClick(null, 1, 0);
		answerPassword("admin");
		TextView chosen = activity.findViewById(R.id.show_location_tv);
		waitFor(() -> "海豚表演".equals(chosen.getText().toString()));
		assertEquals("100201", AppState.sceneId);
		// The choice is saved to preferences too, not only to AppState.
		assertEquals("100201", CommonUtil.getSceneId(app));
		assertEquals("SHO01", CommonUtil.getPrefix(app));
		assertTrue(AppConfig.isSelectLocation);
		// the scene's servers became the auto API and FTP settings
		assertEquals("http://127.0.0.1:8080/", CommonUtil.getAutoAPI(app));
		assertEquals("127.0.0.1", AppConfig.ftpHost);
		assertEquals(21, AppConfig.ftpPort);
		assertEquals("welvanex", CommonUtil.getFtpUser(app));
	}

	@Test
	public void sceneGridSavesSceneAndPrefix() {
		SceneActivity empty = Robolectric.buildActivity(SceneActivity.class).setup().get();
		// With no location rows, the screen says so and sends the user back to the main screen.
		assertEquals("No Location", dialogMessage());
		assertEquals(PictureActivity.class.getName(), next(empty));

		FtpConfig park = new FtpConfig();
		park.id = "7";
		park.name = "Harbour";
		park.prefix = "HB";
		DBManager.addLocation(park);
		SceneSelectActivity activity = Robolectric.buildActivity(SceneSelectActivity.class).setup().get();
		AbsListView grid = activity.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// One click sets the scene and prefix both in memory and in preferences, and marks a
		// location as chosen.
		grid.performItemClick(null, 0, 0);
		assertEquals("7", AppState.sceneId);
		assertEquals("HB", AppConfig.filePrefix);
		assertEquals("7", CommonUtil.getSceneId(app));
		assertEquals("HB", CommonUtil.getPrefix(app));
		assertTrue(AppConfig.isSelectLocation);
		assertEquals("Harbour", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void settingsSwitchesAreSavedAndLogoutClearsTheLogin() {
		// A logged-in user with a scene, so logout has something to clear.
		CommonUtil.saveUser("demo", "md5", app);
		CommonUtil.saveLogOut("N", app);
		CommonUtil.saveScene("S111", "Beacon Tower", app);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("demo", ((TextView) activity.findViewById(R.id.user_name_tv)).getText().toString());

		((Switch) activity.findViewById(R.id.nfc_sw)).setChecked(true);
		assertTrue(AppConfig.nfcOpen);
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), restart.getComponent().getClassName());
		int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masked, so both flags must be set while any other flags are ignored.
		assertEquals(newTask, restart.getFlags() & newTask);
		((RadioButton) activity.findViewById(R.id.decode_2_rb)).setChecked(true);
		// The second decode option sets decode type 10 at once.
		assertEquals(10, AppConfig.decodeType);

		((Button) activity.findViewById(R.id.logout_btn)).performClick();
		assertEquals("Are you sure logout?", dialogMessage());
		// NEGATIVE cancels: the user, the login state and the scene stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("demo", CommonUtil.getUserId(app));
		assertEquals("N", CommonUtil.getSettingStatus(app, "LogOut"));
		assertEquals("S111", CommonUtil.getSceneId(app));

		((Button) activity.findViewById(R.id.logout_btn)).performClick();
		// POSITIVE logs out: the user, password and scene are cleared and LogOut becomes "Y".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", CommonUtil.getUserId(app));
		assertEquals("", CommonUtil.getPassword(app));
		assertEquals("Y", CommonUtil.getSettingStatus(app, "LogOut"));
		assertEquals("", CommonUtil.getSceneId(app));
		assertFalse(AppConfig.isSelectLocation);
	}

	@Test
	public void adminResetClearsPictureRowsAndKeepsFilesAndLocations() throws Exception {
		AppApplication.getApplication().initAllRootFolder();
		File file = new File(CommonUtil.getUploadDir(), "r1.jpg");
		// createNewFile returns false when the file already exists, so isFile accepts one left
		// from another run.
		assertTrue(file.createNewFile() || file.isFile());
		PictureRecord picture = TestSupport.picture(file.getName(), "N");
		DBManager.addPicture(picture);
		picture.barcode = "B1";
		DBManager.addPictureBarcode(picture);
		Barcode barcode = new Barcode();
		barcode.barcode = "B1";
		barcode.tagFlag = "N";
		DBManager.addBarcode(barcode);
		ServerApi.parseLocationJson(LocationData.locationsJson);
		CommonUtil.saveUser("admin", "md5", app);
		// The main screen is kept so its pending count can be read before and after the reset.
		ActivityController<PictureActivity> main = Robolectric.buildActivity(PictureActivity.class).setup();
		TextView pending = main.get().findViewById(R.id.main_pending_tv);
		assertEquals("Pending: 1", pending.getText().toString());
		// Paused here and resumed after the reset, when its label shows the new count.
		main.pause();

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The logout menu item asks whether to clear all data; NEGATIVE keeps the rows of all
		// three tables.
		shadowOf(activity).clickMenuItem(R.id.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(1, DBManager.queryAllPicture().size());
		assertEquals(1, DBManager.queryBarcode().size());
		assertEquals(1, DBManager.queryAllPictureBarcode().size());

		shadowOf(activity).clickMenuItem(R.id.logout);
		assertEquals("Do you want to clear all data? The pictures will still be stored locally.", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset runs in the background; waits until the picture-barcode table is empty.
		waitFor(() -> DBManager.queryAllPictureBarcode().isEmpty());
		assertTrue(DBManager.queryAllPicture().isEmpty() && DBManager.queryBarcode().isEmpty());
		assertEquals("Reset Success!", ShadowToast.getTextOfLatestToast());
		// The picture file, the location groups and the scenes all survive the reset.
		assertTrue(file.isFile());
		assertFalse(DBManager.queryAllLocationByGroup().isEmpty());
		assertFalse(DBManager.queryAllScenes().isEmpty());
		main.resume();
		assertEquals("Pending: 0", pending.getText().toString());
		main.pause().stop().destroy();
	}

	@Test
	public void ftpSettingsAreSavedAndSplit() {
		FtpSettingActivity activity = Robolectric.buildActivity(FtpSettingActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.ip_tv)).setText(" 127.0.0.1:2121 ");
		((EditText) activity.findViewById(R.id.name_tv)).setText("pac");
		((EditText) activity.findViewById(R.id.pwd_tv)).setText("pac123");
		((ImageButton) activity.findViewById(R.id.save_ftp)).performClick();
		// The URL is saved trimmed, then split at the colon into host and port.
		assertEquals("127.0.0.1:2121", CommonUtil.getFtpUrl(app));
		assertEquals("pac", CommonUtil.getFtpUser(app));
		assertEquals("pac123", CommonUtil.getFtpPassword(app));
		assertEquals("127.0.0.1", AppConfig.ftpHost);
		assertEquals(2121, AppConfig.ftpPort);
		// Saving returns to the settings screen.
		assertEquals(SettingActivity.class.getName(), next(activity));
	}

	@Test
	public void ftpSettingsRejectEmptyFieldsAndDefaultToPort21() {
		FtpSettingActivity activity = Robolectric.buildActivity(FtpSettingActivity.class).setup().get();
		ImageButton save = activity.findViewById(R.id.save_ftp);
		save.performClick();
		// The fields are checked in the order URL, user, password, with one dialog for the first
		// empty field.
		assertEquals("Please enter FTP_URL", dialogMessage());
		((EditText) activity.findViewById(R.id.ip_tv)).setText("localhost");
		save.performClick();
		assertEquals("Please enter UserId", dialogMessage());
		((EditText) activity.findViewById(R.id.name_tv)).setText("u");
		((EditText) activity.findViewById(R.id.pwd_tv)).setText("   ");
		save.performClick();
		// A password of spaces counts as empty; nothing is saved and no screen starts.
		assertEquals("Please enter Password", dialogMessage());
		assertEquals("", CommonUtil.getFtpUrl(app));
		assertEquals(null, next(activity));

		((EditText) activity.findViewById(R.id.pwd_tv)).setText("p");
		save.performClick();
		assertEquals("localhost", AppConfig.ftpHost);
		// With no port given, the port is 21.
		assertEquals(21, AppConfig.ftpPort);

		((EditText) activity.findViewById(R.id.ip_tv)).setText("localhost:ftp");
		save.performClick();
		assertEquals("localhost:ftp", CommonUtil.getFtpUrl(app));
		assertEquals("localhost", AppConfig.ftpHost);
		// A port that is not a number also gives 21, while the URL is saved as typed.
		assertEquals(21, AppConfig.ftpPort);
	}

	@Test
	public void apiUrlIsSavedAndTheNextRequestUsesIt() throws Exception {
		PacServer.start(0);
		ApiUrlActivity activity = Robolectric.buildActivity(ApiUrlActivity.class).setup().get();
		EditText url = activity.findViewById(R.id.edt);
		ImageButton save = activity.findViewById(R.id.save_api);
		// A blank URL is rejected like an empty one.
		url.setText(" ");
		save.performClick();
		assertEquals("Please enter API_URL", dialogMessage());

		url.setText(PacServer.baseUrl());
		save.performClick();
		// Saving updates the URLs derived from the API base, such as plusInfoUrl, in the
		// background; waits until that one starts with the new base.
		waitFor(() -> AppConfig.plusInfoUrl.startsWith(PacServer.baseUrl()));
		assertEquals(PacServer.baseUrl(), CommonUtil.getAPI(app));
		PPCodeInfo info = ServerApi.getPPlusUser("PP880012", "t");
		assertEquals("Li Hua", info.getUserName());

		AutoUrlActivity auto = Robolectric.buildActivity(AutoUrlActivity.class).setup().get();
		((EditText) auto.findViewById(R.id.edt)).setText("http://localhost:9/");
		((ImageButton) auto.findViewById(R.id.save_api)).performClick();
		assertEquals("http://localhost:9/", CommonUtil.getAutoAPI(app));
		// The tag URL is the auto API base followed by api/tag.
		assertEquals("http://localhost:9/api/tag", AppConfig.tagUrl);
	}

	@Test
	public void operationFlowIsSavedAndUnsentBindingsCleared() {
		// One barcode for each tag flag, so the test can see which ones the flow change removes.
		for (String flag : new String[]{"N", "F", "S", "Y"}) {
			Barcode barcode = new Barcode();
			barcode.barcode = "B" + flag;
			barcode.tagFlag = flag;
			barcode.picNum = "0001";
			DBManager.addBarcode(barcode);
		}
		PictureRecord picture = new PictureRecord();
		picture.name = "p1.JPG";
		picture.tagStatus = "F";
		picture.uploadStatus = "N";
		DBManager.addPicture(picture);

		OperationFlowActivity activity = Robolectric.buildActivity(OperationFlowActivity.class).setup().get();
		AbsListView list = activity.findViewById(R.id.operationFlowlist);
		// Position and id 2; the confirm dialog's NEGATIVE leaves the flow, its index and the
		// barcodes unchanged.
		list.performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Photo First", AppConfig.operationFlow);
		assertEquals(0, AppConfig.operationFlowIndex);
		assertEquals(4, DBManager.queryBarcode().size());

		list.performItemClick(null, 1, 1);
		// Confirming the change to position 1 saves the flow and deletes the barcodes flagged N, F
		// and S.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Scan First", CommonUtil.getOperationFlow(app));
		assertEquals(1, DBManager.queryBarcode().size());
		assertEquals("Y", DBManager.queryBarcode().get(0).tagFlag);
		assertEquals(1, DBManager.queryCountByTagStatus("Y"));
		// After the change, the screen returns to settings.
		assertEquals(SettingActivity.class.getName(), next(activity));
	}

	@Test
	public void settingsSurviveARestart() throws Exception {
		CommonUtil.saveScene("S111", "Beacon Tower", app);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each listed switch is turned on by setChecked, which runs its listener and saves the
		// setting.
		for (int id : new int[]{R.id.bluetooth_sw, R.id.scan_sw, R.id.scan_bind_sw, R.id.sftp_sw, R.id.mode_sw}) {
			((Switch) settings.findViewById(id)).setChecked(true);
		}
		((RadioButton) settings.findViewById(R.id.long_click_rbtn)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.decode_2_rb)).setChecked(true);
		FtpSettingActivity ftp = Robolectric.buildActivity(FtpSettingActivity.class).setup().get();
		((EditText) ftp.findViewById(R.id.ip_tv)).setText("127.0.0.1:2222");
		((EditText) ftp.findViewById(R.id.name_tv)).setText("pm");
		((EditText) ftp.findViewById(R.id.pwd_tv)).setText("pm123");
		((ImageButton) ftp.findViewById(R.id.save_ftp)).performClick();
		AutoUrlActivity auto = Robolectric.buildActivity(AutoUrlActivity.class).setup().get();
		((EditText) auto.findViewById(R.id.edt)).setText("http://127.0.0.1:7/");
		((ImageButton) auto.findViewById(R.id.save_api)).performClick();

		// Wipes the in-memory fields as a new process would, then reloads them from preferences
		// alone.
		resetConfig();
		AppConfig.loadSharedPreferences(app);
		assertTrue(AppConfig.bluetoothOpen && AppConfig.scanOpen && AppConfig.scanBind && AppConfig.sftpOpen);
		assertTrue(AppConfig.offlineMode && AppConfig.longClickEnabled);
		// The second decode option was saved as decode type 10, the value the settings test sees.
		assertEquals(10, AppConfig.decodeType);
		assertEquals("pm", AppConfig.ftpUser);
		assertEquals("pm123", AppConfig.ftpPassword);
		assertEquals(2222, AppConfig.ftpPort);
		// The tag URL is rebuilt from the saved auto API base.
		assertEquals("http://127.0.0.1:7/api/tag", AppConfig.tagUrl);
		assertEquals("S111", AppState.sceneId);
		assertEquals("Beacon Tower", AppState.sceneName);
		// Loading a saved scene also marks a location as chosen.
		assertTrue(AppConfig.isSelectLocation);
	}
}

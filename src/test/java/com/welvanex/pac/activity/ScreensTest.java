/*
 * Exercises the main screen, the photo viewer, the upload history and the language screen as a
 * user would, under Robolectric. setUp empties the tables and sets the static AppConfig and
 * AppState fields that the assertions depend on. Every activity opened through start() is kept so
 * that tearDown can shut it down. Work that the screens hand to background threads comes back
 * through the main looper; idle() runs it once, and await() keeps running it until a condition
 * holds.
 */
package com.welvanex.pac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.util.PreferenceUtils;
import com.welvanex.example.photoview.PhotoView;
import com.welvanex.pac.R;
import com.welvanex.pac.TestSupport;
import com.welvanex.pac.adapter.PhotoPagerAdapter;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FileUtils;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.service.PictureFileHelper;
import com.welvanex.pac.utils.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Start, the photo viewer, the upload history and the language screen through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Controllers of every activity started by start(), closed in tearDown so no screen outlives
	 * its test.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() {
		// Leftover rows would change counts such as "Pending: 0" and the history lists.
		TestSupport.clearTables();
		AppConfig.language = 0;
		AppConfig.autoUpload = false;
		AppConfig.nfcOpen = AppConfig.bluetoothOpen = AppConfig.offlineMode = false;
		AppConfig.useNewApi = true;
		// logOut "Y" makes the main screen ask for a login. historyTab "Pending" makes the history
		// screen open on its pending tab, which at first lists only p1.jpg.
		AppConfig.logOut = "Y";
		AppConfig.historyTab = "Pending";
		AppState.userId = AppState.sceneId = AppState.sceneName = "";
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			// Closed in lifecycle order: pause, then stop, then destroy.
			c.pause().stop().destroy();
		}
		// The language test sets 1; restoring 0 keeps later tests on the English texts they
		// assert.
		AppConfig.language = 0;
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and any dialog
		// it opens exist on return.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background threads post to the UI thread until done() holds (at most 10 s). */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		TestSupport.waitFor(done, 10_000);
	}

	private static PictureRecord picture(String name, String status) {
		return TestSupport.picture(name, status);
	}

	@Test
	public void startShowsMainScreenFoldersAndLoginDialog() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) { // a port nothing listens on once closed
			AppConfig.apiBase = "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
		// With no intent, the main screen starts as it would from the launcher: it creates the app
		// folders and asks for a login, since logOut is "Y".
		PictureActivity a = start(PictureActivity.class, null);

		for (String dir : new String[]{AppConfig.rootFolder, AppConfig.cacheFolder, AppConfig.configFolder, CommonUtil.getUploadDir()}) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		assertTrue(AppConfig.rootFolder.endsWith("/WelvaNex") && AppConfig.cacheFolder.endsWith("/WelvaNex/Cache")
				&& AppConfig.configFolder.endsWith("/WelvaNex/Config"));
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals("Pending: 0", text(a, R.id.main_pending_tv));
		assertEquals("Uploaded: 0", text(a, R.id.main_uploaded_tv));
		assertEquals("Tag failed: 0", text(a, R.id.main_tag_failed_tv));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
		View submit = dialog.findViewById(R.id.check_ok);
		// Submit stays disabled while both fields are empty; once they are typed into, the click
		// below is handled.
		assertFalse(submit.isEnabled());

		// Server unreachable (handler 1000): the dialog stays, the progress goes, ServerApi's "Server Error".
		((EditText) dialog.findViewById(R.id.edtuser)).setText("bob");
		((EditText) dialog.findViewById(R.id.edtpwd)).setText("secret");
		assertTrue(submit.performClick());
		// Polls the latest toast while running the main looper, and fails after 10 s.
		await(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());

		// Offline admin login (handler 1001): the dialog closes and the user is saved as logged in.
		((EditText) dialog.findViewById(R.id.edtuser)).setText("admin");
		((EditText) dialog.findViewById(R.id.edtpwd)).setText("admin");
		submit.performClick();
		// The offline login answers on the main looper, so the looper must run before the dialog
		// is checked.
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("N", CommonUtil.getSettingStatus(a, "LogOut"));
		assertEquals("User: admin", text(a, R.id.main_user_tv));

		// Logged in, a new main screen asks for no login; a loop's report refreshes the counts.
		int dialogs = ShadowDialog.getShownDialogs().size();
		PictureActivity b = start(PictureActivity.class, null);
		// Starting a second main screen finishes the first.
		assertTrue(a.isFinishing());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		DBManager.addPicture(picture("x.jpg", "N"));
		// The static listener stands in for the import loop's report; b's labels show the new
		// count after the looper runs.
		PictureActivity.listener.importListener();
		idle();
		assertEquals("Pending: 1", text(b, R.id.main_pending_tv));
		assertEquals("Auto upload: off", text(b, R.id.main_auto_upload_tv));
		AppConfig.autoUpload = true; // SettingActivity's switch
		PictureActivity.listener.autoUploadListener();
		idle();
		assertEquals("Auto upload: on", text(b, R.id.main_auto_upload_tv));
		// Switched back and reported, so the field and the label end as they began.
		AppConfig.autoUpload = false;
		PictureActivity.listener.autoUploadListener();
		shadowOf(b).clickMenuItem(R.id.menu_photos);
		// getNextStartedActivity returns the intent the menu item started, without running that
		// activity.
		assertEquals(PhotoViewPagerActivity.class.getName(),
				shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photoViewerPagesWrapsSelectsAndZooms() throws Exception {
		// Creates the folders so the test can write its JPEGs into the upload directory.
		AppApplication.getApplication().initAllRootFolder();
		File dir = new File(CommonUtil.getUploadDir());
		// No picture yet: the arrows leave the empty viewer as it is.
		PhotoViewPagerActivity empty = start(PhotoViewPagerActivity.class, null);
		// The viewer shows a dialog while it loads; once the dialog closes, loading is done.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		empty.findViewById(R.id.left_photo_btn).performClick();
		empty.findViewById(R.id.right_photo_btn).performClick();
		assertEquals("", text(empty, R.id.picture_name));

		for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				// Small real JPEGs, so the files can be decoded as pictures.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// Only b.jpg is recorded as uploaded, which is what the state-icon check below expects.
		DBManager.addPicture(picture("b.jpg", "Y"));
		// The helper's order is taken as the expected order, so the test does not assume how files
		// are sorted.
		List<File> files = PictureFileHelper.getUploadPictureFiles(dir.getPath());

		PhotoViewPagerActivity a = start(PhotoViewPagerActivity.class, null);
		await(() -> text(a, R.id.picture_name).length() > 0);
		ViewPager pager = a.findViewById(R.id.photo_view_pager);
		// The viewer opens on the last file, index 2 of 3.
		assertEquals(files.get(2).getName(), text(a, R.id.picture_name)); // starts on the last one
		assertEquals(2, pager.getCurrentItem());
		// Right from the last page wraps to 0, and left from 0 wraps back to 2.
		a.findViewById(R.id.right_photo_btn).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(files.get(0).getName(), text(a, R.id.picture_name));
		a.findViewById(R.id.left_photo_btn).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.submit).getVisibility());

		PhotoPagerAdapter adapter = (PhotoPagerAdapter) pager.getAdapter();
		// A detached container: instantiateItem builds the page views here and leaves the pager's
		// own pages alone.
		FrameLayout box = new FrameLayout(a);
		for (int i = 0; i < 3; i++) {
			View page = (View) adapter.instantiateItem(box, i);
			boolean uploaded = files.get(i).getName().equals("b.jpg");
			assertEquals(uploaded ? View.VISIBLE : View.GONE, page.findViewById(R.id.photoviewaadapter_state).getVisibility());
		}
		View page = (View) adapter.instantiateItem(box, 0);
		View check = page.findViewById(R.id.photoviewaadapter_checkbox);
		// The checkbox toggles: one click selects the page's file path, and a second click removes
		// it.
		check.performClick();
		assertEquals(List.of(files.get(0).getAbsolutePath()), adapter.getSelectedFilePath());
		check.performClick();
		assertTrue(adapter.getSelectedFilePath().isEmpty());

		// A refreshed list replaces the pages shown: one page left, bound to the new file.
		adapter.refresh(List.of(files.get(0)), new java.util.HashMap<>());
		assertEquals(1, pager.getChildCount());
		pager.getChildAt(0).findViewById(R.id.photoviewaadapter_checkbox).performClick();
		assertEquals(List.of(files.get(0).getAbsolutePath()), adapter.getSelectedFilePath());

		// PhotoView: 400x200 fitted into 200x200 is drawn at half size, centred.
		PhotoView photo = page.findViewById(R.id.photoviewaadapter_iv);
		photo.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		photo.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		photo.layout(0, 0, 200, 200);
		// Fit: min(200/400, 200/200) = 0.5, so the picture is drawn at 200x100. The spare 100 px
		// of height is split, 50 above and 50 below.
		assertMatrix(photo, 0.5f, 0f, 50f);
		// Pinch from 180 px apart to 360 px around the centre: zoomed in, still centred.
		touch(photo, MotionEvent.ACTION_DOWN, 10);
		// The second finger's index 1 goes into the action's pointer-index bits.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 190);
		// Moves at d = 45, 90 and 135 put the fingers 270, 360 and 450 px apart, with the midpoint
		// always at x 100.
		for (int d = 45; d <= 135; d += 45) {
			touch(photo, MotionEvent.ACTION_MOVE, 10 - d, 190 + d);
		}
		touch(photo, MotionEvent.ACTION_CANCEL, -125, 325);
		float scale = values(photo)[Matrix.MSCALE_X];
		// Only a range is checked: the zoom must grow from 0.5, but the exact scale is left to
		// PhotoView.
		assertTrue("scale " + scale, scale > 0.6f && scale <= 1.5f);
		float left = values(photo)[Matrix.MTRANS_X];
		// Centred on x 100, the picture is 400*scale wide and so starts at 100 - 200*scale; at
		// scale 1 that is -100.
		assertEquals(100 - 200 * scale, left, 0.5f);
		// Drag 80 px to the left: the picture follows, kept inside the view's edges.
		touch(photo, MotionEvent.ACTION_DOWN, 150);
		touch(photo, MotionEvent.ACTION_MOVE, 100);
		touch(photo, MotionEvent.ACTION_MOVE, 70);
		touch(photo, MotionEvent.ACTION_CANCEL, 70);
		// The picture may move left only until its right edge meets x 200, which is at left 200 -
		// 400*scale. At scale 1: -100 - 80 = -180, which is above the limit of -200, so the result
		// is -180.
		assertEquals(Math.max(left - 80, 200 - 400 * scale), values(photo)[Matrix.MTRANS_X], 0.5f);
	}

	private static float[] values(PhotoView photo) {
		float[] v = new float[9];
		photo.getImageMatrix().getValues(v);
		return v;
	}

	private static void assertMatrix(PhotoView photo, float scale, float x, float y) {
		float[] v = values(photo);
		assertEquals(scale, v[Matrix.MSCALE_X], 0.001f);
		assertEquals(x, v[Matrix.MTRANS_X], 0.5f);
		assertEquals(y, v[Matrix.MTRANS_Y], 0.5f);
	}

	/**
	 * Static, so times keep rising across events; each event adds 16 ms, while every event shares
	 * the down time 1000.
	 */
	private static long eventTime = 1000;

	/** One touch event with a pointer at each x (all at y 100). */
	private static void touch(View view, int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
			coords[i].pressure = coords[i].size = 1;
		}
		eventTime += 16;
		// The pointer count matches the arrays. metaState and buttonState are 0, x and y precision
		// are 1, and device, edge flags, source and flags are 0.
		MotionEvent ev = MotionEvent.obtain(1000, eventTime, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// Calls onTouchEvent directly, so the view's own gesture handling sees the event without
		// the window's dispatch.
		view.onTouchEvent(ev);
		// Returns the event to MotionEvent's pool after use.
		ev.recycle();
	}

	@Test
	public void historyTabsDetailAndDel() {
		DBManager.addPicture(picture("p1.jpg", "N"));
		DBManager.addPicture(picture("p2.jpg", "Y"));
		for (String code : new String[]{"B1", "B2"}) {
			// Two barcode rows for p2.jpg, both tag-uploaded, so the detail screen shows a success
			// tag status and one of the two codes.
			PictureRecord b = picture("p2.jpg", null);
			b.barcode = code;
			b.tagUploadStatus = "Y";
			DBManager.addPictureBarcode(b);
		}
		HistorActivity a = start(HistorActivity.class, null);
		// The pending tab, chosen in setUp, lists only the picture not yet uploaded.
		assertEquals(List.of("p1.jpg"), titles(a));
		a.findViewById(R.id.contacts_layout).performClick();
		idle();
		assertEquals(List.of("p2.jpg", "p1.jpg"), titles(a));

		ListView list = shownList(a);
		// Row 0 of the All tab is p2.jpg; clicking it starts the detail screen and records the
		// tab.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("p2.jpg", detail.getStringExtra("pictureName"));
		assertEquals("ALL", AppConfig.historyTab);
		PictureDetailActivity d = start(PictureDetailActivity.class, detail);
		assertEquals("p2.jpg", text(d, R.id.picture_name));
		assertEquals("  Success", text(d, R.id.status));
		assertEquals("  Success", text(d, R.id.tagstatus));
		assertTrue(text(d, R.id.date).startsWith(FileUtils.todayDir()));
		// Either barcode may come first, so both are accepted.
		assertTrue(List.of("B1", "B2").contains(text(d, R.id.barcode_First)));

		// "del" hides the uploaded picture from the All tab.
		shadowOf(a).clickMenuItem(R.id.del);
		a.findViewById(R.id.contacts_layout).performClick();
		idle();
		assertEquals(List.of("p1.jpg"), titles(a));
		a.findViewById(R.id.message_layout).performClick();
		idle();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.content)).getChildCount()); // only the tab shown
	}

	/**
	 * The tabs are children of content. The last visible one is the tab on screen, and its list
	 * carries the framework list id.
	 */
	private static ListView shownList(Activity a) {
		ViewGroup content = a.findViewById(R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			View child = content.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				return child.findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no tab shown");
	}

	private static List<String> titles(Activity a) {
		ListView list = shownList(a);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built with no view to reuse, so the titles come from the adapter even if
			// the list was never laid out.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(text(row, R.id.upload_history_item_title));
		}
		return titles;
	}

	@Test
	public void languageSwitchIsSavedAndTextsFollow() {
		LanguageActivity lang = start(LanguageActivity.class, null);
		// The click alone saves the choice, restarts the main screen in a new task and finishes
		// this screen.
		lang.findViewById(R.id.language_chinese_rb).performClick();
		assertEquals(1, AppConfig.language);
		// The default of 0 differs from the expected 1, so the check proves a value was written.
		assertEquals(1, PreferenceUtils.getInt(lang, AppConfig.SETTINGS, "LANGUAGE", 0));
		Intent next = shadowOf(lang).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(lang.isFinishing());

		AppConfig.language = 0; // restored from the saved choice on start
		PictureActivity main = start(PictureActivity.class, next);
		assertEquals(1, AppConfig.language);
		assertEquals("照片站", text(main, R.id.main_title_tv));
		assertEquals("未上传: 0", text(main, R.id.main_pending_tv));

		LanguageActivity back = start(LanguageActivity.class, null);
		// The screen shows the saved choice when it is reopened.
		assertTrue(((android.widget.RadioButton) back.findViewById(R.id.language_chinese_rb)).isChecked());
		back.findViewById(R.id.language_english_rb).performClick();
		// The default is 1 here, so reading 0 proves English was saved.
		assertEquals(0, PreferenceUtils.getInt(back, AppConfig.SETTINGS, "LANGUAGE", 1));
		PictureActivity english = start(PictureActivity.class, shadowOf(back).getNextStartedActivity());
		assertEquals("Photo station", text(english, R.id.main_title_tv));
	}
}

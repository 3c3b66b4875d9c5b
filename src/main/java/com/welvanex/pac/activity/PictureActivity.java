package com.welvanex.pac.activity;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.service.PictureImportService;
import com.welvanex.pac.service.PictureUploader;
import com.welvanex.pac.service.TagFailUploader;
import com.welvanex.pac.utils.BluetoothController;
import com.welvanex.pac.utils.LogUtil;
import com.welvanex.pac.utils.LoginDialog;
import com.welvanex.pac.utils.NfcUidReader;
import com.welvanex.pac.utils.UploadEventAdapter;
import com.welvanex.pac.viewmodel.LoginViewModel;

/**
 * 主界面 (launcher). Loads the saved settings and the folders, asks for a login while logged out,
 * shows the picture counts, and runs the import, re-tag and (with autoUpload) upload loops while it
 * lives. The loops report through the static listener. Settings screens restart it
 * (CLEAR_TASK), so every saved setting is read again in onCreate.
 */
public class PictureActivity extends BaseActivity implements LoginDialog.LoginListener {
	private static final String TAG = "PictureActivity";
	/** login ok / failed (LoginViewModel), and a refresh asked for by a loop */
	public static final int MSG_LOGIN_FAILED = 1000;
	public static final int MSG_LOGIN_OK = 1001;
	private static final int MSG_REFRESH = 2000;

	/**
	 * Called by the import, upload and re-tag loops (from their threads) and by SettingActivity.
	 */
	public static UploadEventAdapter listener;

	private TextView userText, sceneText, pendingText, uploadedText, tagFailedText, autoUploadText,
			printerText, cardText;
	private LoginDialog loginDialog;
	private PictureImportService importService;
	private TagFailUploader tagFailUploader;
	private PictureUploader pictureUploader;
	/** The main screen shown now; a restart (SettingActivity.goToMainUi) replaces it. */
	private static PictureActivity current;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOGIN_OK:
					if (loginDialog != null) {
						loginDialog.close();
						loginDialog = null;
					}
					refresh();
					break;
				case MSG_LOGIN_FAILED:
					if (loginDialog != null) {
						loginDialog.dismissProgressDialog();
					}
					// The server's own message when it gave one (LoginViewModel puts it in obj).
					Toast.makeText(PictureActivity.this, TextUtils.isEmpty((CharSequence) msg.obj)
							? getString(R.string.main_login_failed) : msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case MSG_REFRESH:
					refresh();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restart stacks a new main screen; the old one closes and its loops stop (onDestroy).
		if (current != null && current != this) {
			current.finish();
		}
		current = this;
		AppConfig.loadSharedPreferences(this);
		SettingActivity.initLanguage(this, AppConfig.language);
		AppApplication.getApplication().initAllRootFolder();
		setContentView(R.layout.picture_main);

		userText = findViewById(R.id.main_user_tv);
		sceneText = findViewById(R.id.main_scene_tv);
		pendingText = findViewById(R.id.main_pending_tv);
		uploadedText = findViewById(R.id.main_uploaded_tv);
		tagFailedText = findViewById(R.id.main_tag_failed_tv);
		autoUploadText = findViewById(R.id.main_auto_upload_tv);
		printerText = findViewById(R.id.main_printer_tv);
		cardText = findViewById(R.id.main_card_tv);

		listener = new UploadEventAdapter() {
			@Override
			public void uploadListener() {
				handler.sendEmptyMessage(MSG_REFRESH);
			}

			@Override
			public void importListener() {
				handler.sendEmptyMessage(MSG_REFRESH);
			}

			@Override
			public void tagListener() {
				handler.sendEmptyMessage(MSG_REFRESH);
			}

			@Override
			public void autoUploadListener() {
				// SettingActivity changed AppConfig.autoUpload (on the UI thread).
				applyAutoUpload();
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		};

		if (AppConfig.bluetoothOpen) {
			boolean connected = false;
			try {
				connected = new BluetoothController(BluetoothAdapter.getDefaultAdapter()).isConnected();
			} catch (SecurityException e) {
				// Android 12+ without the BLUETOOTH_CONNECT grant: the paired devices can't be read.
				LogUtil.e(TAG, "printer check: " + e.getMessage());
			}
			printerText.setText(connected ? R.string.main_printer_connected : R.string.main_printer_not_connected);
			printerText.setVisibility(View.VISIBLE);
		}
		if (!"N".equals(CommonUtil.getSettingStatus(this, "LogOut"))) {
			showLoginDialog();
		}
		startLoops();
		refresh();
		showCard(getIntent());
	}

	private void showLoginDialog() {
		loginDialog = new LoginDialog(this, this);
		String user = CommonUtil.getUserId(this);
		if (!TextUtils.isEmpty(user)) {
			loginDialog.setUserId(user);
		}
	}

	@Override
	public void loginSubmit(String username, String pwd) {
		new LoginViewModel(this, handler, username, pwd);
	}

	/**
	 * Each loop object belongs to this screen: a restarted screen starts its own and onDestroy
	 * stops these, so two screens never share one loop.
	 */
	private void startLoops() {
		final android.content.Context app = getApplicationContext();
		importService = new PictureImportService();
		tagFailUploader = new TagFailUploader();
		final PictureImportService importer = importService;
		final TagFailUploader tagger = tagFailUploader;
		// Each loop runs its first pass on the calling thread, so they start on their own threads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				importer.importPicture(app);
			}
		}, "import").start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				tagger.uploadTagFail();
			}
		}, "retag").start();
		applyAutoUpload();
	}

	/** Starts the upload loop while autoUpload is on, stops it when it is off. */
	private void applyAutoUpload() {
		if (AppConfig.autoUpload) {
			if (pictureUploader == null) {
				final PictureUploader uploader = new PictureUploader();
				pictureUploader = uploader;
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploader.uploadFile();
					}
				}, "upload").start();
			}
		} else if (pictureUploader != null) {
			pictureUploader.stopService();
			pictureUploader = null;
		}
		LogUtil.i(TAG, "autoUpload " + AppConfig.autoUpload);
	}

	/** Shows who is logged in, the scene and the counts of pending, uploaded and tag-failed pictures. */
	private void refresh() {
		userText.setText(getString(R.string.main_user, AppState.userId));
		sceneText.setText(TextUtils.isEmpty(AppState.sceneId) ? getString(R.string.main_no_scene)
				: getString(R.string.main_scene, AppState.sceneName));
		pendingText.setText(getString(R.string.main_pending, DBManager.queryCountByUploadStatus("N")));
		uploadedText.setText(getString(R.string.main_uploaded, DBManager.queryCountByUploadStatus("Y")));
		tagFailedText.setText(getString(R.string.main_tag_failed, DBManager.queryPictureBarcodeByStatusCount("F")));
		autoUploadText.setText(AppConfig.autoUpload ? R.string.main_auto_upload_on : R.string.main_auto_upload_off);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// With NFC on, a card held to the device while this screen is in front comes to onNewIntent.
		NfcAdapter nfcAdapter = AppConfig.nfcOpen ? NfcAdapter.getDefaultAdapter(this) : null;
		if (nfcAdapter != null) {
			Intent intent = new Intent(this, PictureActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			nfcAdapter.enableForegroundDispatch(this,
					PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		NfcAdapter nfcAdapter = AppConfig.nfcOpen ? NfcAdapter.getDefaultAdapter(this) : null;
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showCard(intent);
	}

	/** An NFC card's id (hex or decimal by decodeType) is shown while NFC is on. */
	private void showCard(Intent intent) {
		if (AppConfig.nfcOpen && intent != null && intent.hasExtra(NfcAdapter.EXTRA_ID)) {
			String uid = NfcUidReader.getUid(intent);
			cardText.setText(getString(R.string.main_card, uid));
			cardText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		importService.stopService();
		tagFailUploader.stopService();
		if (pictureUploader != null) {
			pictureUploader.stopService();
		}
		if (loginDialog != null) {
			loginDialog.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.picture_main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen;
		switch (item.getItemId()) {
			case R.id.menu_setting:
				screen = SettingActivity.class;
				break;
			case R.id.menu_location:
				screen = LocationSelectActivity.class;
				break;
			case R.id.menu_scene:
				screen = SceneActivity.class;
				break;
			case R.id.menu_scene_select:
				screen = SceneSelectActivity.class;
				break;
			case R.id.menu_photos:
				screen = PhotoViewPagerActivity.class;
				break;
			case R.id.menu_history:
				screen = HistorActivity.class;
				break;
			case R.id.menu_operation_flow:
				screen = OperationFlowActivity.class;
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, screen));
		return true;
	}
}

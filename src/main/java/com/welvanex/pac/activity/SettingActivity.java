/*
 * Shows and edits the app's settings. onCreate binds the views, initSettings loads saved
 * preferences into AppConfig and fills the views from AppConfig and AppState, and only after that
 * are the change listeners attached. Storage figures come from StatFs on the upload directory and
 * reach their views through a Handler message on the main thread; the same handler shows the
 * failed-verification toast. Confirmation dialogs guard data reset, re-upload of bad pictures,
 * logout and the API URL page, and the slow work behind them runs on new threads. Changes that
 * need the main screen rebuilt go through goToMainUi.
 */
package com.welvanex.pac.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welvanex.pac.R;
import com.welvanex.pac.api.ServerApi;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PasswordDialog;
import com.welvanex.pac.utils.DeviceUtils;
import com.tools.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Settings screen. Each switch and radio change is written both to the static AppConfig fields and
 * to the "welvaNexSeting" preferences, and several of them restart PictureActivity so the new
 * value takes effect.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Log tag, used by onDestroy and by the logout thread.
     */
    private String tag = "SettingActivity";
    private TextView textView4, versionNameText, autoUrlText, etipText, etuserText, etpwdText, etapiText, userNameText, languageText,
            etip01Text, etuser01Text, etpwd01Text, connectionText, versionText, textView6, textView2, freeSizeText, usedSizeText, pidText, memoText;
    private Button returnTagButton, uploadBadButton, logoutButton;
    private Switch modeSwitch, nfcSwitch, bluetoothSwitch, scanSwitch, scanBindSwitch, sftpSwitch, autoSwitch, autoUploadSwitch;
    private LinearLayout autoLayout;
    /**
     * Starts true and initSettings never changes it, so FTP and auto open nothing until the auto
     * switch is turned off; onCheckedChanged keeps it in step with that switch.
     */
    private boolean autoChecked = true;// true: auto, false: diy
    //for radio
    private RadioGroup clickGroup, decodeGroup;
    private RadioButton clickButton, longClickButton, decode1Button, decode2Button;

    /**
     * Forwards messages to the activity through a weak reference, so a queued message does not
     * keep a destroyed activity alive; once the activity has been collected, messages are dropped.
     */
    private static class SettingHandler extends Handler {
        private final WeakReference<SettingActivity> mActivity;

        public SettingHandler(SettingActivity activity) {
            mActivity = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mActivity.get() == null) {
                return;
            }

            mActivity.get().handleUiMessage(msg);
        }
    }

    /**
     * Runs on the main thread, so it may touch views. 9000 copies the formatted storage strings
     * into their views, 9001 closes the screen and 9002 shows the failed-verification toast; other
     * codes are ignored.
     */
    private void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 9000:
                freeSizeText.setText(freeSize);
                usedSizeText.setText(usedSize);
                break;
            case 9001:
                finish();
                break;

            case 9002:
                // language 1 selects Chinese text and any other value selects English, the same
                // rule initLanguage uses.
                Toast.makeText(SettingActivity.this, AppConfig.language == 1 ? "验证失败. " : "verification failed. ", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Built during construction on the main thread, so the handler is tied to the main looper.
     */
    private final Handler handler = new SettingHandler(this);

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setting);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textView2 = findViewById(R.id.textView2);
        textView4 = findViewById(R.id.textView4);
        pidText = findViewById(R.id.startNumber);
        usedSizeText = findViewById(R.id.txused02);
        freeSizeText = findViewById(R.id.txfree02);
        memoText = findViewById(R.id.memo);
        userNameText = findViewById(R.id.user_name_tv);
        logoutButton = findViewById(R.id.logout_btn);

        textView6 = findViewById(R.id.textView6);
        returnTagButton = findViewById(R.id.return_tag_tv);

        uploadBadButton = findViewById(R.id.upload_bad_btn);

        etip01Text = findViewById(R.id.etip01);
        etuser01Text = findViewById(R.id.etuser01);
        etpwd01Text = findViewById(R.id.etpwd01);

        languageText = findViewById(R.id.txlang);
        etipText = findViewById(R.id.etip);
        etuserText = findViewById(R.id.etuser);
        etapiText = findViewById(R.id.etapi);
        etpwdText = findViewById(R.id.etpwd);

        autoLayout = findViewById(R.id.auto_ll);
        autoUrlText = findViewById(R.id.auto_url_tv);
        autoSwitch = findViewById(R.id.auto_sw);

        connectionText = findViewById(R.id.connection_tv);
        modeSwitch = findViewById(R.id.mode_sw);

        versionText = findViewById(R.id.version_tv);
        versionNameText = findViewById(R.id.version_Name);
        nfcSwitch = findViewById(R.id.nfc_sw);
        bluetoothSwitch = findViewById(R.id.bluetooth_sw);
        scanSwitch = findViewById(R.id.scan_sw);
        scanBindSwitch = findViewById(R.id.scan_bind_sw);
        autoUploadSwitch = findViewById(R.id.auto_upload_sw);
        sftpSwitch = findViewById(R.id.sftp_sw);

        clickGroup = findViewById(R.id.click_rg);
        clickButton = findViewById(R.id.click_rbtn);
        longClickButton = findViewById(R.id.long_click_rbtn);
        decodeGroup = findViewById(R.id.decode_rg);
        decode1Button = findViewById(R.id.decode_1_rb);
        decode2Button = findViewById(R.id.decode_2_rb);

        // initialization
        initSettings();

        // Listeners are attached only after initSettings has set every switch; otherwise those
        // setChecked calls would fire onCheckedChanged, write the values back and restart
        // PictureActivity while the screen is still opening.
        modeSwitch.setOnCheckedChangeListener(this);
        nfcSwitch.setOnCheckedChangeListener(this);
        bluetoothSwitch.setOnCheckedChangeListener(this);
        scanSwitch.setOnCheckedChangeListener(this);
        scanBindSwitch.setOnCheckedChangeListener(this);
        autoUploadSwitch.setOnCheckedChangeListener(this);
        sftpSwitch.setOnCheckedChangeListener(this);
        autoSwitch.setOnCheckedChangeListener(this);

        // Opens ReTagAllPhotosActivity with no extras.
        returnTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, ReTagAllPhotosActivity.class);
                startActivity(intent);
            }
        });

        uploadBadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReUpload();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
        //设置是否支持长点
        if (AppConfig.longClickEnabled) {
            longClickButton.setChecked(true);
        } else {
            clickButton.setChecked(true);
        }

        // As with the switches, the initial radio is checked before this listener is set, so only
        // a user change saves IS_LONG_CLICK and restarts the main screen.
        clickGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.click_rbtn:
                        AppConfig.longClickEnabled = false;
                        break;
                    case R.id.long_click_rbtn:
                        AppConfig.longClickEnabled = true;
                        break;
                }
                // Saved for any checked id, then PictureActivity is started with a cleared task.
                PreferenceUtils.put(SettingActivity.this, "welvaNexSeting", "IS_LONG_CLICK", AppConfig.longClickEnabled);
                goToMainUi(true);

            }
        });
        //设置解码器
        if (AppConfig.decodeType == 10) {
            // A stored decodeType of 10 checks the second button and any other value checks the
            // first; picking the first button writes 16.
            decode2Button.setChecked(true);
        } else {
            decode1Button.setChecked(true);
        }
        decodeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.decode_1_rb:
                        AppConfig.decodeType = 16;
                        break;
                    case R.id.decode_2_rb:
                        AppConfig.decodeType = 10;
                        break;
                }
                // Unlike the click mode, the decoder choice is only stored; no restart of
                // PictureActivity follows.
                PreferenceUtils.put(SettingActivity.this, "welvaNexSeting", "DECODE_TYPE", AppConfig.decodeType);
            }
        });
    }


    /**
     * Fills the screen from saved state. The network error text is chosen from the language held
     * before loadSharedPreferences runs, with 0 giving English and any other value Chinese;
     * everything after the load reads the loaded values.
     */
    private void initSettings() {
        if (AppConfig.language == 0) {
            networkError = "Please check the network !";
        } else {
            networkError = "请检查网络 !";
        }
        AppConfig.loadSharedPreferences(this);

        initLanguage(this, AppConfig.language);
        AppApplication.getApplication().initAllRootFolder();
        // The message is only queued here; the main thread handles it after onCreate returns, by
        // which time freeSize and usedSize below have been set.
        handler.sendEmptyMessage(9000);

        // Order matters: getTotalSize and getFreeSize fill totalBytes and freeBytes, which
        // getUsedSize then subtracts.
        getTotalSize();
        freeSize = getFreeSize();
        usedSize = getUsedSize();

        userNameText.setText(AppState.userId);
        autoUrlText.setText(AppConfig.autoApiBase);
        etipText.setText(AppConfig.ftpUrl);
        etuserText.setText(AppConfig.ftpUser);
        etpwdText.setText(AppConfig.ftpPassword);

        etapiText.setText(AppConfig.apiBase);

        // Shows the last four characters of the device IMEI, or an empty string when none is
        // available.
        pidText.setText(getPID());
        versionText.setText(getVersionName(this));

        modeSwitch.setChecked(AppConfig.offlineMode);
        nfcSwitch.setChecked(AppConfig.nfcOpen);
        bluetoothSwitch.setChecked(AppConfig.bluetoothOpen);
        scanSwitch.setChecked(AppConfig.scanOpen);
        scanBindSwitch.setChecked(AppConfig.scanBind);
        sftpSwitch.setChecked(AppConfig.sftpOpen);
        autoUploadSwitch.setChecked(AppConfig.autoUpload);
    }

    /**
     * Click handler from the layout; opens FtpSettingActivity only while the auto switch is off.
     */
    public void FTP(View view) {
        if (!autoChecked) {
            Intent intent = new Intent();
            intent.setClass(SettingActivity.this, FtpSettingActivity.class);
            startActivity(intent);
        }

    }

    public void API(View view) {
        showConfirmDialog();
    }

    /**
     * Asks for a password before the API URL page: a failed check posts 9002 so the toast appears
     * through the handler, and a passed check opens ApiUrlActivity.
     */
    public void showConfirmDialog() {
        String message = (AppConfig.language == 1 ? "你确定更换API URL? " : "Are you sure change API URL? ");

        PasswordDialog passwordDialog = new PasswordDialog(SettingActivity.this, message);
        passwordDialog.setOnVerificationFailedListener(new PasswordDialog.VerificationFailedListener() {
            @Override
            public void onVerificationFailedListener() {
                handler.sendEmptyMessage(9002);
            }
        }).setOnClickConfirmListener(new PasswordDialog.ConfirmListener() {
            @Override
            public void onConfirmListener() {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, ApiUrlActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Same gate as FTP: AutoUrlActivity opens only while autoChecked is false.
     */
    public void auto(View view) {
        if (!autoChecked) {
            Intent intent = new Intent();
            intent.setClass(SettingActivity.this, AutoUrlActivity.class);
            startActivity(intent);
        }

    }

    public void languge(View view) {
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, LanguageActivity.class);
        startActivity(intent);
    }


    /**
     * Returns the versionName from the package manager, or an empty string if the lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String versionName = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Takes the last four characters of the IMEI: for example 356938035643809 gives 3809. A null
     * or empty IMEI gives an empty string.
     */
    public String getPID() {
        String imei = DeviceUtils.getDeviceImei(AppApplication.getInstance());
        String result = "";
        if (!TextUtils.isEmpty(imei)) {
            result = imei.substring(imei.length() - 4, imei.length());

        }


        return result;

    }

    @Override
    protected void onDestroy() {
        Log.i(tag,
                "onDestroy");
        super.onDestroy();
    }

    /**
     * Byte counts shared by the three size methods; they are set as side effects, so usedBytes is
     * right only after total and free have both been read.
     */
    private long totalBytes;
    private long freeBytes;

    private long usedBytes;

    /**
     * Total size of the file system holding the upload directory, as block size times block count:
     * 4096-byte blocks times 2,000,000 blocks gives 8,192,000,000 bytes, then formatted for
     * display.
     */
    private String getTotalSize() {
        StatFs statFs = new StatFs(CommonUtil.getUploadDir());
        long blockSize = statFs.getBlockSize();
        //Total blocks
        long totalBlocks = statFs.getBlockCount();

        totalBytes = blockSize * totalBlocks;

        return Formatter.formatFileSize(this, totalBytes);
    }

    /**
     * Same file system, counting only the blocks available to the app; the product is kept in
     * freeBytes.
     */
    private String getFreeSize() {
        StatFs statFs = new StatFs(CommonUtil.getUploadDir());
        long blockSize = statFs.getBlockSize();
        //Available blocks
        long availableBlocks = statFs.getAvailableBlocks();

        freeBytes = blockSize * availableBlocks;

        return Formatter.formatFileSize(this, freeBytes);
    }

    private String freeSize;

    /**
     * Used space is total minus available: with 8,192,000,000 total and 3,000,000,000 free,
     * usedBytes is 5,192,000,000.
     */
    private String getUsedSize() {
        usedBytes = totalBytes - freeBytes;
        return Formatter.formatFileSize(this, usedBytes);
    }

    private String usedSize;


    /**
     * The back key is consumed, so this screen is left through the up button or through the
     * actions that start PictureActivity; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // 重写这个方法，屏蔽系统的返回键

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only the user id "admin" gets the logout menu; the TextUtils check keeps a null or empty id
     * away from equals. Returning true shows the menu, which is empty for other users.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        String user = CommonUtil.getUserId(this);
        if (!TextUtils.isEmpty(user) && user.equals("admin")) {
            getMenuInflater().inflate(R.menu.logout_action_bar2, menu);
        }
        return true;
    }

    /**
     * get item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to PictureActivity with CLEAR_TOP for every user but admin, for whom it does
        // nothing. The logout item opens the clear-data dialog from reset, not confirmLogout.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                String user = CommonUtil.getUserId(SettingActivity.this);
                if (user.equals("admin")) {
                    return false;
                } else {
                    goToMainUi(false);
                }
                return false;
            case R.id.logout:
                reset();
                break;
            default:
                return false;

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Each switch writes its static AppConfig field first, then the saved copy. Offline mode goes
     * through CommonUtil.saveIsOffline with no restart; NFC, Bluetooth, scan and scan-bind restart
     * PictureActivity with a cleared task; auto upload notifies PictureActivity; SFTP is only
     * stored; the auto switch changes only this screen's state and text colours and is not saved.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.mode_sw:
                //修改当前模式的
                AppConfig.offlineMode = isChecked;
                CommonUtil.saveIsOffline(AppConfig.offlineMode, SettingActivity.this);
                break;
            case R.id.nfc_sw:
                AppConfig.nfcOpen = isChecked;
                //保存到SharePreference
                PreferenceUtils.put(this, "welvaNexSeting", "IS_OPEN_NFC", AppConfig.nfcOpen);
                goToMainUi(true);
                break;
            case R.id.bluetooth_sw:
                AppConfig.bluetoothOpen = isChecked;
                //保存到SharePreference
                PreferenceUtils.put(this, "welvaNexSeting", "IS_OPEN_BLUETOOTH", AppConfig.bluetoothOpen);

                goToMainUi(true);
                break;
            case R.id.scan_sw:
                AppConfig.scanOpen = isChecked;
                //保存到SharePreference
                PreferenceUtils.put(this, "welvaNexSeting", "IS_OPEN_SCAN", AppConfig.scanOpen);
                goToMainUi(true);
                break;
            case R.id.scan_bind_sw:
                AppConfig.scanBind = isChecked;
                //保存到SharePreference
                PreferenceUtils.put(this, "welvaNexSeting", "IS_SCAN_BIND", AppConfig.scanBind);
                goToMainUi(true);
                break;

            case R.id.auto_upload_sw:
                AppConfig.autoUpload = isChecked;
                //保存到SharePreference
                PreferenceUtils.put(this, "welvaNexSeting", "IS_AUTO_UPLOAD", AppConfig.autoUpload);
                // Tells PictureActivity of the change through its static listener instead of
                // restarting it.
                PictureActivity.listener.autoUploadListener();
                break;
            case R.id.sftp_sw:
                AppConfig.sftpOpen = isChecked;
                //保存到SharePreference
                PreferenceUtils.put(this, "welvaNexSeting", "IS_OPEN_SFTP", AppConfig.sftpOpen);
                break;
            case R.id.auto_sw:
                autoChecked = isChecked;
                if (autoChecked) {
                    autoUrlText.setTextColor(this.getResources().getColor(R.color.gray_bg));
                    etipText.setTextColor(this.getResources().getColor(R.color.gray_bg));
                    etuserText.setTextColor(this.getResources().getColor(R.color.gray_bg));
                    etpwdText.setTextColor(this.getResources().getColor(R.color.gray_bg));
                } else {
                    autoUrlText.setTextColor(this.getResources().getColor(R.color.black));
                    etipText.setTextColor(this.getResources().getColor(R.color.black));
                    etuserText.setTextColor(this.getResources().getColor(R.color.black));
                    etpwdText.setTextColor(this.getResources().getColor(R.color.black));
                }
                break;

        }
    }

    /**
     * YES deletes all picture records on a new thread, keeping the database work off the UI
     * thread; the success toast is shown at once, before that thread finishes. NO sets
     * AppConfig.isUploading to false.
     */
    public void reset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        String msg = (AppConfig.language == 1 ? "你想清除所有数据？图片仍然会被本地存储。" : "Do you want to clear all data? The pictures will still be stored locally.");
        builder.setMessage(msg).setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        DBManager.deleteAllPictureData();
                    }
                });
                t.start();
                String tip = "Reset Success!";
                Toast.makeText(AppApplication.getInstance(), tip, Toast.LENGTH_LONG).show();

            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppConfig.isUploading = false;

            }
        });

        builder.create().show();
    }


    /**
     * YES clears the login through logout() and restarts the main screen; NO leaves everything as
     * it was.
     */
    private void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

        String msg = (AppConfig.language == 1 ? "你确定登出？" : "Are you sure logout?");

        builder.setMessage(msg).setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // logout() clears the state synchronously on the UI thread before the restart
                // thread starts, so PictureActivity is started only after the values are emptied.
                logout();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(tag, "login out =====退出登录");

                        goToMainUi(true);

                    }
                });
                t.start();
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }

    /**
     * YES runs ServerApi.uploadBadPicture on a new thread so the upload stays off the UI thread;
     * no result or progress comes back to this screen.
     */
    private void confirmReUpload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        String msg = (AppConfig.language == 1 ? "重新上传破图?" : "Are you sure re-upload bad picture?");
        builder.setMessage(msg).setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        //重传破图
                        ServerApi.uploadBadPicture();
                    }
                });
                t.start();
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private String networkError = "Please check the network !";


    /**
     * Clears the in-memory login, scene and FTP state and the saved copies; called once the logout
     * is confirmed.
     */
    public void logout() {
        // logOut "Y" and saveLogOut("Y") both mark the current session as logged out.
        AppConfig.logOut = "Y";
        // The password, scene, auto API and FTP fields are emptied here in memory and below in
        // their saved form, so both copies agree after logout.
        AppState.passwordMd5 = "";
        AppState.sceneName = "";
        AppState.sceneId = "";
        AppConfig.autoApiBase = "";
        AppConfig.ftpUrl = "";
        AppConfig.ftpUser = "";
        AppConfig.ftpPassword = "";

        //清空配置
        CommonUtil.saveAutoAPI("", SettingActivity.this);
        // URL, user and password are saved as three empty strings, matching the in-memory FTP
        // fields cleared above.
        CommonUtil.saveFTP("", "", "", SettingActivity.this);
        // 更改场景
        CommonUtil.saveScene("", "", SettingActivity.this);
        // 上传前缀
        CommonUtil.savePrefix("", SettingActivity.this);
        //更改当前用户
        CommonUtil.saveUser("", "", SettingActivity.this);
        //更改当前登录记录为已注销
        CommonUtil.saveLogOut("Y", SettingActivity.this);

    }

    /**
     * true starts PictureActivity with NEW_TASK and CLEAR_TASK after a setting that needs a
     * restart; false uses CLEAR_TOP for up navigation.
     */
    public void goToMainUi(boolean clearTask) {
        // NEW_TASK with CLEAR_TASK discards every activity in the task, this screen included,
        // before PictureActivity starts; CLEAR_TOP instead finishes the activities above an
        // existing PictureActivity in the back stack.
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, PictureActivity.class);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
    }

    /**
     * 这里要把本地的语言设置更改
     * 更改语言
     * 
     * @param context
     * @param language
     */
    public static void initLanguage(Context context, int language) {
        // language 1 selects Simplified Chinese and any other value selects English. The change
        // applies to this context's resources.
        Configuration conf = context.getResources().getConfiguration();
        // The display metrics are passed back unchanged; only the locale in conf differs.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (language == 1) {
            // Before API 24 the locale field is assigned directly; from Nougat on setLocale is
            // used.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                conf.locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                conf.setLocale(Locale.SIMPLIFIED_CHINESE);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                conf.locale = Locale.ENGLISH;
            } else {
                conf.setLocale(Locale.ENGLISH);
            }
        }
        // updateConfiguration rewrites this context's resources in place, so strings loaded
        // through it afterwards use the new locale, while views already inflated keep their text.
        context.getResources().updateConfiguration(conf, dm);
    }
}

/*
 * Edits the FTP address, user and password kept in AppConfig. onCreate prefills the three fields.
 * On save, each field must be non-blank. The values are then stored and persisted through
 * CommonUtil.saveFTP, ftpHost and ftpPort are derived from the address, and AppConfig.UpdateData
 * runs before SettingActivity opens with clear-top. Back is swallowed, and the home button returns
 * to SettingActivity.
 */
package com.welvanex.pac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.CommonUtil;

public class FtpSettingActivity extends BaseActivity {

	EditText ipEdit;
	EditText nameEdit;
	EditText pwdEdit;
	ImageButton saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_ftp_setting_layout);
		initViews();
		ipEdit.setText(AppConfig.ftpUrl);
		nameEdit.setText(AppConfig.ftpUser);
		pwdEdit.setText(AppConfig.ftpPassword);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = ipEdit.getText().toString().trim();
				String userId = nameEdit.getText().toString().trim();
				String password = pwdEdit.getText().toString().trim();

				// Checked in the order address, user, password. Only the first empty field is
				// reported, and nothing is saved.
				if(TextUtils.isEmpty(ip)) {
					if (AppConfig.language == 0) {
						CommonUtil.showDialog("Please enter FTP_URL", FtpSettingActivity.this);// 提示用户输入
					} else {
						CommonUtil.showDialog("请输入FTP_URL", FtpSettingActivity.this);
					}
					return;
				}

				if(TextUtils.isEmpty(userId)) {
					if (AppConfig.language == 0) {
						CommonUtil.showDialog("Please enter UserId", FtpSettingActivity.this);// 提示用户输入
					} else {
						CommonUtil.showDialog("请输入UserId", FtpSettingActivity.this);
					}
					return;
				}

				if(TextUtils.isEmpty(password)) {
					if (AppConfig.language == 0) {
						CommonUtil.showDialog("Please enter Password", FtpSettingActivity.this);// 提示用户输入
					} else {
						CommonUtil.showDialog("请输入Password", FtpSettingActivity.this);
					}
					return;
				}

				AppConfig.ftpUrl = ip;
				AppConfig.ftpUser = userId;
				AppConfig.ftpPassword = password;
				Log.i("FtpSettingActivity", "saveftp()" + "FTP_URL" +AppConfig.ftpUrl + "UserId:" +AppConfig.ftpUser);
				// Only the raw address, user and password are persisted here. The host and port
				// derived below are set in memory before UpdateData.
				CommonUtil.saveFTP(AppConfig.ftpUrl,AppConfig.ftpUser,AppConfig.ftpPassword,FtpSettingActivity.this);
				String[] arr = AppConfig.ftpUrl.split(":");
				if (arr.length == 2) {
					AppConfig.ftpHost = arr[0];
					try {
						// A value outside the int range also throws NumberFormatException and
						// falls back to 21.
						AppConfig.ftpPort = Integer.valueOf(arr[1]);
					} catch (NumberFormatException e) {
						AppConfig.ftpPort = 21;
					}
				}else{
					AppConfig.ftpHost = AppConfig.ftpUrl;
					AppConfig.ftpPort = 21;
				}

				AppConfig.UpdateData();
				Intent intent = new Intent();
				intent.setClass(FtpSettingActivity.this, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FtpSettingActivity.this.startActivity(intent);

			}
		});
	}

	private void initViews() {
		ipEdit = findViewById(R.id.ip_tv);
		nameEdit = findViewById(R.id.name_tv);
		pwdEdit = findViewById(R.id.pwd_tv);
		saveButton = findViewById(R.id.save_ftp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("FtpSettingActivity", "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// 当点击返回键时，不执行任何操作
				return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home case has no break and no other case exists, so every item ends in the super
		// call.
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this , SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}

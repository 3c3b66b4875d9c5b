/*
 * Lets the user view and change the Auto URL, stored in AppConfig.autoApiBase, using the same
 * layout as the API URL screen. Saving requires non-blank input, persists the value, calls
 * AppConfig.UpdateData and opens SettingActivity. The back key is swallowed, and the action-bar
 * home button returns to SettingActivity.
 */
package com.welvanex.pac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class AutoUrlActivity extends BaseActivity {

	private EditText urlEdit;
	private ImageButton saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.apiurl);
		urlEdit = findViewById(R.id.edt);
		urlEdit.setHint("Auto URL");
		saveButton = findViewById(R.id.save_api);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = urlEdit.getText().toString().trim();
				// Trimmed, so whitespace-only input counts as empty. language 0 gives the English
				// prompt; other values give the Chinese one.
				if (TextUtils.isEmpty(url)) {
					if (AppConfig.language == 0) {
						CommonUtil.showDialog("Please enter Auto URL", AutoUrlActivity.this);// 提示用户输入
					} else {
						CommonUtil.showDialog("请输入Auto URL", AutoUrlActivity.this);
					}
					return;
				}
				// Unlike the API URL screen, the save and UpdateData run on the UI thread, so both
				// finish before SettingActivity is started.
				AppConfig.autoApiBase = url;
				CommonUtil.saveAutoAPI(AppConfig.autoApiBase, AutoUrlActivity.this);
				AppConfig.UpdateData();
				Intent intent = new Intent();
				intent.setClass(AutoUrlActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		// Prefills the stored value; the hint set above shows only when that value is empty.
		urlEdit.setText(AppConfig.autoApiBase);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back leaves save and the home arrow as the only exits.
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes to SettingActivity with clear-top; other items return false without calling
		// super.
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this , SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}

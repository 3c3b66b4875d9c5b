package com.welvanex.pac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.tools.util.PreferenceUtils;
import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.BaseActivity;

/**
 * 语言选择: English or Chinese. The choice is kept in AppConfig.language (1 Chinese, 0 English),
 * saved under "LANGUAGE" in the "welvaNexSeting" preferences, applied with
 * SettingActivity.initLanguage, and the main screen is restarted so every screen follows it.
 */
public class LanguageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingActivity.initLanguage(this, AppConfig.language);
		setContentView(R.layout.language);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		RadioGroup languageGroup = findViewById(R.id.language_rg);
		// Checked before the listener is attached, so showing the saved choice changes nothing.
		languageGroup.check(AppConfig.language == 1 ? R.id.language_chinese_rb : R.id.language_english_rb);
		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				chooseLanguage(checkedId == R.id.language_chinese_rb ? 1 : 0);
			}
		});
	}

	private void chooseLanguage(int language) {
		AppConfig.language = language;
		PreferenceUtils.put(this, AppConfig.SETTINGS, "LANGUAGE", language);
		SettingActivity.initLanguage(getApplicationContext(), language);
		SettingActivity.initLanguage(this, language);
		// Same restart as SettingActivity.goToMainUi(true).
		Intent intent = new Intent(this, PictureActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

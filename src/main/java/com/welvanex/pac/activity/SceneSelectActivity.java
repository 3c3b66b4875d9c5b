/*
 * Presents the stored locations as a selectable grid and records the tapped one as the active
 * scene before moving to PictureActivity. Rows from DBManager.queryAllLocation are turned into
 * maps keyed ItemText, ItemId and ItemPrefix. The grid shows only the text, and the item click
 * handler looks up the full map by position. A selection updates AppState and
 * AppConfig.filePrefix, persists both through CommonUtil, then starts PictureActivity. An empty
 * result shows a dialog and starts PictureActivity with CLEAR_TOP, and no grid is built.
 */
package com.welvanex.pac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FtpConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择场景
 * 
 */
public class SceneSelectActivity extends BaseActivity {
	private String logTag = "SceneActivity";
	private TextView locationText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity show full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scene);

		getSupportActionBar().setHomeButtonEnabled(true); // 设置是否可以使用logo
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		ArrayList<FtpConfig> ftpConfigList = (ArrayList<FtpConfig>) DBManager.queryAllLocation();

		// 如果获取到的ftpconfig的size=0
		Log.i(logTag, "size=====" + ftpConfigList.size());
		// With zero locations the grid, adapter and label are never set up, and the user is sent
		// on to PictureActivity.
		if (ftpConfigList.size() == 0) {

			CommonUtil.showDialog("No Location", SceneSelectActivity.this);
			Intent intent = new Intent(SceneSelectActivity.this, PictureActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		} else {
			// 如果有配置信息
			for (int i = 0; i < ftpConfigList.size(); i++) {
				FtpConfig ftpConfig = new FtpConfig();
				ftpConfig = ftpConfigList.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// 地点名
				map.put("ItemText", ftpConfig.name);
				// 场景id
				map.put("ItemId", ftpConfig.id);
				// 场景prefix
				map.put("ItemPrefix", ftpConfig.prefix);
				items.add(map);
			}

			GridView gridView = findViewById(R.id.gridview);
			locationText = findViewById(R.id.tv);

			// The from/to arrays pair the ItemText key with the R.id.ItemText view; the other two
			// keys are not displayed.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, items,
					R.layout.night_item, new String[] { "ItemText" },
					new int[] { R.id.ItemText });
			gridView.setAdapter(simpleAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// items backs the adapter in the same order, so the clicked position maps
					// straight to its location entry.
					HashMap<String, String> map = items.get(position);
					Log.i(logTag, "id====" + map.get("ItemId"));
					locationText.setText(map.get("ItemText"));

					// These static fields carry the choice to later screens; saveScene and
					// savePrefix below store the same values through CommonUtil.
					AppState.sceneName = map.get("ItemText");
					AppState.sceneId = map.get("ItemId");
					AppConfig.filePrefix = map.get("ItemPrefix");

					Log.i(logTag, "senceId=====" + AppState.sceneId);
					// 保存scene
					CommonUtil.saveScene(AppState.sceneId,AppState.sceneName, SceneSelectActivity.this);
					CommonUtil.savePrefix(AppConfig.filePrefix, SceneSelectActivity.this);
					Intent intent = new Intent();
					intent.setClass(SceneSelectActivity.this, PictureActivity.class);
					startActivity(intent);
				}
			});
			// The label starts with the scene name already held in AppState, so a previous choice
			// stays visible until a new tap.
			locationText.setText(AppState.sceneName);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is swallowed, so this screen is left only by selecting a location or
		// pressing home.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// CLEAR_TOP returns to an existing PictureActivity and finishes the activities above it.
		// Returning true marks the event handled.
		case android.R.id.home:
			Intent intentLogin = new Intent(SceneSelectActivity.this,
					PictureActivity.class);
			intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentLogin);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

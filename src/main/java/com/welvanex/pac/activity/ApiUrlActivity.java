/*
 * Lets the user view and change the base API URL. onCreate fills the field from AppConfig.apiBase.
 * The save button checks the input, writes it to AppConfig.apiBase, persists it and calls
 * AppConfig.UpdateData on a background thread, then opens SettingActivity. The back key is
 * swallowed, so the user leaves through save or the action-bar home button, which both go to
 * SettingActivity.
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

public class ApiUrlActivity extends BaseActivity {

    private EditText      urlEdit;
    private ImageButton   saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
         getSupportActionBar().setHomeButtonEnabled(true);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.apiurl);
        urlEdit = findViewById(R.id.edt);

        saveButton = findViewById(R.id.save_api);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEdit.getText().toString().trim();
                // Input is trimmed, so a blank or whitespace-only URL shows the prompt and nothing
                // is stored. language 0 picks the English text; any other value picks the
                // Chinese.
                if (TextUtils.isEmpty(url)) {
                    if (AppConfig.language == 0) {
                        CommonUtil.showDialog("Please enter API_URL", ApiUrlActivity.this);// 提示用户输入
                    } else {
                        CommonUtil.showDialog("请输入API_URL", ApiUrlActivity.this);
                    }
                    return;
                }
                // Set on the UI thread before the thread starts. The thread reads
                // AppConfig.apiBase only when it runs, so it saves whatever value the field holds
                // at that moment.
                AppConfig.apiBase = url;
                new Thread(new Runnable() {
                    public void run() {
                        CommonUtil.saveAPI(AppConfig.apiBase, ApiUrlActivity.this);
                        AppConfig.UpdateData();
                    }
                }).start();
                // This runs without waiting for the thread, so SettingActivity can open before
                // saveAPI and UpdateData finish. Unlike the home action, this intent carries no
                // FLAG_ACTIVITY_CLEAR_TOP.
                Intent intent = new Intent();
                intent.setClass(ApiUrlActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        urlEdit.setHint("API URL");
        // Prefills the current value; the hint shows only while the field is empty.
        urlEdit.setText(AppConfig.apiBase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ApiUrlActivity", "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the system never finishes this screen on that key.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // 当点击返回键时，不执行任何操作
                return true;

        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns to SettingActivity, clearing activities above it. Any other item returns
        // false without calling super.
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
        // Returns true without inflating anything, so the menu is empty and only the home arrow
        // appears.
        return true;
    }
}

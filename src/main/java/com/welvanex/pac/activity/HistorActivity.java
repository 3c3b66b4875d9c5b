/*
 * Upload-history screen with two tabs, Pending and All, each shown as a fragment in R.id.content.
 * onCreate opens the tab named by AppConfig.historyTab, and showFragment swaps fragments and
 * recolours the tabs. showBtn keeps the menu in step with the tab: fresh shows on Pending and del
 * on All. Fresh checks the network and then calls reUpload, which only shows a toast. Del passes
 * "Y" and "NO_S" to DBManager. onResume shows a dialog when no network is connected, and the
 * handler counts retryCount down on message 10000.
 */
package com.welvanex.pac.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;

import java.util.Timer;

public class HistorActivity extends BaseActivity implements View.OnClickListener{

	private Fragment allFragment;
	private Fragment newFragment;
	private TextView allNewText;
	private TextView newAllText;
	private TextView allTabText;
	private TextView pendingTabText;
	private View allTabLayout;
	private View pendingTabLayout;
	private FragmentManager fragmentManager;
	/**
	 * Static, so every instance of this activity shares it. It is reassigned in onCreate only.
	 */
	private static FragmentTransaction transaction;

	private Timer timer;

	/**
	 * Starts at -1, so the first 10000 message goes straight to timer.cancel.
	 */
	private int retryCount =-1;

	/**
	 * English default; onCreate replaces it according to AppConfig.language.
	 */
	private String tipsMessage="Please check the network !";// 提示
	private Menu menu;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 10000){
				if(retryCount < 1 ){
					// 取消计时器
					timer.cancel();
				}else{
					retryCount --;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.history);
		initViews();
		fragmentManager = getFragmentManager();

		// Opens on Pending only when historyTab is exactly "Pending"; any other value, null
		// included, opens All.
		if("Pending".equals(AppConfig.historyTab)){
			showFragment(0);
		}else{
			showFragment(1);
		}
		// Commits an empty transaction; the fragment switch was already committed inside
		// showFragment.
		transaction = fragmentManager.beginTransaction();
		transaction.commit();

		// language 0 selects English text, any other value Chinese.
		if (AppConfig.language == 0) {
			tipsMessage = "Please check the network !";// 没有网络
		} else {
			tipsMessage = "请检查网络 !";
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNetwork();
	}
	
   /**
    * Shows tipsMessage when offline. The returned flag lets the fresh action skip reUpload.
    */
   private Boolean checkNetwork(){
          if (!CommonUtil.isNetworkConnected(getApplicationContext()))
		  {
            CommonUtil.showDialog(tipsMessage, HistorActivity.this);
            return false;
		  }else {
			  return true;
		  }
   }
	/**
	 * pendingTabLayout is message_layout, and allTabLayout is contacts_layout; onClick relies on
	 * this pairing.
	 */
	private void initViews() {
		pendingTabLayout= findViewById(R.id.message_layout);
		allTabLayout = findViewById(R.id.contacts_layout);

		pendingTabText = findViewById(R.id.message_text);
		allTabText = findViewById(R.id.contacts_text);
		newAllText = findViewById(R.id.new_all);
		allNewText = findViewById(R.id.all_new);
		// Only language 1 switches the tab labels to Chinese; other values keep the layout's
		// labels.
		if(1 == AppConfig.language){
			pendingTabText.setText("未上传");
			allTabText.setText("所有");
		}

		pendingTabLayout.setOnClickListener(this);
		allTabLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// message_layout opens Pending (index 0) and contacts_layout opens All (index 1).
		switch (v.getId()) {
			case R.id.message_layout:
				showFragment(0);
				break;
			case R.id.contacts_layout:
				showFragment(1);
				break;
			default:
				break;
		}
	}
	/**
	 * A new fragment is built on every switch, so the tab reloads its data. hideFragments removes
	 * the fragments added earlier, so the container holds only the tab shown.
	 */
	private void showFragment(int index){
		// Resets both tabs to grey text on white, then highlights only the selected one below.
		resetTabColors();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
		switch (index) {
			case 0:
				// Until onCreateOptionsMenu runs, this call does nothing because menu is still
				// null.
				showBtn("Pending");
				newAllText.setBackgroundResource(R.drawable.new_all1);
				// Opaque white marks the selected tab.
				pendingTabText.setTextColor(Color.WHITE);
				newFragment = new HistoryNewFragment();
				ft.add(R.id.content, newFragment);
				ft.show(newFragment);
				break;
			case 1:
				showBtn("ALL");
				allTabText.setTextColor(Color.WHITE);
				allNewText.setBackgroundResource(R.drawable.new_all1);
				allFragment = new HistoryAllFragment();
				ft.add(R.id.content, allFragment);
				ft.show(allFragment);
				break;
		}
		ft.commit();
	}
	/**
	 * Grey #82858b text and a white background mark an unselected tab.
	 */
	private void resetTabColors(){
		pendingTabText.setTextColor(Color.parseColor("#82858b"));
		newAllText.setBackgroundColor(Color.parseColor("#FFFFFF"));
		allTabText.setTextColor(Color.parseColor("#82858b"));
		allNewText.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}
	private void hideFragments(FragmentTransaction ft){
		if (newFragment != null) {
			ft.remove(newFragment);
		}
		if (allFragment != null) {
			ft.remove(allFragment);
		}
	}
	/**
	 * Shows a toast and starts no upload. When isReady is true and a network is connected, the
	 * "try again later" text appears; otherwise the "Uploading" text does.
	 */
	public void reUpload() {
		String uploading = "上传中...";
		String working = "正在上传,请稍后再试!";
		// Any language other than 1 gives English messages.
		if(1 != AppConfig.language){
			uploading = "Uploading...";
			working = "Uploading, please try again later!";
		}
		if(AppConfig.isReady && CommonUtil.isNetworkConnected(AppApplication.getInstance())) {
			showTips(working);
		}else{
			showTips(uploading);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.history_action_bar1, menu);
		// showFragment in onCreate runs before the menu exists, so the buttons are synced here
		// from historyTab.
		showBtn(AppConfig.historyTab);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Shows only fresh for "Pending" and only del for any other value; tab must not be null. Does
	 * nothing until the menu has been created.
	 */
	public void showBtn(String tab){
		//调用时显示需要的menu
		if(menu ==null){
			return;
		}
		int id = R.id.del;
		// showBtn("ALL") leaves id as del, so only del is visible.
		if(tab.equals("Pending")){
			id = R.id.fresh;
		}

		// Every item is made visible and enabled if it matches id, and hidden and disabled
		// otherwise, so exactly the chosen button remains usable.
		for(int i=0;i<menu.size();i++){
			if(menu.getItem(i).getItemId() == id){
				menu.getItem(i).setVisible(true);
				menu.getItem(i).setEnabled(true);
			}else{
				menu.getItem(i).setVisible(false);
				menu.getItem(i).setEnabled(false);
			}
		}
	}

	public void showTips(String str){
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home leaves for PictureActivity, clearing activities above it.
				Intent intent = new Intent(this , PictureActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.del:
				DBManager.updatePictureUploadStatusByStatus("Y","NO_S");
				break;
			case R.id.fresh:
				// reUpload runs only when checkNetwork finds a connection; otherwise that method
				// has already shown the dialog.
				if(checkNetwork()){
					reUpload();
				}
				break;
			default:
				return false;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the home arrow is the way out.
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}

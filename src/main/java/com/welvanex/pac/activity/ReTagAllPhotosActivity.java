/*
 * Lists one day directory for each of the last AppConfig.reTagDays days and, when the adapter's
 * rebind callback fires, polls the database every 5 seconds for pictures with status "F" while a
 * progress dialog counts them down. A background thread fills pathList and posts message 3000, and
 * a Timer posts 3001; both reach handleUiMessage on the main thread through MessageHandler.
 * totalCount is fixed at the moment of the click, while pendingCount, progressDialog, timer and
 * timerTask change on each poll. cancelTimer must run before a new timer is created and again in
 * onDestroy, so that only one poller exists.
 */
package com.welvanex.pac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;

import com.welvanex.pac.R;
import com.welvanex.pac.adapter.TagListAdapter;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FileUtils;
import com.welvanex.pac.utils.ProgressDialogWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReTagAllPhotosActivity extends BaseActivity {
	private List<String> pathList;
	private TagListAdapter pathAdapter;
	private ListView pathListView;
	private TimerTask timerTask;
	private int totalCount;
	int pendingCount;
	private Timer timer;
	private String waitMessage = "Please wait being Re-Tag.";
	ProgressDialogWrapper progressDialog;
	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive; a
	 * message that arrives after the activity has been collected is dropped.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<ReTagAllPhotosActivity> activityRef;

		public MessageHandler(ReTagAllPhotosActivity activity) {
			this.activityRef = new WeakReference<ReTagAllPhotosActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (this.activityRef.get() == null) {
				return;
			}

			this.activityRef.get().handleUiMessage(msg);
		}
	}

	/**
	 * Message 3000 pushes the filled pathList into the adapter. Message 3001 either creates the
	 * dialog or updates it from a fresh database count.
	 */
	private void handleUiMessage(Message msg) {
		switch (msg.what) {
		// path list loaded
		case 3000:
			pathAdapter.refresh(pathList);
			break;
		// periodic update of the pending upload count
		case 3001:
			// The first 3001, sent with zero delay, only creates the dialog with max totalCount;
			// counting starts on the next tick, 5 seconds later.
			if (progressDialog == null) {
				progressDialog = new ProgressDialogWrapper(
						this);
				progressDialog.setShowText("正在上传").setMax(totalCount).create().show();
			} else {
				pendingCount = DBManager.queryPictureBarcodeByStatusCount("F");
				if(pendingCount>0){
					// Progress is the number already handled, e.g. totalCount 10 with 4 still
					// pending shows 6.
					progressDialog.setProgress(totalCount-pendingCount);
				}else{
					// When nothing is pending the poll stops, and progressDialog is set back to
					// null so a later rebind builds a new dialog.
					cancelTimer();
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			break;

		default:
			break;

		}
	}

	/** objects for handler begin */

	private final Handler handler = new MessageHandler(this);

	/** objects for handler end */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity show full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_re_tag_layout);
		pathListView = findViewById(R.id.path_list);

		getSupportActionBar().setHomeButtonEnabled(true); // 设置是否可以使用logo
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if(AppConfig.language == 1){
			waitMessage = "正在重传请稍后.";
		}

		pathList = new ArrayList<String>();
		pathAdapter = new TagListAdapter(getApplicationContext(),
				pathList, new TagListAdapter.OnRebindClickListener() {
					@Override
					public void onClick() {
						// The current count of status "F" becomes the dialog maximum; with zero,
						// no timer is started and nothing is shown.
						totalCount = DBManager.queryPictureBarcodeByStatusCount("F");
						if(totalCount>0){
							// Stops any poller from an earlier click so that two timers never post
							// 3001 at once.
							cancelTimer();
							timer = new Timer();
							timerTask = new TimerTask() {
								@Override
								public void run() {
									handler.sendEmptyMessage(3001);
								}
							};
							timer.schedule(timerTask, 0, 5000);
						}
					}
				});
		pathListView.setAdapter(pathAdapter);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < AppConfig.reTagDays; i++) {
					pathList.add(FileUtils.getBeforeDayDir(i));
				}
				// Posts 3000 only when at least one directory was added, so a reTagDays of 0 or
				// less leaves the list empty and untouched.
				if(pathList!=null&&pathList.size()>0){
					handler.sendEmptyMessage(3000);
				}
			}
		}).start();
		
	}

	public void cancelTimer(){
		if (timerTask != null) 
		{
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null)
		{
			timer.cancel(); 
			timer = null;		
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consuming the back key means this screen is left only through the home button.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// CLEAR_TOP reuses an existing SettingActivity in the task and finishes the activities
		// above it. The event still falls through to super.
		case android.R.id.home:
			Intent intentSetting = new Intent(ReTagAllPhotosActivity.this,SettingActivity.class);
			intentSetting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSetting);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops new 3001 posts, and clearing the handler drops any already
		// queued, so handleUiMessage never runs after destroy.
		cancelTimer();
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}

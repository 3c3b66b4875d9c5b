/*
 * List of every picture record returned by DBManager.queryPictureByUploadStatusALL. Each record is
 * turned into a row map holding its name, an icon for its upload status, and fixed vip and resend
 * icons, which UploadHistoryAdapter binds to the row views. Tapping a row opens
 * PictureDetailActivity for that picture and sets AppConfig.historyTab to "ALL". The
 * ContentObserver rebuilds the rows and refreshes the adapter when it is notified.
 */
package com.welvanex.pac.activity;

import android.app.ListFragment;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PictureRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAllFragment extends ListFragment {
	private UploadHistoryAdapter adapter;// 所有界面的适配器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contacts_layout, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Data is loaded once here. Each key is bound to the view id at the same position, so
		// "title" goes to upload_history_item_title.
		adapter = new UploadHistoryAdapter(getActivity(), getData(),
				R.layout.upload_history_item, new String[] { "title",
						"uploadStatus", "button","is_vip" }, new int[] { R.id.upload_history_item_title,
						R.id.upload_history_item_status, R.id.worklog_update ,R.id.is_vip});
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		l.getItemAtPosition(position);
		// Rows are the HashMaps built by getData, and "title" holds the picture name passed to the
		// detail screen.
		String pictureName = (String) ((HashMap<String, Object>) l.getItemAtPosition(position)).get("title");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("pictureName", pictureName);
		intent.putExtras(bundle);
		intent.setClass(this.getActivity(), PictureDetailActivity.class);
		// Any value but "Pending" makes HistorActivity open on All.
		AppConfig.historyTab = "ALL";
		startActivity(intent);
	}

	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<PictureRecord> pictures = queryPictures();
		for (PictureRecord picture : pictures) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", picture.name);
			// F shows fail, N shows waiting and M shows history_28. Any other status, including
			// null, shows history_32.
			if ("F".equals(picture.uploadStatus)) {
				map.put("uploadStatus", R.drawable.fail);
			} else if ("N".equals(picture.uploadStatus)) {
				map.put("uploadStatus", R.drawable.waiting);
			} else if ("M".equals(picture.uploadStatus)) {
				map.put("uploadStatus", R.drawable.history_28);
			} else {
				map.put("uploadStatus", R.drawable.history_32);
			}
			map.put("is_vip", R.drawable.ic_is_vip_n);
			map.put("button", R.drawable.resend);
			list.add(map);
		}
		return list;
	}

	/** The pictures this tab lists: all but NO_S here, the pending ones in HistoryNewFragment. */
	protected List<PictureRecord> queryPictures() {
		return DBManager.queryPictureByUploadStatusALL();
	}

	private ContentObserver observer = new ContentObserver(new Handler()) {

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The Handler is created with the fragment, so onChange runs on that thread and can
			// touch the adapter.
			adapter.items = getData();
			adapter.notifyDataSetChanged();
		}

	};
}

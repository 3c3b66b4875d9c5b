package com.welvanex.pac.activity;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * The Pending tab of HistorActivity: pictures not yet uploaded (neither Y nor NO_S), built like
 * HistoryAllFragment.
 */
public class HistoryNewFragment extends ListFragment {
	private UploadHistoryAdapter adapter;// 未上传界面的适配器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contacts_layout, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new UploadHistoryAdapter(getActivity(), getData(),
				R.layout.upload_history_item, new String[] { "title",
						"uploadStatus", "button","is_vip" }, new int[] { R.id.upload_history_item_title,
						R.id.upload_history_item_status, R.id.worklog_update ,R.id.is_vip});
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String pictureName = (String) ((HashMap<String, Object>) l.getItemAtPosition(position)).get("title");
		Intent intent = new Intent();
		Bundle budle = new Bundle();
		budle.putString("pictureName", pictureName);
		intent.putExtras(budle);
		intent.setClass(this.getActivity(), PictureDetailActivity.class);
		// HistorActivity opens on this tab again when the detail screen returns to it.
		AppConfig.pendingStatus = "Pending";
		startActivity(intent);
	}

	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<PictureRecord> pictures = DBManager.queryPictureByUploadStatusNEW();
		for (PictureRecord picture : pictures) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", picture.name);
			// Same icons as the All tab: F fail, N waiting, M history_28, others history_32.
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
}

package com.welvanex.pac.activity;

import android.view.View;
import android.widget.ListView;

import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PictureRecord;

import java.util.List;

/**
 * The Pending tab of HistorActivity: pictures not yet uploaded (neither Y nor NO_S), listed as
 * HistoryAllFragment lists its own.
 */
public class HistoryNewFragment extends HistoryAllFragment {
	@Override
	protected List<PictureRecord> queryPictures() {
		return DBManager.queryPictureByUploadStatusNEW();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// HistorActivity opens on this tab again when the detail screen returns to it.
		AppConfig.historyTab = "Pending";
	}
}

/*
 * Shows upload-history rows, each a title text plus three drawable icons taken from a list of
 * maps. The constructor copies the key array and view-id array, which must line up by index: key 0
 * feeds the text view, and keys 1 to 3 hold drawable resource ids for the three image views.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag. reUpload and showTips
 * show toasts in English or Chinese chosen by AppConfig.language.
 */
package com.welvanex.pac.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadHistoryAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied, so edits by the caller or by removeItem show up after
	 * notifyDataSetChanged.
	 */
	public List<Map<String, Object>> items; // 数据集合
	private Context context;
	private LayoutInflater inflater;
	private int[] toIds;
	private String[] fromKeys;
	private ViewHolder holder;
	private String message = "Please check the network !";

	public UploadHistoryAdapter(Context context,
							  List<Map<String, Object>> items, int resource,
							  String[] from, int[] to) {
		this.items = items;// 数据items
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both arrays need at least four entries, because getView reads indices 0 to 3 of each and
		// would throw an index exception otherwise.
		fromKeys = new String[from.length];
		toIds = new int[to.length];
		System.arraycopy(from, 0, fromKeys, 0, from.length);
		System.arraycopy(to, 0, toIds, 0, to.length);

		// Language 0 picks English and any other value picks Chinese.
		if(AppConfig.language == 0){
			message = "Please check the network !";
		}else{
			message = "请检查网络 !";
		}
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids of later rows shift after removeItem.
		return position;
	}
	
	/**
	 * Valid positions are 0 to getCount()-1, and later rows move up by one.
	 */
	public void removeItem(int position){
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
		// per inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		else {
            convertView = inflater.inflate(R.layout.upload_history_item, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById((toIds[0]));
            holder.thumbnail = convertView.findViewById(toIds[1]);
            holder.actionIcon = convertView.findViewById(toIds[2]);
            holder.statusIcon = convertView.findViewById(toIds[3]);
            convertView.setTag(holder);
		}

	    // Each row must be a HashMap, and the values under keys 1 to 3 must be Integer resource
	    // ids; a missing one fails when it is unboxed to int.
	    HashMap<String, Object> map = (HashMap<String, Object>) items.get(position);
	    
	    if (map != null) {
	        String title = String.valueOf(map.get(fromKeys[0]));
	        int resId = (Integer) map.get(fromKeys[1]);
	        int actionId = (Integer) map.get(fromKeys[2]);
	        int statusId = (Integer) map.get(fromKeys[3]);

	        holder.title.setText(title);

	        holder.thumbnail.setImageDrawable(holder.thumbnail.getResources().getDrawable(resId));
	        holder.actionIcon.setImageDrawable(holder.actionIcon.getResources().getDrawable(actionId));
	        holder.statusIcon.setImageDrawable(holder.statusIcon.getResources().getDrawable(statusId));

	        // A new listener bound to this position is attached on every bind, replacing the one
	        // left from the row's earlier position.
	        holder.actionIcon.setOnClickListener(new ItemClickListener(position));
	    }
		
		return convertView;
		
	}

	private class ViewHolder {
		TextView title;
		ImageView thumbnail;
		ImageView actionIcon;
		ImageView statusIcon;
	}
	
	class ItemClickListener implements View.OnClickListener {
		private int position;
		
		
		ItemClickListener(int position) {
			super();
			this.position = position;	
		} 
		@Override
		public void onClick(View v) {
			//仅读取控件id，点击无其他处理
			v.getId();
			holder.actionIcon.getId();
		}
	}
	
	
	public void reUpload() {
		String scanningUpload = "Uploading...";
		String reuploadTips = "Uploading, please try again later!";
		// Unlike the constructor, only language 1 switches to Chinese here; every other value
		// keeps English.
		if(AppConfig.language == 1){
			scanningUpload = "上传中...";
			reuploadTips = "正在上传,请稍后再试!";
		}
		// The "try again later" tip appears only when AppConfig.isReady is set and the network is
		// connected; otherwise the "Uploading..." tip is shown.
		if (AppConfig.isReady && CommonUtil.isNetworkConnected(AppApplication.getInstance())) {
			showTips(reuploadTips);
		} else {
			showTips(scanningUpload);
		}
	}
	
	/**
	 * 提示信息
	 * @param msg
	 */
	public void showTips(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	
}

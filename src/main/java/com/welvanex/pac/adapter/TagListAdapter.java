/*
 * Lists name strings, each row with a rebind button. Clicking it joins the upload root and the
 * name into a path, then on a new thread calls DBManager.updatePictureBarcodeStatusByPath with "F"
 * and notifies the OnRebindClickListener.
 */
package com.welvanex.pac.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;

import java.util.List;

public class TagListAdapter extends BaseAdapter{
    private TagViewHolder viewHolder;
    private Context context;
    private List<String> items;
    private OnRebindClickListener listener;

    public TagListAdapter(Context context, List<String> items, OnRebindClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void refresh(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new TagViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_re_tag_layout, null);
            viewHolder.text = convertView.findViewById(R.id.re_tag_tv);
            viewHolder.button = convertView.findViewById(R.id.re_tag_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TagViewHolder) convertView.getTag();
        }
        // Concatenating with an empty string shows a null entry as the text null.
        viewHolder.text.setText("" + items.get(position));
        // For other language values the button keeps the text from the layout.
        if (AppConfig.language == 1) {
            viewHolder.button.setText("重新绑定");
        }
        // A fresh listener is set on each bind, so a recycled row acts on its current position.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read at click time, not bind time, so after refresh the click uses
                // the new list at that position; a name a.jpg gives the upload root followed by
                // /a.jpg.
                String path = CommonUtil.getUploadRoot() + "/" + items.get(position);

                // The database update runs off the main thread and listener.onClick runs after it
                // on that same thread, so the listener must move any view updates to the main
                // thread itself.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBManager.updatePictureBarcodeStatusByPath(path, "F");
                        listener.onClick();
                    }
                }).start();
            }
        });
        return convertView;
    }

    public static class TagViewHolder {
        TextView text;
        Button button;
    }

    public interface OnRebindClickListener {
        void onClick();
    }

}

/*
 * Pages through a list of image files, one PhotoView per page loaded by ImageLoader from the
 * file's path. Unless AppConfig.autoUpload is on, each page also has a check image that adds or
 * removes the file's absolute path in selectedFilePaths, and a marker shown when uploadStates maps
 * the file to true. refresh swaps in new files and states and drops selections whose files are
 * gone.
 */
package com.welvanex.pac.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvanex.example.photoview.PhotoView;
import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<File> files;
    /**
     * Absolute paths of checked files, in the order they were checked; kept across refresh and
     * handed out live by getSelectedFilePath.
     */
    private List<String> selectedFilePaths = new ArrayList<>();
    /**
     * File keys match through File.equals, which compares paths, so keys must use the same paths
     * as the entries of files.
     */
    private Map<File, Boolean> uploadStates = new HashMap<>();


    public PhotoPagerAdapter(List<File> files, Map<File, Boolean> uploadStates, Context context) {
        this.context = context;
        this.files = files;
        this.uploadStates = uploadStates;
    }


    @Override
    public int getCount() {
        return files.size();
    }

    /**
     * Returns the adapter's own list, not a copy: callers see later checks and unchecks, and
     * changes they make alter the selection.
     */
    public List<String> getSelectedFilePath() {
        return selectedFilePaths;
    }

    public void refresh(List<File> files, Map<File, Boolean> uploadStates) {
        Log.e("devlog", "调用adapter refresh");
        this.files = files;
        this.uploadStates = uploadStates;
        // Keep only selected paths that still belong to a file, in the new files' order; selected
        // [a, c] with new files [c, b] leaves [c].
        List<String> keptPaths = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (selectedFilePaths.contains(files.get(i).getAbsolutePath())) {
                keptPaths.add(files.get(i).getAbsolutePath());
            }
        }
        // Cleared and refilled rather than replaced, so a list obtained earlier from
        // getSelectedFilePath stays current.
        selectedFilePaths.clear();
        selectedFilePaths.addAll(keptPaths);
        notifyDataSetChanged();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // With no files nothing is added to the container and null is returned.
        if (files != null && files.size() > 0) {
            File file = files.get(position);
            View layout = LayoutInflater.from(context).inflate(R.layout.photoview_adapter_item, null, false);
            PhotoView photoview = layout.findViewById(R.id.photoviewaadapter_iv);
            ImageLoader.getInstance().displayImage("file:///" + file.getPath().toString(), photoview);
            View stateview = layout.findViewById(R.id.photoviewaadapter_state);

            ImageView checkImg = layout.findViewById(R.id.photoviewaadapter_checkbox);
            // With auto upload on, neither the check image nor the state marker is shown and no
            // click listener is attached.
            if (AppConfig.autoUpload) {
                checkImg.setVisibility(View.GONE);
                stateview.setVisibility(View.GONE);
            } else {
                checkImg.setVisibility(View.VISIBLE);
                stateview.setVisibility(View.VISIBLE);
                checkImg.setOnClickListener(new PhotoCheckListener(file.getAbsolutePath()));
                // The tag records the check state for PhotoCheckListener, seeded from
                // selectedFilePaths so a rebuilt page shows the saved choice.
                if (selectedFilePaths.contains(file.getAbsolutePath())) {
                    checkImg.setImageResource(R.drawable.ic_select_photo_p);
                    checkImg.setTag("YES");
                } else {
                    checkImg.setImageResource(R.drawable.ic_select_photo_n);
                    checkImg.setTag("NO");
                }

                // The state marker shows only when uploadStates maps this file to true; a
                // missing key or null map hides it.
                if (uploadStates != null && uploadStates.containsKey(file)) {
                    if (uploadStates.get(file)) {
                        stateview.setVisibility(View.VISIBLE);
                    } else {
                        stateview.setVisibility(View.GONE);
                    }
                } else {
                    stateview.setVisibility(View.GONE);
                }
            }

            // The page view is both added to the container and returned as the key, which
            // isViewFromObject compares by identity.
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        } else {
            return null;
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
        Log.e("devlog", "调用adapter destroy");
    }

    /** Every page is rebuilt on notifyDataSetChanged, so refresh shows the new files. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    private class PhotoCheckListener implements View.OnClickListener {
        private String filePath;

        public PhotoCheckListener(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void onClick(View v) {
            // Views without a tag are ignored; the tag decides the direction, so each click flips
            // between YES and NO and adds or removes the path once.
            if (v.getTag() == null)
                return;
            if (v.getTag().toString().equals("NO")) {
                Log.e("devlog", "选中" + filePath);
                ((ImageView) v).setImageResource(R.drawable.ic_select_photo_p);
                v.setTag("YES");
                selectedFilePaths.add(filePath);
            } else {
                Log.e("devlog", "未选中" + filePath);
                ((ImageView) v).setImageResource(R.drawable.ic_select_photo_n);
                v.setTag("NO");
                selectedFilePaths.remove(filePath);
            }
        }
    }

}

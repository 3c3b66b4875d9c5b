/*
 * Backs an expandable list of locations whose children are scenes: groups and children are
 * parallel lists, children.get(g) holding the scenes of group g. Both view methods pick English or
 * local names from AppConfig.language and reuse rows through a view holder stored as the view tag.
 * The selected scene is read from static fields of LocationSelectActivity, so after those change a
 * redraw, through refresh or notifyDataSetChanged, is needed for the highlight to move.
 */
package com.welvanex.pac.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvanex.pac.R;
import com.welvanex.pac.activity.LocationSelectActivity;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.LocationInfo;
import com.welvanex.pac.base.SceneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打卡选择地点
 */
public class LocationExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Holder of the row currently being bound; overwritten on every getGroupView and getChildView
     * call, so it is only valid within one call.
     */
    private LocationViewHolder viewHolder;
    private List<LocationInfo> groups;
    /**
     * Indexed by group position; getChildrenCount and getChild expect an entry for every group.
     */
    private List<List<SceneInfo>> children;
    private OnExpandableListener listener;
    private List<Map<String, String>> extraInfo;


    public interface OnExpandableListener {
        void doIsExpandableListener(int groupPosition, boolean isExpandable);
    }

    public LocationExpandableAdapter(Context context, List<LocationInfo> groups, List<List<SceneInfo>> children, OnExpandableListener listener) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.listener = listener;
        extraInfo = new ArrayList<>();
    }

    /**
     * Both lists are kept by reference, so later changes to the passed lists appear at the next
     * redraw without another refresh.
     */
    public void refresh(List<LocationInfo> groups, List<List<SceneInfo>> children) {
        this.groups = groups;
        this.children = children;
        extraInfo = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, so the same position keeps the same id even after refresh swaps the
     * data.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 重写getGroupView 函数，可以获取相应父项布局对象，然后可以对布局对象中的元素进行设置
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new LocationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.location_list_item_layout, null);
            viewHolder.groupLayout = convertView.findViewById(R.id.location_group);
            viewHolder.groupName = convertView.findViewById(R.id.location_name);
            viewHolder.selectIcon = convertView.findViewById(R.id.select_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LocationViewHolder) convertView.getTag();
        }

        // When language is 0 the English name is shown, otherwise getName().
        if (AppConfig.language == 0) {
            viewHolder.groupName.setText(groups.get(groupPosition).getNameEN());
        } else {
            viewHolder.groupName.setText(groups.get(groupPosition).getName());
        }
        // Only visibility is decided here: the arrow shows just for groups with at least one
        // scene, and the image set in either branch is always replaced below.
        if (children != null && children.size() > 0 && children.get(groupPosition) != null && children.get(groupPosition).size() > 0) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
            viewHolder.selectIcon.setImageResource(R.drawable.dwon);
        } else {
            viewHolder.selectIcon.setImageResource(R.drawable.pull);
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        // The arrow image follows the expanded state, pull when open and dwon when closed, and a
        // hidden arrow still receives it.
        if (isExpanded) {
            viewHolder.selectIcon.setImageResource(R.drawable.pull);
        } else {
            viewHolder.selectIcon.setImageResource(R.drawable.dwon);
        }

        return convertView;
    }

    /**
     * 重写getChildView函数可以获取子项布局对象，并可以对布局对象中的元素进行设置
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new LocationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.scenes_list_item_layout, null);
            viewHolder.sceneName = convertView.findViewById(R.id.scenes_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LocationViewHolder) convertView.getTag();
        }

        // When this group has no scenes the row is returned without rebinding, keeping whatever a
        // recycled view showed.
        if (children.get(groupPosition) != null && children.get(groupPosition).size() > 0) {
            if (AppConfig.language == 0) {
                viewHolder.sceneName.setText(children.get(groupPosition).get(childPosition).getNameEN());
            } else {
                viewHolder.sceneName.setText(children.get(groupPosition).get(childPosition).getName());
            }

            // Both branches set background and text colour because recycled rows would otherwise
            // keep another scene's highlight; selectedGroup 2 with selectedChild 0 highlights only
            // the first scene of the third group.
            if (LocationSelectActivity.selectedGroup == groupPosition && LocationSelectActivity.selectedChild == childPosition) {
                viewHolder.sceneName.setBackgroundResource(R.drawable.select_group_bg);
                viewHolder.sceneName.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.sceneName.setBackgroundResource(R.color.white);
                viewHolder.sceneName.setTextColor(context.getResources().getColor(R.color.text_color_gray));
            }
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every scene row is selectable, which the list needs before it reports child clicks.
        return true;
    }


    /**
     * Shared by both row types: group rows fill groupLayout, groupName and selectIcon, scene rows
     * only sceneName.
     */
    public static class LocationViewHolder {
        LinearLayout groupLayout;
        TextView groupName;
        TextView sceneName;
        ImageView selectIcon;
    }

}

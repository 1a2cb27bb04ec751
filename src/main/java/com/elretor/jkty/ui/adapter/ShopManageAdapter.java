/*
 * Adapts two parallel arrays of resource ids into grid cells, each with an icon and a label,
 * reusing cells through a ViewHolder tag. Each cell is sized as a square-ish row whose height is a
 * quarter of the screen width.
 */
package com.elretor.jkty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.utils.PromptManager;

/**
 * 下面分享菜单的item 适配
 */
public class ShopManageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Each entry pairs with the nameIds entry at the same index; nameIds must be at least as long
     * as picIds.
     */
    private int[] picIds;
    private int[] nameIds;
    private Context context;
    private int screenWidth;

    public ShopManageAdapter(int[] picIds, int[] nameIds, Context context) {
        this.context = context;
        this.picIds = picIds;
        this.nameIds = nameIds;
        mInflater = LayoutInflater.from(context);
        screenWidth = PromptManager.getScreenWidth();
    }

    @Override
    public int getCount() {
        // The count comes from picIds alone.
        return picIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label's string resource id as a boxed Integer, not the text.
        return nameIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_shop, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv);
            holder.mName = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A zero id is skipped, so a recycled cell keeps its previous icon or text.
        if (picIds[position] != 0) {
            holder.mIcon.setImageResource(picIds[position]);
        }
        if (nameIds[position] != 0) {
            holder.mName.setText(context.getString(nameIds[position]));
        }

        // The height is a quarter of the screen width, for example 270 px on a 1080 px wide
        // screen; the view is inflated without a parent, so these params are set explicitly.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.25));
        convertView.setLayoutParams(param);
        return convertView;
    }

    private class ViewHolder {
        protected ImageView mIcon;
        protected TextView mName;
    }
}

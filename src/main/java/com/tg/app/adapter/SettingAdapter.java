/*
 * Renders SettingData items as a grouped settings list in which a lone row, the first row, the
 * last row and middle rows each get their own layout showing a name, an optional mark and an icon.
 * Selection lives in the data: an item whose flag is 1 is selected, setFlag writes the flags and
 * getSelectPosition reads them back. The public options change what getView draws and take effect
 * on its next call.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveto.custom.base.SettingData;
import com.module.commonui.R;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter {

    public final Context context;

    public final ArrayList<SettingData> dataList;

    public boolean showCheckButton = true;

    /**
     * 图标图片资源ID
     */
    public int iconResId = 0;

    /**
     * When true, every row gets itemTextSize and markTextSize; when false the layout's own sizes
     * stay.
     */
    public boolean customText = false;

    public float itemTextSize;

    public float markTextSize;

    /**
     * When true, the first row of a multi-row list uses the middle-row layout rather than the
     * first-row one.
     */
    public boolean firstNormal = false;

    public SettingAdapter(ArrayList<SettingData> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Index of the first item with flag 1, skipping null entries; -1 when nothing is selected or
     * the list is empty.
     */
    public int getSelectPosition() {
        for (int i = 0; i < dataList.size(); i++) {
            SettingData data = dataList.get(i);
            if (data != null && data.getFlag() == 1) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three items and firstNormal false, positions 0, 1 and 2 give types 1, 3
        // and 2; a single item is always type 0, whatever firstNormal says.
        if (position == 0 && dataList.size() == 1) {
            return 0;
        } else if (position == 0 && !firstNormal) {
            return 1;
        } else if (position == dataList.size() - 1) {
            return 2;
        }
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // These branches repeat the tests in getItemViewType, since the list only hands back a
        // recycled convertView of the same type; if the two drifted apart a row could reuse the
        // wrong layout.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (position == 0 && dataList.size() == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.settings_item, null);
            } else if (position == 0 && !firstNormal) {
                convertView = LayoutInflater.from(context).inflate(R.layout.settings_item_first, null);
            } else if (position == dataList.size() - 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.settings_item_end, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.settings_item_normal, null);
            }
            viewHolder.item = convertView.findViewById(com.tg.app.R.id.item_resolution);
            viewHolder.icon = convertView.findViewById(com.tg.app.R.id.imageButton2);
            viewHolder.mark = convertView.findViewById(R.id.settings_item_mark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        SettingData data = dataList.get(position);
        viewHolder.item.setText(data.getName());
        if (customText) {
            viewHolder.item.setTextSize(itemTextSize);
            viewHolder.mark.setTextSize(markTextSize);
        }
        // A custom icon appears only on the selected row, with INVISIBLE keeping its space
        // elsewhere; without one, the yes or no radio drawable is always shown; when selection is
        // hidden the next2 mipmap is shown instead.
        if (showCheckButton) {
            if (iconResId > 0) {
                viewHolder.icon.setImageResource(iconResId);
                if (dataList.get(position).getFlag() == 1) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                }
            } else {
                if (dataList.get(position).getFlag() == 1) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.icon.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                } else {
                    viewHolder.icon.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            viewHolder.icon.setImageResource(com.tg.app.R.mipmap.next2);
        }

        // A null or empty mark hides the mark view with GONE so it takes no space.
        if (!TextUtils.isEmpty(data.getMark())) {
            viewHolder.mark.setVisibility(View.VISIBLE);
            viewHolder.mark.setText(data.getMark());
        } else {
            viewHolder.mark.setVisibility(View.GONE);
        }


        return convertView;
    }


    public final class ViewHolder {
        public TextView item;
        public ImageView icon;
        TextView mark;
    }

    /**
     * 选中某个数据项
     *
     * @param flag
     */
    public void setFlag(int flag) {
        // The argument is a list index: that item gets flag 1 and all others 0, so an index
        // outside the list clears the selection. Nothing is notified here, so the caller refreshes
        // the list to redraw the icons.
        for (int i = 0; i < dataList.size(); i++) {
            SettingData data = dataList.get(i);
            if (i == flag) {
                data.setFlag(1);
            } else {
                data.setFlag(0);
            }
        }
    }

    public void setCheckButton(boolean showCheckButton) {
        this.showCheckButton = showCheckButton;
    }

    public void setIconImageResource(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setCustomText(boolean customText) {
        this.customText = customText;
    }

    public boolean isCustomText() {
        return customText;
    }

    public void setItemTextSize(float textSize) {
        this.itemTextSize = textSize;
    }

    public void setMarkTextSize(float textSize) {
        this.markTextSize = textSize;
    }

    public void setFirstNormal(boolean firstNormal) {
        this.firstNormal = firstNormal;
    }
}

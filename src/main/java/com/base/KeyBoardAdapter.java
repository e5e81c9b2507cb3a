package com.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The keys of the virtual number pad, each shown by its "name". The last key, left blank in the
 * list, is the backspace key.
 */
public class KeyBoardAdapter extends BaseAdapter {
    private static final String BACKSPACE = "\u232B";
    private final Context context;
    private final List<Map<String, String>> keys;

    public KeyBoardAdapter(Context context, List<Map<String, String>> keys) {
        this.context = context;
        this.keys = keys;
    }

    @Override
    public int getCount() {
        return keys == null ? 0 : keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView key = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        key.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * density)));
        key.setGravity(Gravity.CENTER);
        key.setTextSize(22);
        key.setTextColor(Color.BLACK);
        String name = keys.get(position).get("name");
        boolean last = position == getCount() - 1;
        key.setText(last && (name == null || name.isEmpty()) ? BACKSPACE : name);
        key.setBackgroundColor((name == null || name.isEmpty()) && !last ? Color.rgb(0xD8, 0xDB, 0xE0) : Color.WHITE);
        return key;
    }
}

/*
 * Supplies a drop-down's rows as padded text lines, one per string of the given list, and reuses a
 * recycled TextView when one is offered.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a drop-down choice list: one text line per entry.
 */
public class MyspinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;

    public MyspinnerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // The padding is 10 density-independent pixels on each side. At density 2.0 that is 20
        // pixels.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(list.get(position));
        return text;
    }
}

/*
 * Holds the Entry list for a ListView and also serves as its click listener. An entry's action
 * decides how its row looks and behaves: without one it is a section title, disabled, with no icon
 * and the section background; with one it is a tappable row. setEntries replaces the whole list
 * and notifies the view, and a click runs the row's action directly.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the plain tab pages (messages, contacts, me, work): a section title, or an entry with a
 * title, an optional second line and badge, that runs its action when tapped.
 */
public class TabEntryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * One row; an entry without an action is a section title.
     */
    public static class Entry {
        final String title;
        final String sub;
        final int badge;
        final Runnable action;

        public Entry(String title, String sub, int badge, Runnable action) {
            this.title = title;
            this.sub = sub;
            this.badge = badge;
            this.action = action;
        }

        public static Entry section(String title) {
            return new Entry(title, null, 0, null);
        }

        public static Entry item(String title, Runnable action) {
            return new Entry(title, null, 0, action);
        }
    }

    private final Context context;

    /**
     * Empty at first, so getCount returns 0 before setEntries. setEntries stores the caller's list
     * itself, not a copy.
     */
    private List<Entry> entries = new ArrayList<Entry>();

    public TabEntryAdapter(Context context) {
        this.context = context;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Entry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section rows report disabled, so the ListView does not treat them as tappable.
        return entries.get(position).action != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows may have been a section or an item before, so every field below is set again
        // for each position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.frame_tab_item, parent, false);
        }
        Entry entry = entries.get(position);
        boolean section = entry.action == null;
        ImageView icon = (ImageView) convertView.findViewById(R.id.frame_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.frame_item_title);
        TextView sub = (TextView) convertView.findViewById(R.id.frame_item_sub);
        TextView badge = (TextView) convertView.findViewById(R.id.frame_item_badge);
        icon.setVisibility(section ? View.GONE : View.VISIBLE);
        title.setText(entry.title);
        convertView.setBackgroundResource(section ? R.color.frame_section_bg : R.color.frame_white);
        // The second line is hidden when sub is null or empty.
        sub.setVisibility(Validators.isEmpty(entry.sub) ? View.GONE : View.VISIBLE);
        sub.setText(entry.sub);
        badge.setVisibility(entry.badge > 0 ? View.VISIBLE : View.GONE);
        // For example, a badge of 150 shows "99+", and 0 hides the badge.
        badge.setText(entry.badge > 99 ? "99+" : String.valueOf(entry.badge));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sections are already disabled; the null check keeps a click on one a no-op.
        Runnable action = entries.get(position).action;
        if (action != null) {
            action.run();
        }
    }
}

/*
 * Base for list adapters built on listview_bind_item rows. getView inflates a row, wraps its two
 * buttons and two text views in a ViewItem and hands it to the subclass's setupViewItem;
 * subclasses also supply getCount. After that the delete button is shown when isDel is set, and
 * notifyDataSetChanged(Boolean) changes that flag and redraws every row.
 */
package com.selmelia.jalvilio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;

public abstract class BaseBandListAdapter extends BaseAdapter {

    protected final Context context;

    /**
     * When true, each row's delete button is made visible after setupViewItem runs, so a subclass
     * cannot hide it in this mode; when false its visibility is left as the layout or the subclass
     * set it.
     */
    private boolean isDel;

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException; the same
     * holds for notifyDataSetChanged(Boolean).
     */
    public BaseBandListAdapter(Context context, Boolean isDel) {
        this.context = context;
        this.isDel = isDel;
    }

    public abstract void setupViewItem(final int position, final ViewItem viewItem);

    public abstract int getCount();

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_bind_item, null);
        TextView childId = (TextView) view.findViewById(R.id.childId);
        Button btn = (Button) view.findViewById(R.id.btn);
        Button btnDel = (Button) view.findViewById(R.id.btnDel);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        setupViewItem(position, new ViewItem(btn, btnDel, t1, childId));
        if (isDel) {
            btnDel.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void notifyDataSetChanged(Boolean isDel) {
        this.isDel = isDel;
        super.notifyDataSetChanged();
    }

    /**
     * Gives subclasses access to one row's views; its constructor is protected, so only this
     * package or subclasses of ViewItem can build one.
     */
    public static class ViewItem {

        private final Button button;

        private final TextView leftTextView;

        private final Button btnDel;

        private final TextView childId;

        protected ViewItem(Button button, Button btnDel, TextView leftTextView, TextView childId) {
            this.button = button;
            this.btnDel = btnDel;

            this.leftTextView = leftTextView;

            this.childId = childId;
        }

        public Button getButton() {
            return button;
        }

        public TextView getLeftTextView() {
            return leftTextView;
        }

        public Button getBtnDel() {
            return btnDel;
        }

        public TextView getChildId() {
            return childId;
        }
    }
}

/*
 * Fills a dialog's option list. Row i shows itemNameList[i]; tapping it runs itemClickList[i] with
 * the dialog and i, then dismisses the dialog. itemClickList needs at least as many entries as
 * itemNameList, and setDialog must be called before any row is tapped.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;

import java.util.List;

public class ChooseListViewDialogAdapter extends BaseAdapter {

    private Context context;

    private List<String> itemNameList;

    private List<DialogInterface.OnClickListener> itemClickList;

    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public ChooseListViewDialogAdapter(Context context, List<String> itemNameList, List<DialogInterface.OnClickListener> itemClickList) {
        this.context = context;
        this.itemNameList = itemNameList;
        this.itemClickList = itemClickList;
    }

    @Override
    public int getCount() {
        return itemNameList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View itemView;
        // Reuses a recycled row and the holder stored in its tag, and inflates a new one only when
        // none is given.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_long_press_item, null);
            holder = new ViewHolder();
            holder.rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
            holder.nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            holder.line = itemView.findViewById(R.id.line);
            itemView.setTag(holder);
        }
        String ietmName = itemNameList.get(position);
        final DialogInterface.OnClickListener onClickListener = itemClickList.get(position);
        holder.nameTv.setText(ietmName);

        // The divider is shown under every row except the last.
        if (position != itemNameList.size() - 1) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        // The listener is set again on each bind, so a recycled row never keeps the previous
        // position's action.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item's listener runs before dismiss, so it still sees the dialog open.
                onClickListener.onClick(dialog, position);
                dialog.dismiss();
            }
        });

        return itemView;
    }

    private static class ViewHolder {
        RelativeLayout rootView;
        TextView nameTv;
        View line;
    }
}

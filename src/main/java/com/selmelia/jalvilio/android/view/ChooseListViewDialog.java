/*
 * Wraps a ListView in a themed Dialog and fills it from an adapter the caller supplies. The outer
 * class only forwards its constructors, and the Builder returns a plain Dialog.
 */
package com.selmelia.jalvilio.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.ChooseListViewDialogAdapter;

public class ChooseListViewDialog extends Dialog {

    public ChooseListViewDialog(Context context, int theme) {
        super(context, theme);
    }

    public ChooseListViewDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private ChooseListViewDialogAdapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Must be called before createNew, which dereferences the adapter.
         */
        public void setItems(ChooseListViewDialogAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Each call creates a new dialog and hands it to the same adapter through setDialog before
         * attaching that adapter to the list.
         */
        public Dialog createNew() {
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.dialog_long_press, null);
            ListView listView = (ListView) listLayout.findViewById(R.id.listView);
            adapter.setDialog(dialog);
            listView.setAdapter(adapter);

            // 设置内容
            dialog.setContentView(listLayout);
            return dialog;
        }
    }
}

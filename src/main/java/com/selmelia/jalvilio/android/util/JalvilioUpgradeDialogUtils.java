/*
 * Builds and shows a blocking upgrade prompt from a custom layout. show() checks that the activity
 * is still alive, passes the version name, release notes, compulsory flag and two callbacks to a
 * Builder, then shows the dialog it creates. Builder.create inflates the layout and sizes the
 * panel and version label through DisplayUtils. It splits the notes into one list row per line and
 * hides the cancel button when the update is compulsory. Nothing in this code dismisses the
 * dialog, so closing it is left to the listeners, which receive the layout and the dialog.
 */
package com.selmelia.jalvilio.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;

/**
 * Shows the upgrade prompt as a custom dialog built from the jalvilio_upgrade_tip layout, using the
 * base class only as a namespace.
 */
public class JalvilioUpgradeDialogUtils extends AlertDialogUtils{

    public static void show(Activity activity, String versionName, String content, boolean isUpdateCompulsory, OkOnclickListner okLister, CancelOnclickListner cancelLister) {
        // A finishing activity gets no dialog at all, so no window is attached to an activity that
        // is being torn down.
        if (!activity.isFinishing()) {
            Builder builder = new Builder(activity);
            builder.setVersionName(versionName);
            builder.setContent(content);
            builder.setUpdateCompulsory(isUpdateCompulsory);
            builder.setPositiveButtonClickListener(okLister);
            builder.setNegativeButtonClickListener(cancelLister);
            Dialog dialog = builder.create();
            dialog.show();
            // These are set after show(), so back presses and outside taps never close the dialog
            // and only the two buttons can act on it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Called from the confirm button with the inflated root layout, the dialog and
     * DialogInterface.BUTTON_POSITIVE.
     */
    public interface OkOnclickListner {
        public void onClick(View layout, DialogInterface dialog, int which);
    }

    /**
     * Called from the cancel button with the same layout and dialog and
     * DialogInterface.BUTTON_NEGATIVE; never reached when the update is compulsory, because that
     * button is hidden.
     */
    public interface CancelOnclickListner {
        public void onClick(View layout, DialogInterface dialog, int which);
    }

    /**
     * Collects the values from the setters, then create() builds a new dialog from them; create()
     * also fills contentList, which the adapter reads.
     */
    public static class Builder {
        private Context context;
        private String content;
        private boolean isUpdateCompulsory;
        private String versionName;
        /**
         * Stays null until create() sees non-empty content; the adapter treats null as zero rows.
         */
        private String [] contentList;
        private OkOnclickListner positiveButtonClickListener;
        private CancelOnclickListner negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setUpdateCompulsory(boolean isUpdateCompulsory) {
            this.isUpdateCompulsory = isUpdateCompulsory;
        }


        public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener) {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener) {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }

        /**
         * Uses the Context from the constructor for inflation and for the margin conversion below.
         */
        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.jalvilio_upgrade_tip, null);
            RelativeLayout dialogLayout = layout.findViewById(R.id.dialogLayout);
            TextView updateVersion = layout.findViewById(R.id.updateVersion);
            ListView contentArea =  layout.findViewById(R.id.contentArea);
            Button okBtn = layout.findViewById(R.id.modifyBtn);
            Button cancel = layout.findViewById(R.id.cancleBtn);
            updateVersion.setText("升级到新版本"+versionName);
            // The casts assume updateVersion and dialogLayout sit inside a RelativeLayout, and
            // getPxByDp needs the builder's context to be an Activity, which show() ensures.
            RelativeLayout.LayoutParams versionParams = (RelativeLayout.LayoutParams) updateVersion.getLayoutParams();
            versionParams.setMargins(0, DisplayUtils.getRealPx(316), 0,(int)DisplayUtils.getPxByDp((Activity)context,15));
            updateVersion.setLayoutParams(versionParams);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
            // The fixed panel size of 594 by 750 goes through the same getRealPx call as the 316
            // top margin.
            layoutParams.width=DisplayUtils.getRealPx(594);
            layoutParams.height=DisplayUtils.getRealPx(750);
            dialogLayout.setLayoutParams(layoutParams);
            // Empty content hides the list. Otherwise the text is split on newlines, so "Fix
            // A\nFix B" gives two rows, and a trailing "\n" adds no empty row because split drops
            // trailing empty strings.
            if (Validators.isEmpty(content)) {
                contentArea.setVisibility(View.GONE);
            } else {
                contentArea.setVisibility(View.VISIBLE);
                 contentList = content.split("\n");
                // contentList must be set before the adapter is attached, because getCount reads
                // it.
                contentArea.setAdapter(baseAdapter);
            }

            // For a compulsory update only the confirm button stays visible.
            if (isUpdateCompulsory) {
                cancel.setVisibility(View.GONE);
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Created along with the Builder but reads contentList only when the list asks for rows,
         * so the split in create() is what it shows.
         */
        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return contentList == null ? 0 : contentList.length;
            }

            @Override
            public Object getItem(int position) {
                return contentList == null ? null : contentList[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row reuses the TextView cached in its tag, and only new rows inflate
                // update_content_item.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.update_content_item, null);
                    holder.updateContent = convertView.findViewById(R.id.updateContent);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.updateContent.setText(contentList[position]);
                return convertView;
            }

        };

        static class ViewHolder {
            TextView updateContent;
        }
    }
}

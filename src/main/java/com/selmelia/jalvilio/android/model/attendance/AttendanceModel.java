/*
 * Builds attendance views. addAbnormalView inflates a header row for a Leave, with an icon chosen
 * from its type code and its name as the title, followed by one text row per non-empty remark, and
 * appends them to a container in that order. setBukaButton restyles an approval status view with a
 * background, text colour and right-hand arrow picked from a numeric state. Both methods are
 * static and hold no state.
 */
package com.selmelia.jalvilio.android.model.attendance;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.attendance.Leave;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;

import java.util.List;

public class AttendanceModel {

    public static void addAbnormalView(LayoutInflater inflater,
                                       ViewGroup viewGroup, Leave leave) {
        // A null leave adds nothing to the container.
        if (leave != null) {
            {
                // With a null root, the layout's own root layout_ attributes are not applied, so
                // addView later gives the row the container's default layout params.
                View view = inflater.inflate(R.layout.att_abnormal_item1, null);
                ImageView image = (ImageView) view.findViewById(R.id.image);
                TextView title = (TextView) view.findViewById(R.id.title);
                List<String> remarks = leave.getRemark();
                int imgResourceId = R.drawable.icon_leave;
                // A null type becomes the empty string because a switch on a null String throws
                // NullPointerException.
                String _type = leave.getType() == null ? "" : leave.getType();

                // Only "W00" changes the icon. The other listed codes, an empty type and any
                // unknown code all end up with icon_leave.
                switch (_type) {
                    case "W00":
                        imgResourceId = R.drawable.icon_rest;
                        break;
                    case "W06":
                        imgResourceId = R.drawable.icon_leave;
                        break;
                    case "W07":
                        imgResourceId = R.drawable.icon_leave;
                        break;
                    case "W08":
                        imgResourceId = R.drawable.icon_leave;
                        break;
                    case "W16":
                        imgResourceId = R.drawable.icon_leave;
                        break;
                    default:
                        imgResourceId = R.drawable.icon_leave;
                        break;
                }
                image.setImageResource(imgResourceId);

                String _title = Validators.isEmpty(leave.getName()) ? "" : leave.getName();
                title.setText(_title);
                // With a null container the views are still inflated but attached nowhere, so the
                // call has no visible effect.
                if (null != viewGroup) {
                    viewGroup.addView(view);
                }
                if (!Validators.isEmpty(remarks)) {
                    for (String remark : remarks) {
                        if (!Validators.isEmpty(remark)) {
                            View v = inflater.inflate(R.layout.att_abnormal_item2,
                                    null);
                            // The cast requires att_abnormal_item2's root element to be a TextView
                            // itself.
                            TextView content = (TextView) v;
                            content.setText(remark);
                            if (null != viewGroup) {
                                viewGroup.addView(v);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 审批发起显示状态栏
     */
    public static void setBukaButton(View view, int state, String stateName) {

        // State 2 selects the approved styling and 3 the rejected styling. Any other value keeps
        // the in-progress defaults set just below.
        if (view != null) {
            int resourceId = R.drawable.attendance_apply_status_ing_btn;
            int fontColor = Color.parseColor("#ffa762");
            int drawableId = R.drawable.icon_sp_arrow_oragen;
            switch (state) {
                case 2:
                    resourceId = R.drawable.attendance_apply_status_ok_btn;
                    fontColor = Color.parseColor("#02c258");
                    drawableId = R.drawable.icon_sp_arrow_green;
                    break;
                case 3:
                    resourceId = R.drawable.attendance_apply_status_no_btn;
                    fontColor = Color.parseColor("#ff574f");
                    drawableId = R.drawable.icon_sp_arrow_red;
                    break;
            }
            view.setBackgroundResource(resourceId);

            // findViewById also matches the view itself. If no text child is found, only the
            // background changes.
            TextView applyStatusText = (TextView) view.findViewById(R.id.applyStatusText);
            if (applyStatusText != null) {
                applyStatusText.setTextColor(fontColor);
                applyStatusText.setText(stateName);

                SkinChooseUtil.setDrawableRight(applyStatusText, drawableId);
            }
        }
    }


}

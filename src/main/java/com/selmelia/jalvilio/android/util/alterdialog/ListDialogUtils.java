/*
 * Shows a confirm/cancel dialog that lists users; each row has a name, an avatar and a marker that
 * sets the first row apart from the others. show fills a Builder, whose create() inflates one row
 * per SelectUserDto and connects the two buttons to the caller's listeners. show then displays the
 * dialog and widens its window.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.List;

public class ListDialogUtils {
    
    /**
     * Returns without showing anything when the activity is null or finishing. The width is
     * applied after show(); DisplayUtils.getRealPx(context, 640) gives the pixel value.
     */
    public static void show(Activity context, String mainTitle, List<SelectUserDto> userDtos, String okBtnText, final OkOnclickListner okLister,String cancelBtnText,
        final CancelOnclickListner cancelLister,final ItemOnclickListner itemOnclickListner) {
        if (context == null || context.isFinishing()) {
            return;
        }
        Builder builder = new Builder(context);
        builder.setMainTitle(mainTitle);
        builder.setUserDtos(userDtos);
        builder.setPositiveButtonText(okBtnText);
        builder.setNegativeButtonText(cancelBtnText);
        builder.setItemOnclickListner(itemOnclickListner);
        builder.setPositiveButtonClickListener(okLister);
        builder.setNegativeButtonClickListener(cancelLister);
        Dialog dialog = builder.create();
        
        dialog.show();
        
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(context, 640);
        dialog.getWindow().setAttributes(lp);
    }
    
    /**
     * Stores the texts, user list and listeners that create() reads, so every setter must run
     * before create().
     */
    public static class Builder {
        private Context context;
        private String mainTitle;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Must be non-null, because create() reads its size.
         */
        private List<SelectUserDto> userDtos;
        private OkOnclickListner positiveButtonClickListener;
        private CancelOnclickListner negativeButtonClickListener;
        private ItemOnclickListner itemOnclickListner;
        
        public Builder(Context context) {
            this.context = context;
        }
        public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener) {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }
        
        public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener) {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }
        
        
        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }
        public void setUserDtos(List<SelectUserDto> userDtos) {
            this.userDtos=userDtos;
        }

        public void setItemOnclickListner(ItemOnclickListner itemOnclickListner) {
            this.itemOnclickListner = itemOnclickListner;
        }
        
        
        public void setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
        }
        
        public void setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
        }
        
        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.list_dialog, null);
            
            //主标题
            TextView mainText=(TextView)layout.findViewById(R.id.dialog_title);
            if(!Validators.isEmpty(mainTitle)){
              mainText.setText(mainTitle);
            }else{
              mainText.setVisibility(View.GONE);
            }
            
            ScrollView scrollView=(ScrollView) layout.findViewById(R.id.dialog_scroll_area);
            LinearLayout addArea=(LinearLayout) layout.findViewById(R.id.dialog_item_area);
            // With more than three users the scroll area is fixed at 159 dp so the list scrolls.
            // This path casts context to Activity, so the Builder must then hold an Activity.
            if(userDtos.size()>3){
              scrollView.getLayoutParams().height=(int) DisplayUtils.getPxByDp((Activity) context,159);
            }
            
            // Row markers go by position. For three users, row 0 shows the tip and hides hebin,
            // rows 1 and 2 show hebin, and only row 2 hides its divider line. A single user gets
            // the tip and no divider.
            for(int i=0;i<userDtos.size();i++){
              SelectUserDto dto=userDtos.get(i);
              LinearLayout itemArea=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_dialog_item, null);
              ImageView icon=(ImageView) itemArea.findViewById(R.id.dialog_item_icon);
              TextView name=(TextView) itemArea.findViewById(R.id.dialog_item_name);
              TextView hebin=(TextView) itemArea.findViewById(R.id.dialog_item_hebin);
              name.setText(dto.getRealName());
              // An empty icon URL uses the default avatar instead of loading an image over the
              // network.
              if(Validators.isEmpty(dto.getIconUrl())){
                icon.setImageResource(R.drawable.avatar_default);
              }else{
                BitmapUtils.loadImg4Url(context, icon, dto.getIconUrl(), ImageEnums.AVATAR_SMALL);
              }
              if(i==userDtos.size()-1){
                itemArea.findViewById(R.id.dialog_item_line).setVisibility(View.GONE);
              }
              if(i==0){
                TextView tip=(TextView) itemArea.findViewById(R.id.dialog_item_tip);
                tip.setVisibility(View.VISIBLE);
                hebin.setVisibility(View.GONE);
              }else{
                hebin.setVisibility(View.VISIBLE);
              }
                
              addArea.addView(itemArea);
            }
            
            Button okBtn = (Button) layout.findViewById(R.id.dialog_ok_btn);
            // set the confirm button
            if (!Validators.isEmpty(positiveButtonText)) {
                okBtn.setText(positiveButtonText);
            }
            // The positive listener is called directly and nothing dismisses the dialog here, so
            // okLister must be non-null and must close the dialog itself when needed.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(layout,dialog,DialogInterface.BUTTON_POSITIVE);
                }
            });
            // set the cancel button
            Button cancle = (Button) layout.findViewById(R.id.dialog_cancel_btn);
            if (!Validators.isEmpty(negativeButtonText)) {
                cancle.setText(negativeButtonText);
            }
            // With no cancel listener the button just dismisses. With one, dismissing is left to
            // that listener, which receives the root layout and BUTTON_NEGATIVE.
            if (negativeButtonClickListener == null) {
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(layout,dialog,DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setContentView(layout);
            
            return dialog;
        }
    }

    
    /**
     * Receives the dialog's root layout, so it can read the views, and
     * DialogInterface.BUTTON_POSITIVE as index.
     */
    public interface OkOnclickListner{
        void onClick(View v,DialogInterface dialog,int index);
    }
    public interface CancelOnclickListner {
        void onClick(View v,DialogInterface dialog,int index);
    }
    
    public interface ItemOnclickListner {
        void onClick(String selecttype,boolean isOrganization);
    }
}

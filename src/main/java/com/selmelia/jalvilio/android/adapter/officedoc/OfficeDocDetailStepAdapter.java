/*
 * Binds a list of approval steps to timeline rows: each row shows the step's task name, assignee
 * and formatted operate time, colored by its remind state, plus an optional text or handwritten
 * comment, a signature image and an attachment. getView reuses rows through a Holder kept as the
 * view's tag. The Holder also holds the pending Glide target for the signature, so a recycled row
 * can cancel it before rebinding. Tapping an attachment opens the local copy when it exists;
 * otherwise downloadFile shows a progress dialog, and on success the list is refreshed and
 * openFile launches a viewer intent for the saved path.
 */
package com.selmelia.jalvilio.android.adapter.officedoc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.Attachment;
import com.selmelia.jalvilio.android.entity.officedoc.Step;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileSize;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressBarDialogUtils2;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.util.List;

/** 审核流历史适配器 */
public class OfficeDocDetailStepAdapter extends BaseAdapter{
    
    /**
     * Must be an Activity, because getView and downloadFile cast it to Activity for dp conversion
     * and for the progress dialog.
     */
    private Context context;
    
    /**
     * Rows map one-to-one onto this list by position; a null entry is allowed and renders a hidden
     * row.
     */
    private List<Step> stepList;
    
    /**
     * Target width for handwritten comment images; each image's height is derived from it so the
     * aspect ratio is kept.
     */
    private int contentWidth;
    
    /**
     * When true, the first row's timeline line starts 24dp lower than in the other rows.
     */
    private boolean isHideFirst = false;
    
    public OfficeDocDetailStepAdapter(Context context,List<Step> stepList,int contentWidth,boolean isHideFirst){
        this.context = context;
        this.stepList = stepList;
        this.contentWidth = contentWidth;
        this.isHideFirst = isHideFirst;
    }
    
    @Override
    public int getCount(){
        return stepList.size();
    }
    
    @Override
    public Object getItem(int position){
        // Returns the position itself, not the Step at that position.
        return position;
    }
    
    @Override
    public long getItemId(int position){
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Holder holder = null;
        // Views are looked up once per inflated row; a recycled row gets them back from the tag
        // set below.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.history_step_item, null);
            holder = new Holder();
            holder.stepItem = (LinearLayout)convertView.findViewById(R.id.step_item);
            holder.remindLayout = (RelativeLayout)convertView.findViewById(R.id.remindLayout);
            holder.stepName = (TextView)convertView.findViewById(R.id.officedoc_step_name);
            holder.assignedName = (TextView)convertView.findViewById(R.id.officedoc_step_username);
            holder.operateTime = (TextView)convertView.findViewById(R.id.officedoc_step_time);
            holder.commentLayout = (LinearLayout)convertView.findViewById(R.id.commentLayout);
            holder.line = convertView.findViewById(R.id.cur_step_line);    
            holder.textComment = (TextView)convertView.findViewById(R.id.textComment);
            holder.handComment = (ImageView)convertView.findViewById(R.id.handComment);
            holder.signPc = (ImageView)convertView.findViewById(R.id.signPc);
            holder.verticalLine = convertView.findViewById(R.id.verticalLine);      //时间轴
            holder.attachmentLayout = (RelativeLayout)convertView.findViewById(R.id.attachment_layout);
            holder.attachmentIcon = (ImageView)convertView.findViewById(R.id.attachmentIcon);
            holder.titleView = (TextView)convertView.findViewById(R.id.titleView);
            holder.sizeView = (TextView)convertView.findViewById(R.id.sizeView);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        
        // A null step hides the whole row instead of binding it.
        final Step step = stepList.get(position);
        final Holder holderTemp = holder;
        // Cancels the signature load started for the step this row showed before and blanks the
        // image, so a late result cannot land on the new step.
        if(holder.signTarget != null){
            Glide.clear(holder.signTarget);
            holder.signTarget = null;
            holder.signPc.setImageDrawable(null);
        }
        if(step != null){
            holder.stepItem.setVisibility(View.VISIBLE);
            int remindState = step.getRemindState();//节点状态
            int tvColor333 = Color.parseColor("#333333");
            int tvColor9d = Color.parseColor("#9b9b9b");
            int tvColorf5 = Color.parseColor("#ffffff");
            // States 2 and 3 get a colored background (f7be6c or ff847e) with white text; any
            // other value, such as 0 or 1, gets the f6f6f6 background with a dark name and gray
            // assignee and time.
            switch(remindState){
                case 2:
                case 3:
                    if(remindState == 2){
                        holder.remindLayout.setBackgroundResource(R.drawable.background_f7be6c);
                    }else{
                        holder.remindLayout.setBackgroundResource(R.drawable.background_ff847e);
                    }
                    holder.stepName.setTextColor(tvColorf5);
                    holder.assignedName.setTextColor(tvColorf5);
                    holder.operateTime.setTextColor(tvColorf5);
                    break;
                
                default:
                    holder.remindLayout.setBackgroundResource(R.drawable.background_f6f6f6);
                    holder.stepName.setTextColor(tvColor333);
                    holder.assignedName.setTextColor(tvColor9d);
                    holder.operateTime.setTextColor(tvColor9d);
                    break;
            }
            
            holder.stepName.setText(step.getTaskName());
            holder.assignedName.setText(step.getAssigneeName());
            holder.operateTime.setText(DateUtils.officeDocTimeRule(step.getOperateTime()));
            //动态线
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.verticalLine.getLayoutParams();
            if(position == 0 && isHideFirst){
                layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 24), 0, 0);
            }else{
                layoutParams.setMargins(0, 0, 0, 0);
            }
            
            int type = step.getCommentType();
            String downLoadUrl = step.getDownloadPicPath();
            float imgWidth = step.getImgWidth();
            float imgHeight = step.getImgHeight();
            String signPicturePath = step.getSignPicturePath();
            String commentText = step.getTextComment();
            // The comment block is hidden only when the download URL, the signature path and the
            // text comment are all empty.
            if(Validators.isEmpty(downLoadUrl) && Validators.isEmpty(signPicturePath) && Validators.isEmpty(commentText)){
                holder.commentLayout.setVisibility(View.GONE);
            }else{
                holder.commentLayout.setVisibility(View.VISIBLE);
                // Type 1 shows the text comment; any other type shows the handwritten image
                // instead.
                if(1 == type){
                    holder.textComment.setVisibility(View.VISIBLE);
                    holder.handComment.setVisibility(View.GONE);
                    holder.textComment.setText(commentText);
                }else{
                    holder.textComment.setVisibility(View.GONE);
                    holder.handComment.setVisibility(View.VISIBLE);
                    //显示手写签批
                    if(!Validators.isEmpty(downLoadUrl) && imgWidth != 0){
                        holder.handComment.setVisibility(View.VISIBLE);
                        // Example: contentWidth 600 with a 300x150 image gives a height of
                        // 600*150/300 = 300.
                        int height = (int)(contentWidth * imgHeight / imgWidth);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.handComment.getLayoutParams();
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        params.height = height;
                        Glide.with(context).load(downLoadUrl).placeholder(R.color.color_white).dontAnimate()
                            .error(R.color.color_white).into(holder.handComment);
                    }else{
                        holder.handComment.setVisibility(View.GONE);
                    }
                }                
                if(Validators.isEmpty(signPicturePath)){
                    holder.signPc.setVisibility(View.GONE);
                }else{
                    holder.signPc.setVisibility(View.VISIBLE);
                    // The target is kept in the holder so the next bind of this row can clear it.
                    holder.signTarget = Glide.with(context).load(signPicturePath).placeholder(R.color.color_white).dontAnimate()
                        .error(R.color.color_white).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable,
                            GlideAnimation<? super GlideDrawable> glideAnimation){
                            if(glideDrawable != null){
                                LogUtils.debug("stepdoc","glideDrawable:" + glideDrawable.getIntrinsicWidth() + ":" + glideDrawable.getIntrinsicHeight());
                                int w = glideDrawable.getIntrinsicWidth();
                                int h = glideDrawable.getIntrinsicHeight();
                                // The signature is drawn 25dp high and its width is scaled to
                                // match; e.g. a 200x100 drawable with realHeight 75px gets width
                                // 200*75/100 = 150.
                                float realHeight = DisplayUtils.getPxByDp((Activity)context, 25);
                                int realWidth = (int)(w*realHeight/h);
                                // A pending load is cleared when the row is reused, so this only
                                // runs for the step the row still shows.
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holderTemp.signPc.getLayoutParams();
                                params.width = realWidth;
                                params.height = (int)realHeight;
                                holderTemp.signPc.setLayoutParams(params);
                                holderTemp.signPc.setImageDrawable(glideDrawable);
                            }
                        }
                    });
                }
                
                // The separator line shows only when at least one comment view is visible; e.g. a
                // non-text type with no download URL and no signature hides all three views, so
                // the line is hidden too.
                if(holder.textComment.getVisibility() == View.VISIBLE || holder.handComment.getVisibility() == View.VISIBLE
                    || holder.signPc.getVisibility() == View.VISIBLE){
                    holder.line.setVisibility(View.VISIBLE);
                }else{
                    holder.line.setVisibility(View.GONE);
                }
            }
            
            // 附件
            
            if(step.getAttachment() != null && !Validators.isEmpty(step.getAttachment().getId())){
                holder.attachmentLayout.setVisibility(View.VISIBLE);
                final Attachment attachment = step.getAttachment();
                String name = attachment.getFileName();
                if(name != null){
                    // Only the last extension is removed, so "report.v2.pdf" becomes "report.v2";
                    // this bare name is used to build the local and download file names.
                    int index = name.lastIndexOf(".");
                    if(index != -1){
                        name = name.substring(0, index);
                    }
                }else{
                    name = "";
                }
                final String finalName = name;
                final String openPath = attachment.getDownloadPath();
                final String openExtName = attachment.getExtName();
                final String openLocalPath = attachment.getLocalPath(name, openExtName);
                File openLocalFile;
                if(Validators.isEmpty(openLocalPath)){
                    openLocalFile = new File("");
                }else{
                    openLocalFile = new File(openLocalPath);
                }
                final File file = openLocalFile;
                String extName = FileUtils.getReExtName(attachment.getExtName());
                // The icon is looked up by resource name "img_fj_" plus the extension returned by
                // FileUtils.getReExtName; getIdentifier returns 0 when no such drawable exists,
                // which selects img_fj_other.
                int iconId = context.getResources().getIdentifier("img_fj_" + extName, "drawable", context.getPackageName());
                if(iconId == 0){
                    iconId = R.drawable.img_fj_other;
                }
                holder.attachmentIcon.setImageResource(iconId);
                // The title shows the full file name, extension included.
                holder.titleView.setText(attachment.getFileName());
                holder.sizeView.setText(FileSize.format(attachment.getFileSize()));
                holder.attachmentLayout.setOnClickListener(new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v){    
                        // Order on tap: an attachment reported as absent shows a toast; otherwise
                        // an existing local copy is opened, and if there is none the file is
                        // downloaded from openPath.
                        if(!attachment.isFileExist()){          
                            ToastUtils.displayTextLong(context, "文件不存在");
                        }else{
                            if(file.exists()){
                                // 打开文件
                                openFile(openLocalPath);
                            }else{
                                if(Validators.isEmpty(openPath)){
                                    ToastUtils.displayTextLong(context, "文件不存在");
                                }else{
                                    // 保存文件地址
                                    String saveDir = Constants.ATTACHMENT_DOWNLOAD_PATH;
                                    String saveFileName = attachment.getLocalFileName(finalName, openExtName);
                                    // The file is saved under the download directory using the
                                    // name built by getLocalFileName from the stripped name and
                                    // the extension.
                                    final String savePath = saveDir + saveFileName;
                                    ProgressBarDialogUtils2.SuccessCallback successCallback = new ProgressBarDialogUtils2.SuccessCallback(){
                                        
                                        @Override
                                        public void successCallback(Results results){
                                            // Rebinds the rows after the download finishes, then
                                            // opens the newly saved file.
                                            notifyDataSetChanged();
                                            openFile(savePath);
                                        }
                                    };
                                    // 下载文件
                                    downloadFile(openPath, savePath, successCallback);
                                }
                            }
                        }
                    }
                });
            }else{
                holder.attachmentLayout.setVisibility(View.GONE);
            }
            
            
        }else{
            holder.stepItem.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    /**
     * Row views cached per inflated row, plus the in-flight signature load for that row.
     */
    private class Holder{
        LinearLayout stepItem;
        RelativeLayout remindLayout;
        TextView stepName;//节点名称
        TextView assignedName;//人员姓名
        TextView operateTime;//操作时间
        LinearLayout commentLayout;//批注
        
        TextView textComment;//文字批注
        ImageView handComment;//手写批注
        ImageView signPc;//手写签章
        SimpleTarget<GlideDrawable> signTarget;
        View line;
        View verticalLine;//时间轴
        
        RelativeLayout attachmentLayout;
        ImageView attachmentIcon;
        TextView titleView;
        TextView sizeView;
    }
    
    /**
     * 下载文件
     * @param fileUrl 下载路径
     * @param filePath 保存路径
     * @param successCallback 成功回调
     */
    private void downloadFile(String fileUrl, final String filePath, ProgressBarDialogUtils2.SuccessCallback successCallback){
        // Returns without any message when either the URL or the save path is empty.
        if(Validators.isEmpty(fileUrl) || Validators.isEmpty(filePath)){
            return;
        }
        
        // SD card availability is checked before network connectivity, and each failure shows its
        // own short toast instead of downloading.
        if(!ContextUtils.hasSdCard()){
            ToastUtils.displayTextShort(context, "SD卡不可用，无法下载更新，请安装SD卡后再试");
        }else{
            if(!ContextUtils.hasNetwork(context)){
                ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
            }else{
                LogUtils.debug("stepdoc","保存路径：" + filePath);
                ProgressBarDialogUtils2.show((Activity)context, fileUrl, filePath, new ProgressBarDialogUtils2.CancelOnclickListner(){
                    
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which){
                        // Cancel only dismisses the dialog; the success callback is not called in
                        // that case.
                        dialog.dismiss();
                    }
                }, successCallback, false);
            }
        }
    }
    
    /**
     * 打开文件
     */
    private void openFile(String filePath){
        LogUtils.debug("stepdoc","本地文档地址：" + filePath);
        // The intent comes from FileUtils.openFile; when no installed app can handle it,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        Intent file = FileUtils.openFile(filePath);
        try{
            context.startActivity(file);
        }catch(ActivityNotFoundException e){
            ToastUtils.displayTextShort(context, "附件不能打开，请下载相关软件！");
        }
    }
    
    
}

/*
 * Lets the user pick one of their circles to share a web link into. Share details arrive as intent
 * extras, and the user's topic circles are read from the local database and listed. A row tap only
 * records selectPosition and refreshes the adapter; getView for that row then opens the
 * confirmation dialog. Confirming builds a web-type CircleShare, hands it to TopicService and
 * finishes the screen with a slide-to-bottom animation. With no circles, the empty view is shown
 * in place of the list.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.entity.MyCircle;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.service.mycircle.TopicService;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogForShareGzhToLearn;

import java.util.Date;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 图文消息分享，选择发送到的圈子
 */
public class ShareToChoseCircleActivity extends BaseActivity{
	@InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.leftBtn)
    private TextView cancelBtn;
    
    @InjectView(R.id.circleListView)
    private ListView circleListView;
    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;
    @InjectView(R.id.tip)
    private TextView tip;
   
    private MyCircleAdapter adapter;
    
    /**
     * -1 means no row is waiting for its dialog. The item click sets this value, and getView reads
     * it and resets it.
     */
    private int selectPosition =-1;
    private MyCircle selectCircle = null;
    private String publicId;
    private String shareTitle;
    private String shareRemark;
    private String linkUrl;
    private String squarePic;
    private List<MyCircle> circleList = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_chose_circle);
		// Extras are copied into fields for uploadShare, and any missing extra stays null. Note
		// that linkUrl comes from "targetUrl" and squarePic comes from "shareUrl".
		publicId = this.getIntent().getStringExtra("publicId");
		shareTitle = this.getIntent().getStringExtra("shareTitle");
		shareRemark = this.getIntent().getStringExtra("shareRemark");
		linkUrl = this.getIntent().getStringExtra("targetUrl");
		squarePic = this.getIntent().getStringExtra("shareUrl");
		initView();
		initData();
	
	}
	
	private void initView(){
		cancelBtn.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("选择分享的圈子");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initData(){
	    circleList = getCircle();
	    // A null or empty list hides both the list and the tip and shows the empty view instead.
	    if(circleList!=null&&circleList.size()>=1){
	    	 adapter = new MyCircleAdapter(this, circleList);
	         circleListView.setAdapter(adapter);
	         
	         circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// The dialog is not opened here. notifyDataSetChanged rebinds the visible
						// rows, and getView opens the dialog when it binds the row at
						// selectPosition.
						selectPosition = position;
						adapter.notifyDataSetChanged();
						selectCircle = circleList.get(position);
					}
	        	  
	         });
	    }else{
	    	emptyView.setVisibility(View.VISIBLE);
           	circleListView.setVisibility(View.GONE);
           	tip.setVisibility(View.GONE);
	    }
	   
	}
	private List<MyCircle> getCircle(){
	       // Reads from the local database by the logged-in user's id, with no network call.
	       return DBManager.getCircleListDao().getTopicCircleList(getLoginedUser().getUserId());
	}
	
    /**
     * An inner, non-static class, so getView can read and reset selectPosition, use shareTitle and
     * squarePic, and call uploadShare.
     */
    public class MyCircleAdapter extends BaseAdapter {

        private Context context;

        private List<MyCircle> myCircleList;
        
        private final String topTitle = "分享到圈子";

        public MyCircleAdapter(Context context, List<MyCircle> myCircleList) {
            this.context = context;
            this.myCircleList = myCircleList;
        }

        /**
         * Swaps in a new list and refreshes in one call. getCount treats a null list as zero rows.
         */
        public void notifyDataSetChanged(List<MyCircle> myCircleList) {
            this.myCircleList = myCircleList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return myCircleList == null ? 0 : myCircleList.size();
        }

        @Override
        public Object getItem(int position) {
            return myCircleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyCircle circleItem = myCircleList.get(position);

            ViewHolder holder = null;

            // A new row inflates the layout once and caches its child views in the tag; a recycled
            // row reuses the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_circle_list_item, null);
                holder.itemtLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                holder.headIcon = (ImageView) convertView.findViewById(R.id.headIcon);
                holder.circleName = (TextView) convertView.findViewById(R.id.circleName);
                holder.dividerLine =  convertView.findViewById(R.id.dividerLine);
				holder.endLine =  convertView.findViewById(R.id.endLine);
				holder.endTip =  convertView.findViewById(R.id.endTip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
             
             holder.dividerLine.setVisibility(View.VISIBLE);
             // Every branch sets all three views because rows are recycled. With 3 circles, only
             // position 2 hides the divider and shows the end line and end tip.
             if(position==myCircleList.size()-1){
              	holder.dividerLine.setVisibility(View.GONE);
              	holder.endLine.setVisibility(View.VISIBLE);
              	holder.endTip.setVisibility(View.VISIBLE);
              }else{
              	holder.dividerLine.setVisibility(View.VISIBLE);
              	holder.endLine.setVisibility(View.GONE);
              	holder.endTip.setVisibility(View.GONE);
              }
            holder.circleName.setText(circleItem.getName());
            
            Drawable defaultDrawable = SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list);
            // The default icon is used when the URL is empty or does not start with "http"
            // ("https" still passes). Glide also uses that icon as its placeholder and error
            // image.
            if (Validators.isEmpty(circleItem.getHeadIcon())||!circleItem.getHeadIcon().startsWith("http")){ 
                holder.headIcon.setImageDrawable(defaultDrawable);
            }else{
               Glide.with(context).load(circleItem.getHeadIcon())
       		        .placeholder(defaultDrawable)
       		        .error(defaultDrawable)
       		        .dontAnimate()
       		        .centerCrop()
       		        .into(holder.headIcon);
            }
            
            // The dialog opens once for the selected row, then the selection is cleared.
            if(selectPosition==position){
            	selectPosition = -1;
            	AlterDialogForShareGzhToLearn.show(ShareToChoseCircleActivity.this, "分享到圈子",shareTitle,squarePic,  new AlterDialogForShareGzhToLearn.OkOnclickListener() {
					@Override
					public void onClick(View v, DialogInterface dialog, int which) {
						// This local shareRemark hides the field of the same name. The dialog text
						// becomes the share's words, while the field from the intent becomes its
						// remark.
						EmotionEditText shareRemark = (EmotionEditText) v.findViewById(R.id.saySomething);
						String sayRemark = shareRemark.getText().toString().trim();
						// The keyboard is hidden before uploadShare finishes the activity.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				        if (imm.isActive()) {  
				        	imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
				        }  
						// circleItem is final and captured from this getView call, so the id is
						// the tapped row's circle.
						uploadShare(sayRemark, circleItem.getId(), dialog);
					}
				}, new AlterDialogForShareGzhToLearn.CancelOnclickListener() {
					
					@Override
					public void onClick(View v, DialogInterface dialog, int which) {
						// The selection was already reset, so rebinding this row does not reopen
						// the dialog after cancel.
						dialog.dismiss();
					}
				});
            }
            return convertView;
        }
    }
    
    private void uploadShare(String remark,String circleId,DialogInterface dialog){
		// Only a link is shared, so the picture, sound and document fields get empty strings or
		// zero, and comment and praise data start as "[]" with zero counts.
		CircleShare share = new CircleShare();
		// A fresh UUID is used as the id. The share is marked as local data with status
		// ShareStatusEnum.ING before TopicService takes it.
		share.setId(UUIDUtils.createId());
		share.setCircleId(circleId);
		share.setUserId(getLoginedUser().getUserId());
		share.setRealName(getLoginedUser().getNickName());
		share.setHeadIconUrl(getLoginedUser().getHeadIcon());
		share.setOwnerUserId(getLoginedUser().getUserId());
		share.setWords(remark);
		share.setSignSwitch(0);
		share.setSignCount(0);

		share.setPics("");
		share.setPicsTip("");
		share.setPictures("");
		share.setSounds("");
		share.setTimeLength(0l);
		share.setDocId("");
		share.setDocName("");
		share.setDocPath("");
		share.setDocSize("");
		share.setDocType(0);
		share.setShareType(ShareTypeEnum.WEB.getValue());
		share.setCreationTime(new Date().getTime());
		share.setStatus(ShareStatusEnum.ING.getValue());
		share.setCommentData("[]");
		share.setPraiseData("[]");
		share.setCommentList(null);
		share.setPraiseList(null);
		share.setPraise(0);
		share.setPraiseNum(0);
		share.setCommentNum(0);
		share.setLocalData(true);
		share.setShareSource("");
		share.setPublicId(publicId);
		share.setTitle(shareTitle);
		share.setRemark(shareRemark);
		share.setLinkUrl(linkUrl);
		share.setSquarePic(squarePic);
		// The share, an "is.share" flag, the logged-in user and an empty "image_urls" go to
		// TopicService, which keeps running after this activity finishes.
		Intent intent = new Intent(this, TopicService.class);
		intent.putExtra("share", share);
		intent.putExtra("is.share", true);
		intent.putExtra("loginedUser", getLoginedUser());
		intent.putExtra("image_urls", "");
		startService(intent);
		finish();
    }
    
    @Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
    private static class ViewHolder {

		ImageView headIcon;
		TextView circleName;
		RelativeLayout itemtLayout;
		View dividerLine;
		/**
		 * 分割线
		 */
		View endLine;
		/**
		 * 最后的提示
		 */
		View endTip;
	}
}

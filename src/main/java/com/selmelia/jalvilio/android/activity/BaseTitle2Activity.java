/*
 * Base for screens with a shared title bar. After any setContentView overload, it looks up the
 * title bar views by fixed ids. It then asks the subclass's initTitle for a TitleBarWraper that
 * describes the title text, the back button, a right text button and a right image button. Only
 * the parts the wrapper supplies are applied, and the rest keep the visibility the layout gives
 * them. Since the lookup runs inside setContentView, the fields stay null until a layout has been
 * set.
 */
package com.selmelia.jalvilio.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;

/**
 * anandroid activity base
 */
public class BaseTitle2Activity extends BaseActivity {
	
	/**
	 * These view fields are reassigned on every setContentView call. A field is null when the
	 * layout lacks that id, so a wrapper must only supply parts whose views exist in the layout.
	 */
	protected ImageButton returnBtn;
	
	protected ImageView quickBtn;
	
	protected FrameLayout quickBtnArea;
	
	protected TextView title;
	
	protected TextView rightBtn;
	
	protected RelativeLayout moreSelectLayout;
	
	protected ImageView moreImage;
	
	protected RelativeLayout frameHead;
	

	
	/**
	 * 初始化标题栏包裹类
	 */
	protected TitleBarWraper initTitle(){
		// The default null means no title configuration is applied; subclasses override this to
		// describe their bar.
		return null;
	}
	
	
    /**
     * 标题栏包裹类.
     */
	public class TitleBarWraper {
		/**
		 * When false, all configuration is skipped. This does not hide the views; it only leaves
		 * them as the layout defines.
		 */
		public boolean isShowTitleBar = true;
		
		public String titleTxt = null;
		
		public View.OnClickListener returnBtnListener = null;
		
		public String rightBtnTxt = null;
		
		/**
		 * A value of 0 means no image. Any non-zero drawable id shows moreSelectLayout with this
		 * image as background.
		 */
		public int rightBtnImg = 0;
		public View.OnClickListener rightBtnListener = null;
		
		public TitleBarWraper(String titleTxt , View.OnClickListener returnBtnListener , String rightBtnTxt ,View.OnClickListener rightBtnListener) {
			super();
			this.titleTxt = titleTxt;
			this.returnBtnListener = returnBtnListener;
			this.rightBtnTxt = rightBtnTxt;
			this.rightBtnListener = rightBtnListener;
		}
		
		/**
		 * Title only, with no back or right button.
		 */
		public TitleBarWraper(String titleTxt){
		    this(titleTxt , null , null, null );
		}
		
		public TitleBarWraper(String titleTxt , View.OnClickListener returnBtnListener){
            this(titleTxt , returnBtnListener , null, null );
        }
		
        /**
         * Title with a right text button and no back button.
         */
        public TitleBarWraper(String titleTxt , String rightBtnTxt , View.OnClickListener rightBtnListener){
            this(titleTxt , null , rightBtnTxt, rightBtnListener );
        }
        /**
         * Image variant. It passes a null right text so the text button stays untouched, and the
         * same listener is later attached to the image area instead.
         */
        public TitleBarWraper(String titleTxt , View.OnClickListener returnBtnListener , int rightBtnImg ,View.OnClickListener rightBtnListener){
            this(titleTxt , returnBtnListener , null, rightBtnListener );
            this.rightBtnImg = rightBtnImg;
        }
		
	}
	
	
	
	

	
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView so findViewById can see the new layout.
        initTitleBaseActivity();
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initTitleBaseActivity();
    }
    
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleBaseActivity();
    }
    
    
    
    
    protected void initTitleBaseActivity(){
    	returnBtn = (ImageButton) findViewById(R.id.returnBtn);
    	quickBtn = (ImageView) findViewById(R.id.quickBtn);
    	quickBtnArea = (FrameLayout) findViewById(R.id.quickBtnArea);
        title = (TextView) findViewById(R.id.title);
        rightBtn = (TextView) findViewById(R.id.rightBtn);
        moreSelectLayout = (RelativeLayout) findViewById(R.id.moreSelectLayout);
        moreImage = (ImageView) findViewById(R.id.moreImage);
        frameHead = (RelativeLayout) findViewById(R.id.frameHead);
        TitleBarWraper titleBarWraper = initTitle();
        
        // Each part is made visible only when it is supplied. For example, a wrapper built from a
        // title alone sets the text and leaves both buttons as the layout defines them.
        if(titleBarWraper != null && titleBarWraper.isShowTitleBar){
            if(titleBarWraper.titleTxt != null)
                title.setText(titleBarWraper.titleTxt);
            if(titleBarWraper.returnBtnListener != null){
                returnBtn.setVisibility(View.VISIBLE);
                returnBtn.setOnClickListener(titleBarWraper.returnBtnListener);
            }
            
            if(titleBarWraper.rightBtnTxt != null){
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(titleBarWraper.rightBtnTxt);
                // The right text button gets a listener only when its text is set; a listener
                // without text is ignored here.
                if( titleBarWraper.rightBtnListener != null)
                    rightBtn.setOnClickListener(titleBarWraper.rightBtnListener);
            }
            
            // Checked independently of rightBtnTxt, so a wrapper may show both the text button and
            // the image button with the same listener.
            if(titleBarWraper.rightBtnImg != 0){
                moreSelectLayout.setVisibility(View.VISIBLE);
                moreImage.setBackgroundResource(titleBarWraper.rightBtnImg);
                if( titleBarWraper.rightBtnListener != null)
                    moreSelectLayout.setOnClickListener(titleBarWraper.rightBtnListener);
            }
        }
    }

}

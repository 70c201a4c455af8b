/*
 * Shows a timetable web page in an embedded WebView, either for the logged-in user or, for a
 * parent account, for one chosen child. init picks the mode from the user type. Parents get one
 * tab per child from the login data, and choosing a tab writes that child's id into selectedId.
 * Other users use their own user id. refreshWebView builds the page address from selectedId and
 * loads it with getWebViewHeader, so selectedId must be set before each refresh. A parent with no
 * children, or with an empty class list, gets a dialog whose only button closes the screen.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Description:课程表
 */
public class ScheduleActivity extends BaseActivity
{
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.groupTabs)
    private LinearLayout groupTabs;

    @InjectView(R.id.schedule_WebView)
    private WebView webView;
    
    /**
     * Tab labels in the same order as childList, so index i here and in childList refer to the
     * same child; setSelector depends on this pairing.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    
    /**
     * Unset until a tab is chosen or a non-parent's own id is copied in; refreshWebView loads
     * nothing while it is empty.
     */
    private String selectedId;//选择的孩子或本人Id
	private List<Student> childList = new ArrayList<Student>();//用来存放孩子信息
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_new_type);

        LogUtils.debug("debug.out","进入课程表页面");

        init();
        
    }

    /**
     * 
     * 初始化
     */
    private void init()
    {
        title.setText("课程表");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ScheduleActivity.this.finish();
            }
        });

        boolean isParent = false;
        // Only the value 3 turns on parent mode; every other user type falls through to the
        // self-view branch below.
        int type = getLoginedUser().getUserType().getValue();
        switch(type){
        case 3://家长
        	isParent = true;
        	break;
        }
        if(isParent){
    		groupTabs.setVisibility(View.VISIBLE);
    		childList = getLoginedUser().getChildList();
    		// A null child list is replaced by an empty one, so the tab loop and the size checks
    		// run without null checks.
    		if(childList == null){
    			childList = new ArrayList<Student>();
    		}
    		getTab(childList);
    		// With an empty child list, setSelector's loop does nothing and selectedId stays
    		// unset, so the refresh at the end of init loads no page behind the dialog.
    		setSelector(0);
    		if(childList.size() > 0){
    			// Class membership is read from the logged-in user's class list, not from any
    			// child record.
    			if(getLoginedUser().getClassList() == null || getLoginedUser().getClassList().size() == 0){
	    			CommonDialogUtils.show(ScheduleActivity.this, "您的孩子还没有加入班级，无法查看课程表", null, null, null, null, null, "知道了", 
		    				new CommonDialogUtils.NeutralOnclickListner() {
		    					@Override
		    					public void onClick(View view, DialogInterface dialog,
		    							int which) {
		    						dialog.dismiss();
		    						ScheduleActivity.this.finish();
		    					}
		    			   });
    			}
    		}else{
    			CommonDialogUtils.show(ScheduleActivity.this, "您还没有绑定孩子，不能查看课程表", null, null, null, null, null, "知道了", 
    				new CommonDialogUtils.NeutralOnclickListner() {
    					@Override
    					public void onClick(View view, DialogInterface dialog,
    							int which) {
    						dialog.dismiss();
    						ScheduleActivity.this.finish();
    					}
    			   });
    		}
    	}else{
    		selectedId = getLoginedUser().getUserId();
    	}
	
        // Reached on every branch; it does nothing when no id was chosen.
        refreshWebView();
    }

    /**
     * 加载webview
     */
    private void refreshWebView()
    {
        if(!Validators.isEmpty(selectedId))
        {
            // Built as <base>/user/2/schedule.htm?userId=<selected id>&mapType=<user's map type>,
            // so each tab switch loads a different userId.
            String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/2/schedule.htm"
                    + "?userId=" + selectedId + "&mapType=" + getLoginedUser().getMapType();

            // Settings and the client are set again on every refresh, so they are re-applied
            // before each child's page loads.
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(false);// 不支持缩放
            settings.setBuiltInZoomControls(true);// 启用内置缩放装置 (控制缩放控件是否可用)
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Links are reloaded in the same view; only links on the schedule site's host
                    // get the login headers, so pages navigated to inside the schedule keep them.
                    String baseHost = Uri.parse(getLoginedUser().getWebsiteConfig().getEtohUrl()).getHost();
                    String host = Uri.parse(url).getHost();
                    // Hosts are compared without regard to case; a URL that parses with no host
                    // gives null here and is loaded without the headers.
                    if (host != null && host.equalsIgnoreCase(baseHost))
                    {
                        view.loadUrl(url, getWebViewHeader());
                    }
                    else
                    {
                        view.loadUrl(url);
                    }
                    // Returning true tells the WebView the load was handled here, so it does not
                    // also navigate by itself.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {

                }
            });
            webView.loadUrl(url, getWebViewHeader());
        }
    }
    
    /**
     * 获取tab内容
     * 
     * @param childList
     */
    private void getTab(List<Student> childList){
    	// One tab is inflated per child and labelled with the child's name; the captured index id
    	// ties each click to the same position in childList and textViews.
    	for(int i=0; i<childList.size(); i++){
    		LinearLayout tabLayout = (LinearLayout)LayoutInflater.from(ScheduleActivity.this).inflate(R.layout.tab_item,
                    null);
    		TextView tabName = (TextView)tabLayout.findViewById(R.id.tabTextView);
    		
    		tabName.setText(childList.get(i).getName());
    		
    		final int id = i;
    		tabLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    setSelector(id); 
                    // setSelector must run first so that refreshWebView reads the newly chosen
                    // child's id.
                    refreshWebView();
                }
            });
    		
    		groupTabs.addView(tabLayout);
    		// Appended in loop order so the label's index matches i.
    		textViews.add(tabName);
    	}
    }
    
    /**
     * 设置选中tab
     * 
     * @param id
     */
    public void setSelector(int id)
    {
        // Loops over childList but indexes textViews, so both lists must have the same length;
        // getTab keeps them in step.
        for (int i=0; i<childList.size(); i++)
        {
            if (id == i)
            {
                // Selected-tab styling comes from the skin library, so it follows the current
                // skin; unselected tabs use the app's own resources.
                textViews.get(i).setBackgroundDrawable(
                        SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
                // Only the selected index writes selectedId; for example, setSelector(1) with two
                // children stores the second child's id and resets the first tab's styling.
                selectedId = childList.get(id).getId();
            }
            else
            {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }
    }

}

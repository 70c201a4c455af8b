/*
 * Hosts the office-document work screen: a tab host of up to five fragments with a custom footer
 * bar, configured from a list of sub-app codes. onCreate reads the codes, initView builds the tabs
 * and footer, gotoMainTab switches tabs and restyles the footer, and getDocNum requests pending
 * counts to show or hide four indicator dots. currentTab is the state shared by tab selection,
 * footer styling and onNewIntent. Fragments send refresh commands through callByFragment, which
 * forwards each one to the fragment with the matching tag.
 */
package com.selmelia.jalvilio.android.workFragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.CommandEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.BaseFragmentActivity;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.originalcopy.FragmentTabHost;

import java.util.HashMap;
import java.util.Map;

public class WorkMainActivity extends BaseFragmentActivity {

    public static final String PARAM_CURRENT_TAB = "currentTab";

    // Fragment Tag 前缀
    private static final String FRAGMENT_TAG_PREFIX = "Fragment_";

    @InjectView(R.id.tab_host)
    private FragmentTabHost tabHost;

    @InjectView(R.id.footer_layout)
    private RelativeLayout footerLayout;

    @InjectView(R.id.footerLinear)
    private LinearLayout footerLinear;

    /**
     * -1 means no tab is selected yet; gotoMainTab skips clearing the old style in that case
     * because the footer arrays cannot be indexed with -1.
     */
    private int currentTab = -1;

    private boolean isReleaseAll = false;

    /**
     * Position in this array is the tab index used throughout: tab tags are FRAGMENT_TAG_PREFIX
     * plus the index, and footer button i selects fragments[i].
     */
    private Class<?>[] fragments = new Class<?>[] { WorkFragment1.class, WorkFragment2.class, WorkFragment3.class, WorkFragment4.class,
            WorkFragment5.class };
    private RelativeLayout[] mainTabBtns;

    private ImageView[] mainTabImgs;

    private TextView[] mainTabTexts;

    @InjectView(R.id.newDuBanImagePoint)
    private ImageView newDuBanImagePoint;

    @InjectView(R.id.newYueBanImagePoint)
    private ImageView newYueBanImagePoint;

    @InjectView(R.id.newQianShouImagePoint)
    private ImageView newQianShouImagePoint;

    @InjectView(R.id.newReadImagePoint)
    private ImageView newReadImagePoint;

    private Drawable footerSelectedImage;

    private int footerSelectedTextColor;
    private int footerUnselectedTextColor;
    private int footerUnselectedColor;

    private Drawable[] footerUnselectedImages;

    private Drawable[] footerSelectedImages;

    private String[] subApps;
    /**
     * Set only when exactly one sub-app code is present; onNewIntent treats a non-null value as
     * single-tab mode.
     */
    private String singleSubApp;
    /**
     * Index of the lone fragment in single-tab mode, assigned in initView from the code, with
     * W0501 to W0505 mapping to 0 to 4.
     */
    private int singleTabIndex;
    /**
     * Each of these four holds its code only when that code appears among several codes in
     * subApps, and together they decide the default tab in onCreate.
     */
    private String w0501App;
    private String w0502App;
    private String w0503App;
    private String w0504App;
    /**
     * Read from the "isDeal" intent extra in onCreate and onNewIntent, reset to false by any
     * footer click, and exposed through getIsDeal.
     */
    private boolean isDeal;

    public boolean getIsDeal() {
        return isDeal;
    }

    public String[] getSubApps() {
        return subApps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_fragment);

        Intent intent = getIntent();
        // The intent extra wins when it is present and non-null; otherwise the stored
        // comma-separated list is split, so "W0501,W0503" yields two codes.
        boolean needFile = true;
        if (intent.hasExtra("subApps")) {
            String[] apps = intent.getStringArrayExtra("subApps");
            if (apps != null) {
                subApps = apps;
                needFile = false;
            }
        }

        if (needFile) {
            String str = getNoticeDB().getStringValue("subapps.data");
            String[] woStr = str.split(",");
            LogUtils.debug("TAG", "Str:" + getNoticeDB().getStringValue("subapps.data"));

            String[] subApps = woStr;
            this.subApps = subApps;
        }

        if (!Validators.isEmpty(subApps)) {
            int defaultTab = 0;

            if (subApps.length > 1)// 有多个底部Tab
            {
                // Records which of the first four codes are present; any other code is ignored
                // here.
                for (String app : subApps) {
                    if (app.equals("W0501")) {
                        w0501App = "W0501";
                    } else if (app.equals("W0502")) {
                        w0502App = "W0502";
                    } else if (app.equals("W0503")) {
                        w0503App = "W0503";
                    } else if (app.equals("W0504")) {
                        w0504App = "W0504";
                    }
                }

                // The default tab is the first of W0501 to W0504 that is present, in that order.
                // For example, codes W0503 and W0504 leave the first two fields null and give
                // defaultTab 2. W0505 never becomes the default, and when none of the four is
                // present the default stays 0.
                if (!Validators.isEmpty(w0501App)) {
                    defaultTab = 0;
                } else if (!Validators.isEmpty(w0502App)) {
                    defaultTab = 1;
                } else if (!Validators.isEmpty(w0503App)) {
                    defaultTab = 2;
                } else if (!Validators.isEmpty(w0504App)) {
                    defaultTab = 3;
                }

            } else// 只有一个Tab
            {
                // With a single code the tab bar and footer are hidden, and initView adds only
                // that code's fragment.
                singleSubApp = subApps[0];
                tabHost.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
            }

            // The starting tab is resolved in order: the computed default, then a saved
            // "tabIndex", then the intent's "tabIndex" extra, with the last one present winning.
            if (savedInstanceState != null) {
                defaultTab = savedInstanceState.getInt("tabIndex");
            }
            defaultTab = getIntent().getIntExtra("tabIndex", defaultTab);
            // initView must run before gotoMainTab, because gotoMainTab indexes the footer arrays
            // that initView creates.
            initView();

            isDeal = getIntent().getBooleanExtra("isDeal", false);
            gotoMainTab(defaultTab);
            getDocNum();
        } else {
            // With no sub-app codes, all navigation is hidden and initView, gotoMainTab and
            // getDocNum are not called.
            tabHost.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
            footerLinear.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without a "tabIndex" extra, single-tab mode reuses singleTabIndex and multi-tab mode
        // stays on currentTab.
        int tabIndex = intent.getIntExtra("tabIndex", singleSubApp != null ? singleTabIndex : currentTab);
        isDeal = intent.getBooleanExtra("isDeal", false);
        // The fragment tagged Fragment_ plus the index receives the index and isDeal before the
        // tab is selected; the counts are then refreshed.
        callFragment(FRAGMENT_TAG_PREFIX + tabIndex, tabIndex, isDeal);

        gotoMainTab(tabIndex);
        getDocNum();
    }

    @Override
    protected void onBackPress() {
        super.onBackPress();
        finish();
    }

    /**
     * 初始化其他组件
     * 
     */
    private void initView() {
        if (!Validators.isEmpty(subApps)) {
            tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
            // Existing tabs are cleared before new ones are added, so the tab set reflects only
            // this call.
            tabHost.clearAllTabs();
            if (subApps.length > 1) {
                // With several codes, every fragment gets a tab whichever codes are present;
                // resetFooter then hides the footer buttons of absent codes.
                for (int i = 0; i < fragments.length; i++) {
                    TabHost.TabSpec tabSpec = tabHost.newTabSpec(FRAGMENT_TAG_PREFIX + i).setIndicator(String.valueOf(i));
                    tabHost.addTab(tabSpec, fragments[i], null);
                }
            } else {
                // An unrecognised code leaves singleTabIndex at its current value, which is 0 on
                // first use.
                if (singleSubApp.equals("W0501")) {
                    singleTabIndex = 0;
                } else if (singleSubApp.equals("W0502")) {
                    singleTabIndex = 1;
                } else if (singleSubApp.equals("W0503")) {
                    singleTabIndex = 2;
                } else if (singleSubApp.equals("W0504")) {
                    singleTabIndex = 3;
                } else if (singleSubApp.equals("W0505")) {
                    singleTabIndex = 4;
                }
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(FRAGMENT_TAG_PREFIX + singleTabIndex).setIndicator(String.valueOf(singleTabIndex));
                tabHost.addTab(tabSpec, fragments[singleTabIndex], null);
            }
            initFooter();
            resetFooter();
        }
    }

    // 根据subApps 重置底部Tab
    private void resetFooter() {
        mainTabBtns[0].setVisibility(View.GONE);
        mainTabBtns[1].setVisibility(View.GONE);
        mainTabBtns[2].setVisibility(View.GONE);
        mainTabBtns[3].setVisibility(View.GONE);
        mainTabBtns[4].setVisibility(View.GONE);
        // All five buttons start hidden. Only in multi-tab mode are the buttons for listed codes
        // shown again, with W0501 to W0505 mapping to buttons 0 to 4.
        if (subApps.length > 1) {
            for (String app : subApps) {
                if (app.equals("W0501")) {
                    mainTabBtns[0].setVisibility(View.VISIBLE);
                } else if (app.equals("W0502")) {
                    mainTabBtns[1].setVisibility(View.VISIBLE);
                } else if (app.equals("W0503")) {
                    mainTabBtns[2].setVisibility(View.VISIBLE);
                } else if (app.equals("W0504")) {
                    mainTabBtns[3].setVisibility(View.VISIBLE);
                } else if (app.equals("W0505")) {
                    mainTabBtns[4].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 初始化底部导航栏
     * 
     */
    private void initFooter() {
        // Buttons, icons and labels share one index per tab, in the same order as the fragments
        // array.
        mainTabBtns = new RelativeLayout[5];
        mainTabBtns[0] = (RelativeLayout) findViewById(R.id.messageBtn);
        mainTabBtns[1] = (RelativeLayout) findViewById(R.id.xueXiBaoBtn);
        mainTabBtns[2] = (RelativeLayout) findViewById(R.id.contactsBtn);
        mainTabBtns[3] = (RelativeLayout) findViewById(R.id.settingBtn);
        mainTabBtns[4] = (RelativeLayout) findViewById(R.id.readBtn);

        mainTabImgs = new ImageView[5];
        mainTabImgs[0] = (ImageView) findViewById(R.id.messageImg);
        mainTabImgs[1] = (ImageView) findViewById(R.id.xueXiBaoImg);
        mainTabImgs[2] = (ImageView) findViewById(R.id.contactsImg);
        mainTabImgs[3] = (ImageView) findViewById(R.id.settingImg);
        mainTabImgs[4] = (ImageView) findViewById(R.id.readImg);

        mainTabTexts = new TextView[5];
        String[] footerText = new String[] { "督办", "阅办", "签收", "转发", "传阅" };
        mainTabTexts[0] = (TextView) findViewById(R.id.text1);
        mainTabTexts[1] = (TextView) findViewById(R.id.text2);
        mainTabTexts[2] = (TextView) findViewById(R.id.text3);
        mainTabTexts[3] = (TextView) findViewById(R.id.text4);
        mainTabTexts[4] = (TextView) findViewById(R.id.text5);
        for (int i = 0; i < mainTabTexts.length; i++) {
            mainTabTexts[i].setText(footerText[i]);
        }

        mainTabBtns[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each footer button clears isDeal before switching, so only intent-driven
                // navigation carries that flag.
                isDeal = false;
                gotoMainTab(0);
            }

        });

        mainTabBtns[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeal = false;
                gotoMainTab(1);
            }
        });

        mainTabBtns[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDeal = false;
                gotoMainTab(2);
            }
        });
        mainTabBtns[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDeal = false;
                gotoMainTab(3);
            }
        });

        mainTabBtns[4].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDeal = false;
                gotoMainTab(4);
            }
        });

        initFooterSkin();
    }

    /**
     * 初始化底部导航栏皮肤
     * 
     */
    private void initFooterSkin() {
        // 设置背景
        int setType = getLoginedUser().getSetType();
        // The skin folder is chosen by the user's set type, so type 2 reads skin/type2/dibu.png,
        // built by createRepeater at the screen width in pixels. When the image loads, the footer
        // height is set to its intrinsic height.
        Drawable drawable = getSkinChooseUtil().createRepeater(DisplayUtils.getDisplayMetrics(this).widthPixels, "skin/type" + setType + "/dibu.png");
        if (drawable != null) {
            setViewBackgroundDrawable(footerLinear, drawable);

            footerLayout.getLayoutParams().height = drawable.getIntrinsicHeight();
        }

        // 设置footer样式
        footerUnselectedColor = getResources().getColor(R.color.color_transparent);
        footerSelectedImage = getDrawable("skin/type" + setType + "/tab_sel.png");

        // These text colors are packed color ints passed straight to setTextColor.
        footerUnselectedTextColor = -6710887;
        footerSelectedTextColor = -15300624;
        int i = 0;
        footerUnselectedImages = new Drawable[] { getResources().getDrawable(R.drawable.icon_supervise_normal),
                getResources().getDrawable(R.drawable.icon_read_normal), getResources().getDrawable(R.drawable.icon_signup_normal),
                getResources().getDrawable(R.drawable.icon_forwarding_normal), getResources().getDrawable(R.drawable.icon_circulated_normal) };
        footerSelectedImages = new Drawable[] { getResources().getDrawable(R.drawable.icon_supervise_sel),
                getResources().getDrawable(R.drawable.icon_read_sel), getResources().getDrawable(R.drawable.icon_signup_sel),
                getResources().getDrawable(R.drawable.icon_forwarding_sel), getResources().getDrawable(R.drawable.icon_circulated_sel) };
        // Every tab starts in the unselected style; setSelectedTabStyle later overrides the
        // current one.
        for (i = 0; i < mainTabBtns.length; i++) {
            mainTabBtns[i].setBackgroundColor(footerUnselectedColor);
            mainTabImgs[i].setImageDrawable(footerUnselectedImages[i]);
            mainTabTexts[i].setTextColor(footerUnselectedTextColor);
        }
    }

    /**
     * 清除选中Tab样式
     * 
     */
    private void clearSelectedTabStyle() {
        // Requires currentTab to be a valid index, which gotoMainTab ensures by skipping this call
        // while currentTab is -1.
        mainTabBtns[currentTab].setBackgroundColor(footerUnselectedColor);
        mainTabImgs[currentTab].setImageDrawable(footerUnselectedImages[currentTab]);
        mainTabTexts[currentTab].setTextColor(footerUnselectedTextColor);
    }

    /**
     * 跳转到相应Tab
     */
    private void gotoMainTab(int tabIndex) {
        // Selecting the tab that is already current does nothing, so its style and the tab host
        // are left as they are.
        if (currentTab != tabIndex) {
            if (currentTab != -1) {
                clearSelectedTabStyle();
            }
            currentTab = tabIndex;

            tabHost.setCurrentTab(currentTab);

            setSelectedTabStyle();
        }
    }

    private void setSelectedTabStyle() {
        // The selected background is the skin drawable, while unselected tabs use the color set in
        // initFooterSkin.
        setViewBackgroundDrawable(mainTabBtns[currentTab], footerSelectedImage);

        mainTabImgs[currentTab].setImageDrawable(footerSelectedImages[currentTab]);
        mainTabTexts[currentTab].setTextColor(footerSelectedTextColor);
    }

    /**
     * 获得个数
     */
    public void getDocNum() {
        // Uses the same endpoint and parameters as OfficeDocDoHvaeNumber.getDocNum, but the result
        // toggles indicator dots instead of writing a label.
        BaseHttpTask officeTask = new BaseHttpTask(this, false, true);

        // 设置回调函数
        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(Results result) {
                Map<String, Integer> map = (Map<String, Integer>) result.getObject();
                // Each dot is shown when its count is above 0 and hidden otherwise; sendHandle is
                // not read here. The fail callback is empty, so a failed request leaves the dots
                // as they were.
                if (map.get("receiveSuperviseHandle") > 0) {
                    newDuBanImagePoint.setVisibility(View.VISIBLE);
                } else {
                    newDuBanImagePoint.setVisibility(View.GONE);
                }

                if (map.get("receiveUnSuperviseHandle") > 0) {
                    newYueBanImagePoint.setVisibility(View.VISIBLE);
                } else {
                    newYueBanImagePoint.setVisibility(View.GONE);
                }

                if (map.get("receiveSign") > 0) {
                    newQianShouImagePoint.setVisibility(View.VISIBLE);
                } else {
                    newQianShouImagePoint.setVisibility(View.GONE);
                }

                if (map.get("receiveReadSign") > 0) {
                    newReadImagePoint.setVisibility(View.VISIBLE);
                } else {
                    newReadImagePoint.setVisibility(View.GONE);
                }
            }
        });

        officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
            }
        });

        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getOfficeHaveDoNum(jsonObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());

        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocHaveDoNumber";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("userId", getLoginedUser().getSyncUserId());

        Params param3 = new Params(paramsMap);

        officeTask.execute(param1, param2, param3);

    }

    @Override
    public void callByFragment(int command, Object... datas) {
        super.callByFragment(command, datas);

        // Commands that arrive while tabHost is null reach only the base class.
        if (null == tabHost) {
            return;
        }
        // Four commands map to the fixed tags Fragment_0 to Fragment_3, matching the tags from
        // initView; any other command is handled only by super.
        if (CommandEnum.DUBAN_PENDING.getValue() == command) {
            // 办理成功刷新督办
            callFragment(FRAGMENT_TAG_PREFIX + 0, command);
        } else if (CommandEnum.YUEBAN_PENDING.getValue() == command) {
            // 办理成功刷新阅办
            callFragment(FRAGMENT_TAG_PREFIX + 1, command);
        } else if (CommandEnum.SIGN_PENDING.getValue() == command) {
            // 签收成功刷新签收
            callFragment(FRAGMENT_TAG_PREFIX + 2, command);
        } else if (CommandEnum.FORWORD_PENDING.getValue() == command) {
            // 刷新转发
            callFragment(FRAGMENT_TAG_PREFIX + 3, command);
        }
    }

    @Override
    protected void onDestroy() {
        // Assigned before super.onDestroy runs, so any read of it during the base teardown sees
        // false.
        isNeedUnBind = false;
        super.onDestroy();
        doDestory();
    }

    private void doDestory() {
        // Only flips isReleaseAll to true; later calls change nothing.
        if (!isReleaseAll) {
            isReleaseAll = true;
        }
    }

}

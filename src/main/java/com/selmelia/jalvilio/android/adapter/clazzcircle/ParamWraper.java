/*
 * Groups, as public fields, the class-circle settings and shared players that screens pass around,
 * such as the logged-in user GridImageAdapter reads when building a collect record. currentTab is
 * public and also reachable through its getter and setter.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.video.VideoPlayerModel;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;

/**
 * 类名：ParamWraper<br>
 */

public class ParamWraper {
    public LoginedUser loginedUser;
    public int userType;
    public String groupId;
    public String groupName;
    public boolean isGraduation;
    public boolean isShowClass;

    public int currentTab;
    public PullToRefreshListView classCircleListView;

    public VideoPlayerModel videoPlayerModel;
    public MediaPlayerModel mediaPlayerModel;

    /**
     * @return the currentTab
     */
    public int getCurrentTab()
    {
        return currentTab;
    }

    /**
     * @param currentTab the currentTab to set
     */
    public void setCurrentTab(int currentTab)
    {
        this.currentTab = currentTab;
    }
}

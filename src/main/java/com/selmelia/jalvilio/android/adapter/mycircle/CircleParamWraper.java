/*
 * Carries a circle's id and name, the logged-in user, a user type and the list view as public
 * fields in one object, with no logic.
 */
package com.selmelia.jalvilio.android.adapter.mycircle;

import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;

public class CircleParamWraper {
    public String circleId;
    public String circleName;
    public LoginedUser loginedUser;
    public int userType;
    public PullToRefreshListView myCircleListView;

}

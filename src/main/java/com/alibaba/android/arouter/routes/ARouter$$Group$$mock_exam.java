/*
 * Registers the two mock_exam activity routes, one for AnswerHomeActivity and one for
 * SchoolReportActivity, in the caller's atlas map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;
import com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity;

import java.util.Map;

public class ARouter$$Group$$mock_exam implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Both entries use the group "mock_exam", the name the mock exam root maps to this class. A
    // new route here needs that same group and path prefix.
    atlas.put("/mock_exam/activity_answer_home", RouteMeta.build(RouteType.ACTIVITY, AnswerHomeActivity.class, "/mock_exam/activity_answer_home", "mock_exam", null, -1, -2147483648));
    atlas.put("/mock_exam/activity_school_report", RouteMeta.build(RouteType.ACTIVITY, SchoolReportActivity.class, "/mock_exam/activity_school_report", "mock_exam", null, -1, -2147483648));
  }
}

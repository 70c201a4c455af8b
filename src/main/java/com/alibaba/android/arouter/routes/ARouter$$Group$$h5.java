/*
 * Adds the single h5 route to the caller's atlas map, pointing its path at BrowserActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixnevel.h5.ui.BrowserActivity;

import java.util.Map;

public class ARouter$$Group$$h5 implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key equals the path given to build, so a lookup by that path finds this entry.
    atlas.put("/h5/activity_browser", RouteMeta.build(RouteType.ACTIVITY, BrowserActivity.class, "/h5/activity_browser", "h5", null, -1, -2147483648));
  }
}

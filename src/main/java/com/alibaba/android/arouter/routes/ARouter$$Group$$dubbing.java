/*
 * Registers six activity routes in the dubbing group. loadInto writes one RouteMeta per path into
 * the caller's atlas map, keyed by that same path. The router reaches this class through the root
 * entry that maps the name "dubbing" to it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixnevel.dubbing.ui.DubbingActivity;
import com.ixnevel.dubbing.ui.DubbingHistoryActivity;
import com.ixnevel.dubbing.ui.DubbingInfoActivity;
import com.ixnevel.dubbing.ui.DubbingListActivity;
import com.ixnevel.dubbing.ui.DubbingPreviewListActivity;
import com.ixnevel.dubbing.ui.ExerciseRecordActivity;

import java.util.Map;

public class ARouter$$Group$$dubbing implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each key repeats the path passed to RouteMeta.build, and the group argument matches the
    // first path segment. If one is changed without the other, the entry's key and its metadata
    // disagree. Map.put replaces any earlier entry with the same path.
    atlas.put("/dubbing/activity_dubbing", RouteMeta.build(RouteType.ACTIVITY, DubbingActivity.class, "/dubbing/activity_dubbing", "dubbing", null, -1, -2147483648));
    atlas.put("/dubbing/activity_dubbing_history", RouteMeta.build(RouteType.ACTIVITY, DubbingHistoryActivity.class, "/dubbing/activity_dubbing_history", "dubbing", null, -1, -2147483648));
    atlas.put("/dubbing/activity_dubbing_info", RouteMeta.build(RouteType.ACTIVITY, DubbingInfoActivity.class, "/dubbing/activity_dubbing_info", "dubbing", null, -1, -2147483648));
    atlas.put("/dubbing/activity_dubbing_list", RouteMeta.build(RouteType.ACTIVITY, DubbingListActivity.class, "/dubbing/activity_dubbing_list", "dubbing", null, -1, -2147483648));
    atlas.put("/dubbing/activity_dubbing_preview_list", RouteMeta.build(RouteType.ACTIVITY, DubbingPreviewListActivity.class, "/dubbing/activity_dubbing_preview_list", "dubbing", null, -1, -2147483648));
    // The final route uses the same group prefix as the other five, so its path is resolved
    // through this class as well.
    atlas.put("/dubbing/activity_exercise_record", RouteMeta.build(RouteType.ACTIVITY, ExerciseRecordActivity.class, "/dubbing/activity_exercise_record", "dubbing", null, -1, -2147483648));
  }
}

/*
 * Registers one fragment route in the ARouter "hw" group: loadInto adds "/hw/yj", mapped to
 * YjFragment, to the route map the caller passes in.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zm.sport_zy.fragment.YjFragment;

import java.util.Map;

public class ARouter$$Group$$hw implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any entry already stored under "/hw/yj"; the null argument declares no
    // parameter types for this route.
    atlas.put("/hw/yj", RouteMeta.build(RouteType.FRAGMENT, YjFragment.class, "/hw/yj", "hw", null, -1, Integer.MIN_VALUE));

  }
}

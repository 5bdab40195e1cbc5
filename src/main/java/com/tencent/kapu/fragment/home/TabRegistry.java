/*
 * Lists the home screen's tabs in display order and, once at class load, derives two read-only
 * lookups from a separately built set of them: the page types above 0, and a map from each group
 * above 0 to that tab's page type.
 */
package com.tencent.kapu.fragment.home;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabRegistry {

    private static final Set<Integer> tabTypes;
    private static final Map<Integer, Integer> tabTypeMap;

    static {
        Set<Integer> tempTabTypes = new ArraySet<>();
        Map<Integer, Integer> tempTabTypeMap = new ArrayMap<>();
        // Building these tabs runs each constructor, so an invalid TabConfig throws here and fails
        // class initialization.
        for (BaseTab item : createTabs()) {
            if (item.getPageType() > 0) {
                tempTabTypes.add(item.getPageType());
            }
            if (item.getGroup() > 0) {
                // With duplicate groups the later tab in the list wins; among the shown tabs only
                // MallTab qualifies, giving {12=21}.
                tempTabTypeMap.put(item.getGroup(), item.getPageType());
            }
        }
        tabTypes = Collections.unmodifiableSet(tempTabTypes);
        tabTypeMap = Collections.unmodifiableMap(tempTabTypeMap);
    }

    /**
     * Returns new instances on every call, in the order Home, Dynamic, Create, Find, Mall.
     */
    public static List<BaseTab> createTabs() {
        List<BaseTab> list = new ArrayList<>();
        list.add(new HomeTab());
        list.add(new DynamicTab());
        list.add(new CreateTab());
        list.add(new FindTab());
        list.add(new MallTab());
        return list;
    }

    public static Set<Integer> getTabIds() {
        return tabTypes;
    }

    public static Map<Integer, Integer> getTabIdMap() {
        return tabTypeMap;
    }

}

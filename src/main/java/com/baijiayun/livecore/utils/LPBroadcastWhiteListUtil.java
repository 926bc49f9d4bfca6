package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.models.LPKVModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in broadcast keys that the global view model passes on as they are: the graphic live
 * messages and config, custom images and product shelf changes. Each matches any value ("*").
 */
public class LPBroadcastWhiteListUtil {

    private static final String[] KEYS = {
            "new_graphic_config",
            "new_graphic_message",
            "delete_graphic_message",
            "custom_image",
            "bjy_product_shelf_change"
    };

    private LPBroadcastWhiteListUtil() {
    }

    /**
     * A new list on each call, so callers may change it.
     */
    public static List<LPKVModel> getList() {
        List<LPKVModel> list = new ArrayList<>(KEYS.length);
        for (String key : KEYS) {
            list.add(new LPKVModel(key, "*"));
        }
        return list;
    }
}

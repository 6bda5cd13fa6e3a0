/*
 * Forwards event calls to the bridge manager; setEventProperty sends the whole map as one JSON
 * string under a fixed property name.
 */
package com.drarania.usertag.util;

import android.os.Bundle;

import com.drarania.usertag.bridge.BridgeManager;

import java.util.Map;

public class EventUtils {
    public static void setEventProperty(Map<String, Object> map) {
        BridgeManager.setEventProperty("learnings_user_tags", GsonUtils.toJson(map));
    }

    public static void sendEvent(String name,Bundle bundle){
        BridgeManager.sendEvent(name, bundle);
    }
}

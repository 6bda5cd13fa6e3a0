/*
 * Turns the server's JSON answer into a map from tag key to either one string or a list of
 * strings.
 */
package com.drarania.usertag.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server's answer: {"tags": {key: value or [values]}}.
 */
public class ConfigData {
    private final Map<String, Object> tags = new HashMap<>();

    public static ConfigData generate(JSONObject data) {
        ConfigData configData = new ConfigData();
        JSONObject tags = data.optJSONObject("tags");
        // If "tags" is missing or is not an object, the result is an empty map rather than an
        // error.
        if (tags == null) {
            return configData;
        }
        Iterator<String> keys = tags.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A value that is not an array is kept as the text optString gives, so a number
            // becomes its digits. The elements of an array are turned into text the same way.
            JSONArray array = tags.optJSONArray(key);
            if (array == null) {
                configData.tags.put(key, tags.optString(key));
                continue;
            }
            List<String> values = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optString(i));
            }
            configData.tags.put(key, values);
        }
        return configData;
    }

    public Map<String, Object> getTags() {
        return tags;
    }
}

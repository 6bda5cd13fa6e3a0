/*
 * Keeps tags that the game adds or removes, both in the in-memory local tag map and in the
 * local-tag preferences file. A List value is copied and stored as JSON, and any other value is
 * stored as its toString. On init each stored string is read back: it becomes the parsed list when
 * GsonUtils.fromJson returns one, and stays the raw string otherwise. So values that are not lists
 * come back as strings.
 */
package com.drarania.usertag.processor.inner;

import android.content.Context;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tags that the game sets: one value, or several kept as a JSON list.
 */
public class LocalTagProcessor extends BaseUserTagProcessor {

    public LocalTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        for (Map.Entry<String, ?> entry : getSharedProxy(parameter.getContext()).getAll().entrySet()) {
            String value = entry.getValue().toString();
            // When fromJson gives null, the raw string is kept as the tag instead.
            List<String> values = GsonUtils.fromJson(value);
            getUserTagData().getInnerTagData().getLocalTagData().put(entry.getKey(), values != null ? values : value);
        }
    }

    @Override
    public void addLocalTag(String key, Object value) {
        boolean isList = value instanceof List;
        // The copy keeps later changes to the caller's list from reaching the stored tag.
        Object tag = isList ? new ArrayList<>((List<?>) value) : value;
        getUserTagData().getInnerTagData().getLocalTagData().put(key, tag);
        getSharedProxy(LifeCycleManager.get().getApplication()).setString(key, isList ? GsonUtils.toJson(tag) : value.toString());
    }

    @Override
    public void removeLocalTag(String key) {
        getUserTagData().getInnerTagData().getLocalTagData().remove(key);
        // Memory and disk are both updated so the tag does not come back at the next init.
        getSharedProxy(LifeCycleManager.get().getApplication()).remove(key);
    }

    private SpManager.SharedProxy getSharedProxy(Context context) {
        return SpManager.getSharedProxy(context, SpManager.SP_LOCAL_TAG);
    }
}

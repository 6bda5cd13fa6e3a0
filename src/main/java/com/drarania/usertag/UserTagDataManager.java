/*
 * Keeps the one UserTagData store, checks whether the user's tags match given ITag values, and
 * tells listeners of changes. update takes a snapshot of all tags and of both flow-domain maps,
 * and compares it with the snapshot from the last update that got through. When something differs,
 * it works out which keys changed, saves the new snapshot, publishes the tags as the event
 * property, and posts the listener calls to the main thread. A listener registers either for every
 * change or for one key, and a keyed listener is called only when its key is among the changed
 * ones.
 */
package com.drarania.usertag;

import com.drarania.usertag.data.tag.ITag;
import com.drarania.usertag.util.EventUtils;
import com.drarania.usertag.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds the user tags, answers matches, and tells the listeners of each change.
 */
public class UserTagDataManager {
    /**
     * The processors write into this instance, and getUserTagData returns this same instance, so
     * readers always see the live tags.
     */
    private final UserTagData mUserTagData = new UserTagData();
    private final List<UserTagUpdateListener> mListeners = new ArrayList<>();
    private final Map<String, List<UserTagUpdateListener>> mKeyListeners = new HashMap<>();
    /**
     * Snapshot from the last published update. It is null before the first update, so the first
     * update never equals it and always publishes.
     */
    private Map<String, Object> mLastAllTagData;
    private String mLastFlowDomainData;

    public static UserTagDataManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final UserTagDataManager singleton = new UserTagDataManager();
    }

    private UserTagDataManager() {
    }

    public UserTagData getUserTagData() {
        return mUserTagData;
    }

    /**
     * Tags of one key match when the user's tag is one of them; every key given must match.
     */
    public boolean isMatch(ITag... iTags) {
        Map<String, Object> allTagData = mUserTagData.getAllTagData();
        // Holds, for each key, whether any given tag of that key matched. merge with logicalOr
        // makes tags of one key alternatives, while different keys must all match: US and CA on
        // the country key match a user in CA.
        Map<String, Boolean> keyMatch = new HashMap<>();
        for (ITag iTag : iTags) {
            Object value = allTagData.get(iTag.getKey());
            // For a list-valued tag, as server and local tags can be, one matching element is
            // enough. Values are compared as text, so a tag the user lacks reads as "null" and
            // fails unless the tag's name is that text.
            boolean match = value instanceof Collection
                    ? ((Collection<?>) value).stream().anyMatch(v -> Objects.equals(String.valueOf(v), iTag.getName()))
                    : Objects.equals(String.valueOf(value), iTag.getName());
            keyMatch.merge(iTag.getKey(), match, Boolean::logicalOr);
        }
        // When no tags are given the map is empty, and the result is true.
        return !keyMatch.containsValue(false);
    }

    public void addUserTagUpdateListener(UserTagUpdateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeUserTagUpdateListener(UserTagUpdateListener listener) {
        mListeners.remove(listener);
    }

    public void addUserTagUpdateListener(String key, UserTagUpdateListener listener) {
        List<UserTagUpdateListener> listeners = mKeyListeners.computeIfAbsent(key, k -> new ArrayList<>());
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUserTagUpdateListener(String key, UserTagUpdateListener listener) {
        List<UserTagUpdateListener> listeners = mKeyListeners.get(key);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Called after the processors change the tags: when they differ from the last ones, publishes
     * them as the event property and, on the main thread, tells the listeners of all tags and
     * those of each changed key.
     */
    public synchronized void update() {
        Map<String, Object> allTagData = mUserTagData.getAllTagData();
        // Both flow-domain maps are folded into one string, so a change in either one alone still
        // makes update publish.
        String flowDomainData = mUserTagData.getMoFlowDomainData() + "" + mUserTagData.getPmFlowDomainData();
        // Nothing has changed since the last publish, so there is no event property and no
        // listener call.
        if (allTagData.equals(mLastAllTagData) && flowDomainData.equals(mLastFlowDomainData)) {
            return;
        }
        // Example: with last {a=1, b=2} and now {a=1, c=3}, the set starts as {a, c}, gains b,
        // then loses a because its value is unchanged, leaving {b, c}. A change to the flow
        // domains alone leaves this set empty, so only the listeners of all tags are called.
        Set<String> changedKeys = new HashSet<>(allTagData.keySet());
        // On the first update there is nothing to compare, so every current key counts as changed.
        if (mLastAllTagData != null) {
            changedKeys.addAll(mLastAllTagData.keySet());
            for (Map.Entry<String, Object> entry : allTagData.entrySet()) {
                if (Objects.equals(entry.getValue(), mLastAllTagData.get(entry.getKey()))) {
                    changedKeys.remove(entry.getKey());
                }
            }
        }
        mLastAllTagData = allTagData;
        mLastFlowDomainData = flowDomainData;
        EventUtils.setEventProperty(allTagData);
        // Listeners run later on the main thread, after update has returned. A listener registered
        // both for all tags and under a changed key is called twice.
        ThreadUtils.runOnUiThread(() -> {
            // Iterating over a copy lets a listener add or remove listeners during its own call.
            for (UserTagUpdateListener listener : new ArrayList<>(mListeners)) {
                listener.onUpdate(mUserTagData);
            }
            for (String key : changedKeys) {
                List<UserTagUpdateListener> listeners = mKeyListeners.get(key);
                if (listeners != null) {
                    for (UserTagUpdateListener listener : new ArrayList<>(listeners)) {
                        listener.onUpdate(mUserTagData);
                    }
                }
            }
        });
    }
}

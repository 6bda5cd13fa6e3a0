package com.drarania.usertag;

/**
 * 用户标签数据监听回调, called on the main thread.
 */
public interface UserTagUpdateListener {
    void onUpdate(UserTagData userTagData);
}

package com.drarania.usertag.af;

/**
 * Called on the main thread when the game sets new attribution data.
 */
public interface AfDataUpdateListener {
    void onUpdate(AfData afData);
}

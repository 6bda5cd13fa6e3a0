package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player (Unity is not rebuilt here): the activity that runs the
 * game, and UnitySendMessage, which logs each message to a GameObject's method and keeps it where a
 * caller can read it.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    private static final List<String[]> sMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        sMessages.add(new String[]{gameObject, method, message});
    }

    /** The messages sent to this GameObject's method so far, oldest first. */
    public static List<String> getMessages(String gameObject, String method) {
        List<String> messages = new ArrayList<>();
        for (String[] message : sMessages) {
            if (message[0].equals(gameObject) && message[1].equals(method)) {
                messages.add(message[2]);
            }
        }
        return messages;
    }
}

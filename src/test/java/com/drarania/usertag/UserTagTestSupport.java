/*
 * Starts the user tags against StubServer on a Robolectric activity, then waits until the
 * server-tag request has been answered once. It also offers the polling and looper-draining
 * helpers that other test support classes reuse. Call initUserTag before reading tag(), because
 * tag() reads whatever the dispatcher holds at that moment.
 */
package com.drarania.usertag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drarania.analyze.AnalyzeManager;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Starts the user tags as the game does, with the stand-in server, and waits for async work.
 */
public class UserTagTestSupport {
    public static final String PRODUCTION_ID = "yarn_match3d";

    public static Activity initUserTag() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserTagDispatcher.get().init(new UserTagInitParameter(activity).setProductionId(PRODUCTION_ID)
                .setLearningsId("learnings-1").setInstallTime(System.currentTimeMillis() - 2 * 86_400_000L));
        waitForServerTags(1);
        return activity;
    }

    /**
     * Waits until the server-tag request has been answered this many times.
     */
    public static void waitForServerTags(int requests) throws InterruptedException {
        // Answers are counted through the analytics events named server_tags_get.
        waitFor(() -> AnalyzeManager.getEvents("server_tags_get").size() >= requests);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with a 50 ms sleep between checks, about 10 s in all. If the
        // condition never holds, the method returns without failing, so the caller's own assertion
        // is what catches a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // The final drain runs any main-looper work posted after the last check, even when the
        // condition already held on the first check.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object tag(String key) {
        return UserTagDispatcher.get().getUserTagData().getAllTagData().get(key);
    }
}

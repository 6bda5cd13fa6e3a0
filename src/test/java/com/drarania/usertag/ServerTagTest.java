/*
 * Checks server tags through the server_tags_get analytics events. The request at init logs result
 * 0, and a new user id triggers another request whose pay_level and interest tags replace the old
 * ones. An unknown production fails with status code 1, and with the server stopped a further
 * request leaves the last tags in place.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestSupport.initUserTag;
import static com.drarania.usertag.UserTagTestSupport.tag;
import static com.drarania.usertag.UserTagTestSupport.waitForServerTags;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.config.ConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTagTest {

    /**
     * Reads request_result from the newest server_tags_get event; this throws if no such event has
     * been logged yet.
     */
    private static int lastRequestResult() {
        List<Bundle> events = AnalyzeManager.getEvents("server_tags_get");
        return events.get(events.size() - 1).getInt("request_result");
    }

    @Test
    public void serverTagsJoinTheUserTagsAndFailuresKeepThem() throws Exception {
        Activity activity = initUserTag();
        assertEquals(0, lastRequestResult());
        assertEquals("none", tag("pay_level"));

        // the request names the user id: a new one asks again
        UserTagDispatcher.get().setUserId("payer_001");
        waitForServerTags(2);
        assertEquals(0, lastRequestResult());
        assertEquals("high", tag("pay_level"));
        assertEquals(Arrays.asList("puzzle", "casual"), tag("interest"));

        // an unknown production answers status code 1
        List<Throwable> failures = new ArrayList<>();
        // The loader is built by hand with production id unknown; only its onFail collects
        // anything, and onSuccess is left empty.
        new ConfigLoader(new UserTagInitParameter(activity).setProductionId("unknown")).request(new ConfigLoader.ConfigListener() {
            @Override
            public void onSuccess(ConfigData configData) {
            }

            @Override
            public void onFail(Throwable throwable) {
                failures.add(throwable);
            }
        });
        waitForServerTags(3);
        assertEquals(1, lastRequestResult());
        // The failure reaches the listener as a Throwable whose message names the unsuccessful
        // status.
        assertEquals("status not successful", failures.get(0).getMessage());

        // with no server the tags stay as they were
        StubServer.stop();
        UserTagDispatcher.get().setUserId("someone_else");
        waitForServerTags(4);
        assertEquals(1, lastRequestResult());
        // pay_level stays high from payer_001 although the user id changed, because the failed
        // request left the tags alone.
        assertEquals("high", tag("pay_level"));
    }
}

/*
 * Checks local tags end to end. addLocalTag accepts strings and lists and skips an empty key, an
 * empty string or an empty list. The tags are saved so a new LocalTagProcessor reads them back,
 * and removeLocalTag drops one. It then checks isMatch, where tags sharing a key act as
 * alternatives and different keys must all match.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestSupport.idle;
import static com.drarania.usertag.UserTagTestSupport.initUserTag;
import static com.drarania.usertag.UserTagTestSupport.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarania.usertag.data.tag.CountryTag;
import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.data.tag.ITag;
import com.drarania.usertag.processor.inner.LocalTagProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalTagTest {

    @Test
    public void localTagsAreAddedRemovedKeptAndMatched() throws Exception {
        Activity activity = initUserTag();
        UserTagDispatcher dispatcher = UserTagDispatcher.get();
        dispatcher.addLocalTag("mode", "relax");
        dispatcher.addLocalTag("skins", Arrays.asList("wool", "silk"));
        // These three calls are dropped rather than stored, so the empty key, the empty string and
        // the empty list never appear in the tag map.
        dispatcher.addLocalTag("", "ignored");
        dispatcher.addLocalTag("empty", "");
        dispatcher.addLocalTag("none", Collections.emptyList());
        idle();
        assertEquals("relax", tag("mode"));
        assertEquals(Arrays.asList("wool", "silk"), tag("skins"));
        assertFalse(dispatcher.getUserTagData().getAllTagData().containsKey("empty"));
        assertFalse(dispatcher.getUserTagData().getAllTagData().containsKey("none"));

        UserTagData restarted = new UserTagData();
        new LocalTagProcessor(restarted).init(new UserTagInitParameter(activity));
        assertEquals(Arrays.asList("wool", "silk"), restarted.getAllTagData().get("skins"));
        assertEquals("relax", restarted.getAllTagData().get("mode"));

        dispatcher.removeLocalTag("mode");
        idle();
        assertNull(tag("mode"));

        // isMatch: tags of one key match any of them, every key must match
        DeviceCategoryTag category = DeviceCategoryTag.valueOf(tag(UserTagKey.DEVICE_CATEGORY).toString().toUpperCase());
        DeviceCategoryTag other = category == DeviceCategoryTag.MOBILE ? DeviceCategoryTag.TABLET : DeviceCategoryTag.MOBILE;
        assertEquals("US", tag(UserTagKey.COUNTRY));
        // With no tags passed, isMatch is true.
        assertTrue(dispatcher.isMatch());
        assertTrue(dispatcher.isMatch(category, CountryTag.US));
        // Both device categories share one key, so matching either of them is enough.
        assertTrue(dispatcher.isMatch(other, category));
        assertFalse(dispatcher.isMatch(other));
        // US is the live country, so JP makes this call fail even though the category matches.
        assertFalse(dispatcher.isMatch(category, CountryTag.JP));
        // a tag holding a list matches each of its values
        assertTrue(dispatcher.isMatch(skin("silk"), category));
        assertFalse(dispatcher.isMatch(skin("cotton")));
    }

    /**
     * Builds an ITag on the skins key with the given name, so isMatch can be checked against the
     * list-valued local tag.
     */
    private static ITag skin(String name) {
        return new ITag() {
            @Override
            public String getKey() {
                return "skins";
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }
}

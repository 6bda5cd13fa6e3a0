/*
 * Unit-checks the pure rules that turn raw values into tags. It covers RAM and ad-value buckets,
 * the optimisation goal and category read from a campaign name, and country and media-source
 * lookup. It also covers screen class from Robolectric display qualifiers and the tags map parsed
 * from server JSON.
 */
package com.drarania.usertag;

import static org.junit.Assert.assertEquals;


import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.data.CountryData;
import com.drarania.usertag.data.DeviceCategoryData;
import com.drarania.usertag.data.DeviceRamData;
import com.drarania.usertag.data.DeviceResolutionData;
import com.drarania.usertag.data.MediaSourceData;
import com.drarania.usertag.data.OptCateData;
import com.drarania.usertag.data.OptData;
import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.data.tag.CountryTag;
import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.data.tag.DeviceRamTag;
import com.drarania.usertag.data.tag.DeviceResolutionTag;
import com.drarania.usertag.data.tag.MediaSourceTag;
import com.drarania.usertag.data.tag.OptCateTag;
import com.drarania.usertag.data.tag.OptTag;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagRulesTest {

    @Test
    public void ramRangesIncludeTheirLowerBound() {
        // Minus 1 KB expressed in GB is negative, which gives UNSET; every later bound is checked
        // exactly at its value to show that a range includes its lower end.
        assertEquals(DeviceRamTag.UNSET, DeviceRamData.generate(-1 / 1024.0).getTag());
        assertEquals(DeviceRamTag.ZERO_THREE, DeviceRamData.generate(2.99).getTag());
        assertEquals(DeviceRamTag.THREE_FOUR, DeviceRamData.generate(3).getTag());
        assertEquals(DeviceRamTag.FOUR_SIX, DeviceRamData.generate(4).getTag());
        assertEquals(DeviceRamTag.SIX_EIGHT, DeviceRamData.generate(6).getTag());
        assertEquals(DeviceRamTag.EIGHT_INFINITY, DeviceRamData.generate(8).getTag());
        // The value is kept in MB: 2.5 × 1024 = 2560.
        assertEquals(2560.0, DeviceRamData.generate(2.5).getValue(), 0);
    }

    @Test
    public void adValueRangesIncludeTheirLowerBound() {
        // Below zero is unset, and 4.99 still falls under 0-5, so each boundary value belongs to
        // the range above it.
        assertEquals("unset", AdValueTag.getName(-0.1));
        assertEquals("0-5", AdValueTag.getName(4.99));
        assertEquals("5-10", AdValueTag.getName(5));
        assertEquals("10-20", AdValueTag.getName(10));
        assertEquals("20-50", AdValueTag.getName(20));
        assertEquals("50+", AdValueTag.getName(50));
    }

    @Test
    public void campaignNamesGiveGoalAndModel() {
        // US_CPI_ROAS gives CPI, the first goal found in the name; a name with no known token, or
        // null, gives UNSET.
        assertEquals(OptTag.CPI, OptData.generate("US_CPI_ROAS").getTag());
        assertEquals(OptTag.UNSET, OptData.generate("US_brand").getTag());
        assertEquals(OptTag.UNSET, OptData.generate(null).getTag());
        // The category groups goals: MAI falls under CPI, CEO under CPE and 3.0 under ROAS.
        assertEquals(OptCateTag.CPI, OptCateData.generate(OptData.generate("x_MAI")).getTag());
        assertEquals(OptCateTag.CPE, OptCateData.generate(OptData.generate("x_CEO")).getTag());
        assertEquals(OptCateTag.ROAS, OptCateData.generate(OptData.generate("x_3.0")).getTag());
        // For VO the category's value is the whole campaign name, x_VO.
        assertEquals("x_VO", OptCateData.generate(OptData.generate("x_VO")).getValue());
        // A name with no goal token has no category either.
        assertEquals(OptCateTag.UNSET, OptCateData.generate(OptData.generate("x")).getTag());
    }

    @Test
    public void unknownCountryAndSourceAreUnset() {
        assertEquals(CountryTag.JP, CountryData.generate("JP").getTag());
        // An unknown code gives UNSET with an empty value instead of echoing ZZ back.
        assertEquals(CountryTag.UNSET, CountryData.generate("ZZ").getTag());
        assertEquals("", CountryData.generate("ZZ").getValue());
        // The display name Facebook Ads maps to FACEBOOK, and a null source maps to UNSET.
        assertEquals(MediaSourceTag.FACEBOOK, MediaSourceData.generate("Facebook Ads").getTag());
        assertEquals(MediaSourceTag.UNSET, MediaSourceData.generate(null).getTag());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneScreen() {
        assertEquals(DeviceResolutionTag.MEDIUM, DeviceResolutionData.generate(RuntimeEnvironment.getApplication()).getTag());
        DeviceCategoryData category = DeviceCategoryData.generate(RuntimeEnvironment.getApplication());
        assertEquals(DeviceCategoryTag.MOBILE, category.getTag());
        assertEquals("720*1280", category.getValue());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletScreen() {
        assertEquals(DeviceResolutionTag.HIGH, DeviceResolutionData.generate(RuntimeEnvironment.getApplication()).getTag());
        assertEquals(DeviceCategoryTag.TABLET, DeviceCategoryData.generate(RuntimeEnvironment.getApplication()).getTag());
    }

    @Test
    public void serverDataGivesStringAndListTags() throws Exception {
        // String values stay strings and JSON arrays become lists; an object without tags yields
        // an empty map, not null.
        ConfigData data = ConfigData.generate(new JSONObject("{\"tags\":{\"level\":\"vip\",\"interest\":[\"a\",\"b\"]}}"));
        assertEquals("vip", data.getTags().get("level"));
        assertEquals(Arrays.asList("a", "b"), data.getTags().get("interest"));
        assertEquals(0, ConfigData.generate(new JSONObject("{}")).getTags().size());
    }
}

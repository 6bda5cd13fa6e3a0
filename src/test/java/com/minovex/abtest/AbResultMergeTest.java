/*
 * Checks how a saved merge config with a v6 part combines with the bundled v5 keys when
 * AbResultManager starts. initResult puts the domain value into the v6 JSON and saves it. It then
 * re-initialises the manager and blocks until the first result callback fills an AtomicReference.
 * The two calls in the test run one after the other, each with its own domain value and filter
 * list.
 */
package com.minovex.abtest;

import static com.drarania.usertag.UserTagTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AbResultMergeTest {
    // the bundled v5 (level_difficulty, hint_count, coin_reward) with this v6
    private static final String V6 = "{\"v6\":{\"version_code\":7,\"flow_domains\":[{\"id\":\"fd\",\"domain_tag\":\"pm_flow_domain\","
            + "\"domain_value\":\"%s\",\"ratio\":100}],\"strategies\":[{\"param_key\":\"coin_reward\",\"param_value\":7,\"priority\":1,\"flow_domain_id\":\"fd\"}]}}";

    private static AbResult initResult(String domainValue, List<String> filterGroupKeyList) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The config is saved before init so that the result computed for this call sees it.
        AbUtil.saveMergeConfig(context, String.format(V6, domainValue));
        AbResultManager.get().init(new AbInitParams().setContext(context).setFilterGroupKeyList(filterGroupKeyList));
        AtomicReference<AbResult> result = new AtomicReference<>();
        // The callback may come from another thread. The AtomicReference carries the result back,
        // and waitFor drains the main looper until it is set.
        AbResultManager.get().getAbParamsResult((abResult, userTag) -> result.set(abResult));
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void v6WinsASharedKeyAndABaselineDomainKeepsOnlyTheListedV5Keys() throws Exception {
        AbResult normal = initResult("normal", null);
        // In the "normal" domain, all three v5 keys remain, coin_reward takes the v6 value 7 as a
        // long, and the version code is the v6 value 7.
        assertEquals(new TreeSet<>(Arrays.asList("coin_reward", "hint_count", "level_difficulty")), new TreeSet<>(normal.getAllDataMap().keySet()));
        assertEquals(7L, normal.getAllDataMap().get("coin_reward").getValue());
        assertEquals(7, normal.getVersionCode());

        // In the "baseline" domain with a filter list, only the listed v5 keys survive, so
        // hint_count is dropped. coin_reward still takes the v6 value 7.
        AbResult baseline = initResult("baseline", Arrays.asList("level_difficulty", "coin_reward"));
        assertEquals(new TreeSet<>(Arrays.asList("coin_reward", "level_difficulty")), new TreeSet<>(baseline.getAllDataMap().keySet()));
        assertEquals(7L, baseline.getAllDataMap().get("coin_reward").getValue());
    }
}

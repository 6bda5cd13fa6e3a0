/*
 * Holds the tags returned by a server config request in the server tag map. init first loads the
 * JSON saved last time, so the earlier tags are in place before any answer arrives, and then sends
 * a request. New attribution data, or a change in the stored user id, also sends a request. A
 * successful answer replaces the whole map, saves its JSON and calls UserTagDataManager.update. A
 * failure is only logged, and the old tags stay.
 */
package com.drarania.usertag.processor.inner;

import android.content.Context;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagDataManager;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.config.ConfigLoader;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.GsonUtils;
import com.drarania.usertag.util.LogUtils;

import java.util.Map;

/**
 * Tags from the vendor's server: the last ones kept are used until a request answers.
 */
public class ServerTagProcessor extends BaseUserTagProcessor {
    private static final String TAG = "UserTag_ServerTag";
    private static final String KEY_TAGS = "tags";

    private SpManager.SharedProxy mSp;
    private ConfigLoader mConfigLoader;
    private Context mContext;
    /**
     * The user id sent with the last request; onDebugChange compares the stored id with it to
     * decide whether to ask again.
     */
    private String mUserId;

    public ServerTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        mContext = parameter.getContext();
        mSp = SpManager.getSharedProxy(mContext, SpManager.SP_SERVER_TAG);
        // On a first start the stored string is empty, Gson gives null for it, and the loop is
        // skipped.
        Map<?, ?> tags = GsonUtils.getGson().fromJson(mSp.getString(KEY_TAGS), Map.class);
        if (tags != null) {
            for (Map.Entry<?, ?> entry : tags.entrySet()) {
                getUserTagData().getInnerTagData().getServerTagData().put(entry.getKey().toString(), entry.getValue());
            }
        }
        // mContext and mConfigLoader must both be set before request, which uses them.
        mConfigLoader = new ConfigLoader(parameter);
        request();
    }

    /**
     * The request names the attribution data, so new data asks again.
     */
    @Override
    public void setAfData(Map<String, String> afData) {
        request();
    }

    /**
     * The request names the user id, so a new one asks again; the debug install time it does not
     * name.
     */
    @Override
    public void onDebugChange() {
        // The stored id reads as empty rather than null when unset, so this comparison cannot
        // throw.
        if (!DeviceTagProcessor.getLocalUserId(mContext).equals(mUserId)) {
            request();
        }
    }

    private void request() {
        // The id is recorded before the request starts, so a change that arrives while it is
        // pending sends another request.
        mUserId = DeviceTagProcessor.getLocalUserId(mContext);
        mConfigLoader.request(new ConfigLoader.ConfigListener() {
            @Override
            public void onSuccess(ConfigData configData) {
                Map<String, Object> serverTagData = getUserTagData().getInnerTagData().getServerTagData();
                // Clearing first drops any tags that the new answer no longer contains.
                serverTagData.clear();
                serverTagData.putAll(configData.getTags());
                mSp.setString(KEY_TAGS, GsonUtils.toJson(configData.getTags()));
                UserTagDataManager.get().update();
            }

            @Override
            public void onFail(Throwable throwable) {
                LogUtils.log(TAG, "request fail: " + throwable);
            }
        });
    }
}

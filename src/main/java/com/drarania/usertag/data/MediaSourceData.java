/*
 * Matches a media source name against MediaSourceTag.values() in declaration order, and the first
 * tag whose name matches is paired with the source string.
 */
package com.drarania.usertag.data;

import com.drarania.usertag.data.tag.MediaSourceTag;
import com.drarania.usertag.util.DataProcessUtils;

/**
 * 广告平台标签
 */
public class MediaSourceData extends BaseTagData<MediaSourceTag, String> {
    public MediaSourceData(MediaSourceTag tag) {
        super(tag, "");
    }

    public MediaSourceData(MediaSourceTag tag, String value) {
        super(tag, value);
    }

    public static MediaSourceData generate(String mediaSource) {
        for (MediaSourceTag mediaSourceTag : MediaSourceTag.values()) {
            if (DataProcessUtils.equals(mediaSourceTag.getName(), mediaSource)) {
                return new MediaSourceData(mediaSourceTag, mediaSource);
            }
        }
        // No match gives UNSET with an empty string, so the unknown source text is not kept.
        return new MediaSourceData(MediaSourceTag.UNSET);
    }
}

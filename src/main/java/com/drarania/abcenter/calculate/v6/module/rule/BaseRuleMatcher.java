package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.util.AbCenterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One rule of a condition against the user's tags. A user without the rule's tag matches no rule,
 * "not" operators included (UserTagRuleMatcher aside).
 */
public abstract class BaseRuleMatcher {
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)");
    private final ConfigChecker mConfigChecker;

    public BaseRuleMatcher(ConfigChecker configChecker) {
        mConfigChecker = configChecker;
    }

    public ConfigChecker getConfigChecker() {
        return mConfigChecker;
    }

    public abstract boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context);

    /**
     * op_type "in" wants the value in, "not_in" out; any other op_type matches nothing.
     */
    protected static boolean isInMatch(String opType, boolean in) {
        switch (opType) {
            case "in":
                return in;
            case "not_in":
                return !in;
            default:
                return false;
        }
    }

    /**
     * The user's tag; "country" is the one the game set, else the device's, and "app_version"
     * falls back to the device's.
     */
    protected Object getUserValue(String key, AbUserTagData abUserTagData, Context context) {
        if ("country".equals(key)) {
            return AbCenterUtil.getCountry(context);
        }
        Object value = abUserTagData == null ? null : abUserTagData.getTagValue(key);
        if (value == null && "app_version".equals(key)) {
            return AbCenterUtil.getVersionName(context);
        }
        return value;
    }

    /**
     * A value as a list of texts: a collection's items, else the value alone.
     */
    public static List<String> toTextList(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (!(value instanceof Collection)) {
            return Collections.singletonList(toText(value));
        }
        List<String> list = new ArrayList<>();
        for (Object item : (Collection<?>) value) {
            if (item != null) {
                list.add(toText(item));
            }
        }
        return list;
    }

    /**
     * Lower-case text; numbers in plain form, so 3, 3.0 and "3" compare equal.
     */
    public static String toText(Object value) {
        String text = String.valueOf(value).trim();
        if (value instanceof Number || text.matches("-?\\d+(\\.\\d+)?")) {
            try {
                text = new BigDecimal(text).stripTrailingZeros().toPlainString();
            } catch (Throwable ignored) {
            }
        }
        return text.toLowerCase(Locale.US);
    }

    /**
     * A number, or the number a text starts with ("4G" is 4); null if none.
     */
    public static Double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            Matcher m = LEADING_NUMBER.matcher((String) value);
            if (m.find()) {
                return Double.parseDouble(m.group(1));
            }
        }
        return null;
    }
}

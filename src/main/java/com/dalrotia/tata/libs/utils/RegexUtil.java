package com.dalrotia.tata.libs.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Input checks by pattern name.
 */
public class RegexUtil {
    private static final Map<String, String> patterns = new HashMap<String, String>();

    static {
        // a mainland mobile number: 11 digits starting with 1
        patterns.put("mobile", "^1\\d{10}$");
        // digits only
        patterns.put("int+", "^\\d+$");
        // digits with an optional decimal part
        patterns.put("num+", "^\\d+(\\.\\d+)?$");
    }

    public static boolean isMatch(String patternKey, String input) {
        String regex = patterns.get(patternKey);
        return regex != null && Pattern.matches(regex, input);
    }
}

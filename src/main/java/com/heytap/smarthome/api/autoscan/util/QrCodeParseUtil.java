package com.heytap.smarthome.api.autoscan.util;

import android.text.TextUtils;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches device names and SSIDs against the rules of the network configuration.
 */
public class QrCodeParseUtil {

    /** True when the name contains one of the key words or matches the expression. */
    public static boolean matchRegular(String name, List<String> keyWords, String regular) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (keyWords != null) {
            for (String keyWord : keyWords) {
                // Empty key words are skipped, since an empty string would match every name.
                if (!TextUtils.isEmpty(keyWord) && name.contains(keyWord)) {
                    return true;
                }
            }
        }
        // The expression is compiled on every call and may match anywhere in the name, not only
        // the whole name.
        return !TextUtils.isEmpty(regular) && Pattern.compile(regular).matcher(name).find();
    }

    /** True when the SSID meets every part the rule gives: its start, a part it contains, its expression. */
    public static boolean matchSsid(String ssid, NetworkConfigurationResponse.NetworkRule rule) {
        if (TextUtils.isEmpty(ssid) || rule == null) {
            return false;
        }
        String startWith = rule.getStartWith();
        String contains = rule.getContains();
        String regular = rule.getRegularExpression();
        // A rule with no part set matches nothing rather than every SSID.
        if (TextUtils.isEmpty(startWith) && TextUtils.isEmpty(contains) && TextUtils.isEmpty(regular)) {
            return false;
        }
        // Each part that is set must hold, and unset parts are ignored.
        return (TextUtils.isEmpty(startWith) || ssid.startsWith(startWith))
                && (TextUtils.isEmpty(contains) || ssid.contains(contains))
                && (TextUtils.isEmpty(regular) || Pattern.compile(regular).matcher(ssid).find());
    }
}

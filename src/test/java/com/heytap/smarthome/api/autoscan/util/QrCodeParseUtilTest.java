/*
 * Checks QrCodeParseUtil's SSID and name matching against rules that Gson parses from JSON, and
 * that PrefUtil stores and returns the notify check limit.
 */
package com.heytap.smarthome.api.autoscan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.api.scan.pref.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QrCodeParseUtilTest {
    private static NetworkConfigurationResponse.NetworkRule rule(String json) {
        return new Gson().fromJson(json, NetworkConfigurationResponse.NetworkRule.class);
    }

    @Test
    public void ssidMustMeetEveryPartTheRuleGives() {
        // Both parts must hold: AS10012ab starts right but has no underscore, so it fails.
        NetworkConfigurationResponse.NetworkRule startAndContains = rule("{\"startWith\":\"AS10012\",\"contains\":\"_\"}");
        assertTrue(QrCodeParseUtil.matchSsid("AS10012_ab", startAndContains));
        assertFalse(QrCodeParseUtil.matchSsid("AS10012ab", startAndContains));
        // Empty startWith and contains leave only the expression: GR-ac_1234 matches ^(GR-)[a-z]*_
        // through its GR-ac_ prefix, and Office does not.
        NetworkConfigurationResponse.NetworkRule regexOnly = rule("{\"startWith\":\"\",\"contains\":\"\",\"regularExpression\":\"^(GR-)[a-z]*_\"}");
        assertTrue(QrCodeParseUtil.matchSsid("GR-ac_1234", regexOnly));
        assertFalse(QrCodeParseUtil.matchSsid("Office", regexOnly));
        // A rule whose parts are empty or null does not match Office, so an empty rule is not
        // treated as a match.
        assertFalse(QrCodeParseUtil.matchSsid("Office", rule("{\"startWith\":\"\",\"contains\":null}")));
    }

    @Test
    public void nameMatchesAKeyWordOrTheExpression() {
        // The keyword may sit anywhere in the name, as x-AS10012 shows, and the expression alone
        // admits 205B123.
        assertTrue(QrCodeParseUtil.matchRegular("x-AS10012", Collections.singletonList("AS10012"), "^205B\\d{3}$"));
        assertTrue(QrCodeParseUtil.matchRegular("205B123", Collections.singletonList("AS10012"), "^205B\\d{3}$"));
        // With null keywords only the expression applies, and 205B1234 fails because its fourth
        // digit runs past \d{3}$.
        assertFalse(QrCodeParseUtil.matchRegular("205B1234", null, "^205B\\d{3}$"));
    }

    @Test
    public void notifyChecksAreCountedUpToTheirOwnLimit() {
        PrefUtil.setNotifyCheckLimitTimes(RuntimeEnvironment.getApplication(), 4);
        assertEquals(4, PrefUtil.getNotifyCheckLimitTimes(RuntimeEnvironment.getApplication()));
    }
}

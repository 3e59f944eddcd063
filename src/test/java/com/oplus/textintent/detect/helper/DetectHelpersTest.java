/*
 * Two Robolectric tests of text-intent helpers. The first runs OIntentApi's detect on a sentence
 * holding two web addresses, asking only for WEB_URL, and checks the matched texts in order. The
 * second checks that StatementHelper's privacy check follows the boolean written to the
 * scene_settings preferences, and that guidePrivacy starts an activity with the statement action.
 */
package com.oplus.textintent.detect.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.oplus.ointent.api.config.IntentType;
import com.oplus.ointent.api.config.OIntent;
import com.oplus.ointent.detect.OIntentApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DetectHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void webUrlDetectorInTheChainReturnsEachUrl() {
        List<OIntent> found = OIntentApi.INSTANCE.detect(app, new IntentType[]{IntentType.WEB_URL}, "test",
                "see https://shop.example.com/item?id=1 and www.test.cn/a");
        // The second match has no scheme, so a bare www host must be detected too; comparing a
        // list also pins the order of the results.
        assertEquals(List.of("https://shop.example.com/item?id=1", "www.test.cn/a"),
                found.stream().map(o -> o.text).collect(Collectors.toList()));
    }

    @Test
    public void statementFlagIsReadThroughTheScenesProviderAndGuideOpensStatement() {
        // Robolectric gives each test fresh app state, so nothing has been written yet and the
        // check starts false.
        assertFalse(StatementHelper.checkPrivacyIsAgree());
        // commit() writes at once, rather than later as apply() may, so the check just below
        // already sees the flag.
        app.getSharedPreferences("scene_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("scene_service_statement_state", true).commit();
        assertTrue(StatementHelper.checkPrivacyIsAgree());
        StatementHelper.guidePrivacy(app);
        // Robolectric records started activities instead of launching them; the next one recorded
        // is the intent sent by guidePrivacy.
        assertEquals("oplus.intent.action.SCENE_SERVICE_STATEMENT", shadowOf(app).getNextStartedActivity().getAction());
    }
}

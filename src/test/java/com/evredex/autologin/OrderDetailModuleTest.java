/*
 * Checks the three Weex-facing methods of OrderDetailModule against a plain Robolectric activity.
 * goStartGameUI must start the order screen with its extras, and isEmulator and isNotication must
 * answer their callback with a JSON text. Each test collects the callback values in answers, in
 * call order.
 */
package com.evredex.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailModuleTest {
    private Activity page;
    private OrderDetailModule module;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new OrderDetailModule();
        // The module starts activities through this instance's page. With the instance set to
        // null, goStartGameUI starts nothing, as the end of the next test checks.
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    @Test
    public void goStartGameUIOpensTheOrderScreenWithItsExtras() {
        module.goStartGameUI("TOKEN", "1001", "DEVICE", "1");

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(StartGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TOKEN", intent.getStringExtra("token"));
        assertEquals("1001", intent.getStringExtra("orderId"));
        assertEquals("DEVICE", intent.getStringExtra("deviceId"));
        assertEquals("1", intent.getStringExtra("from"));

        module.mWXSDKInstance = null;
        module.goStartGameUI("TOKEN", "1001", "DEVICE", "1");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void isEmulatorAnswersByTheDevice() {
        module.isEmulator(answers::add);
        // With the hardware set to ranchu, the next call answers the second type. The default
        // Robolectric build answers the first.
        ShadowBuild.setHardware("ranchu");
        module.isEmulator(answers::add);
        // A null callback is accepted and adds nothing, so the list keeps only two entries.
        module.isEmulator(null);

        assertEquals("[{\"type\":\"真机\"}, {\"type\":\"模拟器\"}]", answers.toString());
    }

    @Test
    public void isNoticationAnswersTheSystemSetting() {
        module.isNotication(answers::add);
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow starts with notifications enabled, so the first answer is true and the second
        // is false.
        shadowOf(manager).setNotificationsEnabled(false);
        module.isNotication(answers::add);
        module.isNotication(null);

        assertEquals("[{\"isPush\":true}, {\"isPush\":false}]", answers.toString());
    }
}

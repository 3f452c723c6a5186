/*
 * Runs OrderDetailModule as a Weex host would, inside Robolectric, against the server given by
 * autologin.baseUrl. It prints the isEmulator and isNotication answers, then opens the order
 * screen from the intent that goStartGameUI started. It waits for the order, the banner or a
 * toast, and prints the visible texts. token, orderId, deviceId and from come from system
 * properties and are null when not given.
 */
package com.evredex.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the Weex host's part for OrderDetailModule, with Robolectric as the Android host.
 * <pre>
 * mvn -q test -Dtest=WeexHostExample -Dautologin.baseUrl=http://127.0.0.1:8765/ \
 *     -Dtoken=TOKEN -DorderId=1001 -DdeviceId=DEVICE -Dfrom=1
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class WeexHostExample {

    @Test
    public void run() throws InterruptedException {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        OrderDetailModule module = new OrderDetailModule();
        // The module takes its page from this instance, as in OrderDetailModuleTest.
        module.mWXSDKInstance = new WXSDKInstance(page);
        module.isEmulator(data -> System.out.println("isEmulator: " + data));
        module.isNotication(data -> System.out.println("isNotication: " + data));
        module.goStartGameUI(System.getProperty("token"), System.getProperty("orderId"),
                System.getProperty("deviceId"), System.getProperty("from"));

        Intent intent = shadowOf(page).getNextStartedActivity();
        // Building the screen from the captured intent gives it exactly the extras that
        // goStartGameUI put.
        StartGameActivity screen = Robolectric.buildActivity(StartGameActivity.class, intent).setup().get();
        TextView gameTitle = screen.findViewById(R.id.tv_game_title);
        View banner = screen.findViewById(R.id.ll_banner);
        // the order and the banner arrive on OkHttp's threads and are posted to the main looper
        for (int i = 0; i < 100 && (gameTitle.length() == 0 || banner.getVisibility() != View.VISIBLE)
                && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Order screen:");
        print(screen.getWindow().getDecorView());
        System.out.println("banner shown: " + (banner.getVisibility() == View.VISIBLE));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // A hidden view and its whole subtree are skipped, so a GONE banner prints none of its
        // text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text are printed, while containers are walked recursively in child
        // order.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

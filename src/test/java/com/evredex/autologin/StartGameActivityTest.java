/*
 * Drives StartGameActivity end to end against MockApi. Each test registers JSON answers by path,
 * opens the screen with the extras OrderDetailModule would pass, and pumps the main looper until
 * the answer shows up as text or a toast. The cases cover order display, ended and expired orders,
 * the banner, leaving early, launching the game with a decrypted account, the errors that stop it,
 * service-row copy and use, and the signed form bodies.
 */
package com.evredex.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {
    private static final String ORDER = "/v1/purchase/get_order_detail";
    private static final String BANNER = "/v1/visitor/get_banner";
    private static final String START = "/v1/purchase/get_start_game_token";
    /**
     * A status 1 order that ends far in the future, so it counts as running and can start the
     * game.
     */
    private static final String RUNNING = order(1, "2099-12-31 23:59:59", "请勿修改密码");

    @Before
    public void setUp() {
        // MockApi is static and shared by all tests, so its answers and bodies must be cleared, or
        // one test would see another's.
        MockApi.reset();
    }

    @Test
    public void showsTheOrderWithItsServices() {
        // from 1 and from 2 select different titles and start-button states; compare the next
        // test.
        StartGameActivity activity = open("1", RUNNING);

        assertEquals("租用成功", text(activity, R.id.tv_title));
        assertEquals("星海远征", text(activity, R.id.tv_game_title));
        assertEquals("安卓一区", text(activity, R.id.tv_game_zone));
        assertEquals("3小时", text(activity, R.id.tv_rent_time));
        assertEquals("12.5", text(activity, R.id.tv_game_price));
        // The begin time 2026-12-16 10:00:00 is split into 10:00 and its date, and the running
        // order's end, 2099-12-31 23:59:59, gives 23:59.
        assertEquals("10:00 12月16日 23:59 12月31日", text(activity, R.id.tv_start_time) + " "
                + text(activity, R.id.tv_start_date) + " " + text(activity, R.id.tv_end_time) + " " + text(activity, R.id.tv_end_date));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_prompt).getVisibility());
        assertEquals("请勿修改密码", text(activity, R.id.tv_tips));
        assertEquals("启动游戏", text(activity, R.id.tv_start_game));
        assertTrue(activity.findViewById(R.id.tv_start_game).isEnabled());
        // The two rows are the two entries of gameServiceOrderList in order().
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_service)).getAdapter().getCount());
        // An image load shows up as a recorded request. The server has no answer for /icon.png and
        // returns 404, but the record still proves that the load started.
        MockApi.idleUntil(() -> MockApi.bodies.containsKey("/icon.png"));
        assertTrue("the game icon is loaded", MockApi.bodies.containsKey("/icon.png"));
        assertTrue("ImmersionBar fits the title bar", activity.findViewById(R.id.rl_title).getPaddingTop() > 0);
    }

    @Test
    public void anEndedOrderFromTheOrderListHasNoTipsAndCantStart() {
        // Status 2 with empty tips: the start button shows the ended text and is disabled, and
        // both the prompt and the tips are gone.
        StartGameActivity activity = open("2", order(2, "2026-01-05 21:00:00", ""));

        assertEquals("订单详情", text(activity, R.id.tv_title));
        assertEquals("订单已结束", text(activity, R.id.tv_start_game));
        assertFalse(activity.findViewById(R.id.tv_start_game).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_prompt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tips).getVisibility());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theServersMsgAndAFailedRequestAreToasted() {
        // A non-zero code makes the screen toast the server's msg.
        open("1", "{\"code\":\"1002\",\"msg\":\"订单不存在\"}");
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

        // Dropping the connection at once makes the order request fail, and the toast then ends
        // with the order suffix.
        MockApi.answers.put(ORDER, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        // Passing null keeps this failing answer instead of registering an order.
        open("1", null);
        assertEquals("网络请求失败，请稍后再试order", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBannerShowsItsImageAndOpensItsLink() {
        // The image URL points at the mock server, so its load is recorded in bodies.
        MockApi.answer(BANNER, "{\"code\":\"0\",\"data\":{\"image\":\"" + MockApi.server.url("/banner.png")
                + "\",\"linkDetail\":\"http://127.0.0.1/ad\"}}");
        StartGameActivity activity = open("1", RUNNING);
        MockApi.idleUntil(() -> MockApi.bodies.containsKey("/banner.png"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_banner).getVisibility());
        assertTrue("the banner image is loaded", MockApi.bodies.containsKey("/banner.png"));
        activity.findViewById(R.id.iv_banner).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", intent.getStringExtra("url"));
    }

    @Test
    public void aBannerWithoutDataHidesAndOneWithoutLinkDoesNothing() {
        // The one-second delay holds the answer back until the test has made the banner visible,
        // so a later GONE can only come from the null data.
        MockApi.answers.put(BANNER, new MockResponse().setBody("{\"code\":\"0\",\"data\":null}")
                .setBodyDelay(1, TimeUnit.SECONDS));
        View hidden = start("1", RUNNING).get().findViewById(R.id.ll_banner);
        hidden.setVisibility(View.VISIBLE); // before the looper runs the banner's answer
        MockApi.idleUntil(() -> hidden.getVisibility() == View.GONE);
        assertEquals(View.GONE, hidden.getVisibility());

        // An empty data object still shows the banner, but with no link a click starts nothing.
        MockApi.answer(BANNER, "{\"code\":\"0\",\"data\":{}}");
        StartGameActivity activity = open("1", RUNNING);
        MockApi.idleUntil(() -> activity.findViewById(R.id.ll_banner).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_banner).getVisibility());
        activity.findViewById(R.id.iv_banner).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheAnswersArriveStartsNoImageLoad() {
        // Both answers are delayed half a second, so the back click and destroy happen before they
        // arrive.
        MockApi.answers.put(ORDER, new MockResponse().setBody(RUNNING).setBodyDelay(500, TimeUnit.MILLISECONDS));
        MockApi.answers.put(BANNER, new MockResponse().setBodyDelay(500, TimeUnit.MILLISECONDS)
                .setBody("{\"code\":\"0\",\"data\":{\"image\":\"" + MockApi.server.url("/banner.png") + "\"}}"));
        ActivityController<StartGameActivity> screen = start("1", null);
        StartGameActivity activity = screen.get();
        activity.findViewById(R.id.back).performClick();
        screen.destroy();
        MockApi.idleUntil(() -> text(activity, R.id.tv_game_title).length() > 0
                && activity.findViewById(R.id.ll_banner).getVisibility() == View.VISIBLE);

        assertEquals("the order arrived", "星海远征", text(activity, R.id.tv_game_title));
        assertEquals("the banner arrived", View.VISIBLE, activity.findViewById(R.id.ll_banner).getVisibility());
        // The late answers still fill the texts and the banner, but no image request reaches the
        // server once the screen is destroyed.
        assertFalse(MockApi.bodies.containsKey("/icon.png") || MockApi.bodies.containsKey("/banner.png"));
    }

    @Test
    public void startGameLaunchesTheGameWithTheAccountAsStringExtras() throws Exception {
        // Registers a launcher activity for the package, so the shadow package manager can resolve
        // a launch for it.
        install("com.example.game");
        // zone is a JSON number, yet the game receives it as the string 1. bundleid picks the
        // package and is not passed on as an extra.
        MockApi.answer(START, account("{\"bundleid\":\"com.example.game\",\"account\":\"p1001\",\"zone\":1}"));
        StartGameActivity activity = open("1", RUNNING);
        activity.findViewById(R.id.tv_start_game).performClick();
        // peek leaves the intent in place for the get below.
        MockApi.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.game", game.getComponent().getPackageName());
        assertEquals("p1001", game.getStringExtra("account"));
        assertEquals("1", game.getStringExtra("zone"));
        assertFalse(game.hasExtra("bundleid"));
        assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Each request's form fields, with sign removed, must be exactly these names in sorted
        // order, and sign must equal their MD5 as assertSigned rebuilds it.
        assertSigned(ORDER, "deviceId", "purchaseOrderId", "timestamp", "token");
        assertSigned(BANNER, "deviceId", "secondPosition", "timestamp", "token");
        assertSigned(START, "deviceId", "purchaseOrderId", "timestamp", "token");
    }

    @Test
    public void startGameToastsWhatStopsIt() throws Exception {
        StartGameActivity activity = open("1", RUNNING);
        // Each row pairs a start-game answer body with the toast it must produce. The rows are: an
        // empty cipher, a cipher that is not a JSON object, a JSON object without bundleid, a
        // bundleid that is not installed, a server error code with its msg, and a dropped
        // connection.
        String[][] cases = {
                {"{\"code\":\"0\",\"data\":{\"accountCipher\":\"\"}}", "未找到账号信息，请联系客服"},
                {account("no json"), "未找到账号信息，请联系客服"},
                {account("{\"account\":\"p1001\"}"), "未找到账号信息，请联系客服"},
                {account("{\"bundleid\":\"com.example.missing\"}"), "游戏不存在,请先安装"},
                {"{\"code\":\"2001\",\"msg\":\"账号已下架\"}", "账号已下架"},
                {null, "网络请求失败，请稍后再试"},
        };
        for (String[] c : cases) {
            // null marks the network-failure case, which has no body to serve.
            if (c[0] == null) {
                MockApi.answers.put(START, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            } else {
                MockApi.answer(START, c[0]);
            }
            assertEquals(c[1], toastOfStart(activity));
        }
        // None of the failures may have started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With this build fingerprint, the click is refused before any request. Clearing bodies
        // first proves that START was not sent.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A.240806.005/12228598:user/release-keys");
        MockApi.bodies.clear();
        assertEquals("不支持模拟器上号", toastOfStart(activity));
        assertFalse(MockApi.bodies.containsKey(START));
    }

    @Test
    public void anExpiredOrderShowsThePopupWhoseConfirmEndsIt() {
        // The order has status 1, but its end time has already passed, so the click shows a popup
        // instead of requesting a token.
        StartGameActivity activity = open("1", order(1, "2020-01-01 00:00:00", ""));
        activity.findViewById(R.id.tv_start_game).performClick();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Confirming closes the popup and switches the button to the ended, disabled state.
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertFalse(popup.isShowing());
        assertEquals("订单已结束", text(activity, R.id.tv_start_game));
        assertFalse(activity.findViewById(R.id.tv_start_game).isEnabled());
        assertFalse(MockApi.bodies.containsKey(START));
    }

    @Test
    public void serviceRowsShowCopyAndUseTheirService() {
        StartGameActivity activity = open("1", RUNNING);
        ListView list = activity.findViewById(R.id.lv_service);
        ListAdapter adapter = list.getAdapter();
        View withCode = adapter.getView(0, null, list);
        View withoutCode = adapter.getView(1, null, list);

        assertEquals("加速器会员", text(withCode, R.id.tv_service_title));
        assertEquals("兑换码 ACC-1   |", text(withCode, R.id.tv_service_code));
        assertEquals("2.5", text(withCode, R.id.tv_service_price));
        // The row without a cdkey shows an empty code text.
        assertEquals("", text(withoutCode, R.id.tv_service_code));

        withCode.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied code is trimmed, so the order's "ACC-1 " comes out as ACC-1.
        assertEquals("ACC-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // copy is static and trims both ends: " ACC-2 " becomes ACC-2.
        StartGameActivity.copy(" ACC-2 ", activity);
        assertEquals("ACC-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying from a row without a code leaves the clipboard as it was.
        withoutCode.findViewById(R.id.tv_copy).performClick();
        assertEquals("a row without a code copies nothing", "ACC-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A row without useUrlMobile opens nothing, while one with it opens WebAdActivity on that
        // URL.
        withoutCode.findViewById(R.id.tv_use).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        withCode.findViewById(R.id.tv_use).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/use", intent.getStringExtra("url"));
    }

    @Test
    public void isTimeOneBiggerOnlyWhenStrictlyLaterAndIsJsonObjectByItsBraces() {
        // Times are given as yyyy-MM-dd HH:mm:ss. One second later counts as bigger, an equal time
        // does not, and an earlier day does not.
        assertTrue(StartGameActivity.isTimeOneBigger("2026-12-16 10:00:01", "2026-12-16 10:00:00"));
        assertFalse(StartGameActivity.isTimeOneBigger("2026-12-16 10:00:00", "2026-12-16 10:00:00"));
        assertFalse(StartGameActivity.isTimeOneBigger("2026-12-15 23:00:00", "2026-12-16 10:00:00"));

        StartGameActivity activity = new StartGameActivity();
        // Surrounding spaces are ignored, and only text wrapped in braces passes. An array, an
        // empty string and null are all false.
        assertTrue(activity.isJsonObject("  {\"a\":1}  "));
        assertFalse(activity.isJsonObject("[{\"a\":1}]"));
        assertFalse(activity.isJsonObject(""));
        assertFalse(activity.isJsonObject(null));
    }

    /**
     * Builds an order answer whose icon URL points at the mock server. The first service has a
     * cdkey with a trailing space and a use URL, and the second has neither, which the row tests
     * rely on.
     */
    private static String order(int status, String endTime, String tips) {
        return "{\"code\":\"0\",\"data\":{\"title\":\"星海远征\",\"serverName\":\"安卓一区\",\"gameIconUrl\":\""
                + MockApi.server.url("/icon.png") + "\",\"specMinute\":\"3小时\",\"totalPrice\":12.5,"
                + "\"beginTime\":\"2026-12-16 10:00:00\",\"endTime\":\"" + endTime + "\",\"status\":" + status
                + ",\"tips\":\"" + tips + "\",\"gameServiceCnt\":2,\"gameServiceOrderList\":["
                + "{\"serviceName\":\"加速器会员\",\"cdkey\":\"ACC-1 \",\"servicePrice\":2.5,\"useUrlMobile\":\"http://127.0.0.1/use\"},"
                + "{\"serviceName\":\"账号安全险\",\"servicePrice\":1.5}]}}";
    }

    /** Opens the order screen as OrderDetailModule does. */
    private static ActivityController<StartGameActivity> start(String from, String orderJson) {
        // A null orderJson keeps whatever answer the test has set up itself, such as a delayed or
        // dropped one.
        if (orderJson != null) {
            MockApi.answer(ORDER, orderJson);
        }
        // Resetting here means a toast seen while waiting in open belongs to this screen.
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartGameActivity.class)
                .putExtra("token", "TOKEN").putExtra("orderId", "1001").putExtra("deviceId", "DEVICE").putExtra("from", from);
        // setup drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(StartGameActivity.class, intent).setup();
    }

    /** Opens the order screen and waits for the order's answer. */
    private static StartGameActivity open(String from, String orderJson) {
        StartGameActivity activity = start(from, orderJson).get();
        // The wait ends as soon as the game title has text or any toast appears, so both success
        // and error answers stop it.
        MockApi.idleUntil(() -> ((TextView) activity.findViewById(R.id.tv_game_title)).length() > 0
                || ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static String toastOfStart(Activity activity) {
        // Resetting first means the wait below sees only the toast caused by this click.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_start_game).performClick();
        MockApi.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The answer of get_start_game_token: the account encrypted as the JniUtils stand-in reads it. */
    private static String account(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(JniUtils.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        String cipherText = Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        // The ciphertext is Base64 without line breaks and is placed in data.accountCipher, the
        // field that OpenGameBean reads.
        return "{\"code\":\"0\",\"data\":{\"accountCipher\":\"" + cipherText + "\"}}";
    }

    private static void install(String packageName) {
        ComponentName game = new ComponentName(packageName, packageName + ".MainActivity");
        // The MAIN and LAUNCHER filter makes this activity the package's launch entry in the
        // shadow package manager.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    /** The request sent these fields and a sign: the MD5 of the others as key=value, sorted by name. */
    private static void assertSigned(String path, String... fields) throws Exception {
        TreeMap<String, String> sent = new TreeMap<>();
        // Splits the recorded form body into fields and URL-decodes each value. The limit of 2
        // keeps any = inside a value.
        for (String pair : MockApi.bodies.get(path).split("&")) {
            String[] field = pair.split("=", 2);
            sent.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
        }
        String sign = sent.remove("sign");
        // TreeMap orders the keys, so callers must list the fields alphabetically.
        assertEquals(Arrays.asList(fields), Arrays.asList(sent.keySet().toArray()));
        StringBuilder content = new StringBuilder();
        sent.forEach((key, value) -> content.append(content.length() > 0 ? "&" : "").append(key).append('=').append(value));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8));
        // %032x on a positive BigInteger pads to 32 hex digits, the same form that MD5Utils.sign
        // produces.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
    }
}

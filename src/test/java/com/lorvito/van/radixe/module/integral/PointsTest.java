/*
 * Robolectric tests of the points screens: the balance, the list of points changes, topping up by
 * Alipay or WeChat, and the storage permission that paying needs. Tests sign in a fresh phone
 * number each and then set the server user's balance, orders and transactions directly. The paid
 * case swaps Alipay's PayTask for PaidPayTask. That shadow marks the order paid and credits it on
 * the server, then answers with a success code. WeChat's answer is played through its SDK's
 * message sender, which starts the app's WXPayEntryActivity as the real app would.
 */
package com.lorvito.van.radixe.module.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.other.MainScreenTest;
import com.lorvito.van.radixe.server.HotpotApi;
import com.lorvito.van.radixe.server.User;
import com.lorvito.van.radixe.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PointsTest extends AppTestCase {

    /** Test only: Alipay answers paid, and the server credits the order, as its notification would. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) throws Exception {
            // Only the out_trade_no value is needed. The order info is URL-encoded, so it is
            // decoded first, and the regex captures the word characters between the quotes.
            Matcher m = Pattern.compile("\"out_trade_no\":\"(\\w+)\"").matcher(URLDecoder.decode(orderInfo, "UTF-8"));
            assertTrue(m.find());
            // Holds the server's lock while it walks and changes the users and their orders.
            synchronized (server) {
                for (User user : server.users.values()) {
                    for (HotpotApi.Order order : user.orders) {
                        // Only an unpaid order is credited, so paying the same order twice adds
                        // points once.
                        if (order.order_id.equals(m.group(1)) && !order.paid) {
                            order.paid = true;
                            HotpotApi.change(user, order.price.hotpot, "充值" + order.price.name);
                        }
                    }
                }
            }
            Map<String, String> result = new HashMap<>();
            // Without this shadow the real PayTask runs, and the app answers 支付取消, as the unpaid
            // test shows.
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
            return result;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceShownAndRefreshedOnReturn() {
        User user = signIn("13900000801");
        // A balance with a fraction checks that it is shown as 12.5, not rounded.
        user.money = 12.5f;
        MainActivity main = MainScreenTest.otherTab(user);
        main.findViewById(R.id.integral).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built through a controller so the test can pause and resume the screen later.
        ActivityController<IntegralInfActivity> controller = Robolectric.buildActivity(IntegralInfActivity.class, intent).setup();
        IntegralInfActivity points = controller.get();
        idleUntil(() -> text(points, R.id.integral_text).equals("12.5"));

        points.findViewById(R.id.charge_button).performClick();
        next(points, PayActivity.class);
        // The server balance changes while the pay screen is in front; pausing and resuming the
        // points screen must fetch it again.
        user.money = 72.5f;
        controller.pause().resume();
        idleUntil(() -> text(points, R.id.integral_text).equals("72.5"));

        points.findViewById(R.id.change_credit_view).performClick();
        next(points, InfListActivity.class);
    }

    @Test
    public void changesListedOrEmptyNotice() throws Exception {
        User user = signIn("13900000802");
        // A new user has no changes, so the empty notice must show and the refresh spinner must
        // stop.
        InfListActivity list = Robolectric.buildActivity(InfListActivity.class).setup().get();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
        View empty = list.findViewById(R.id.empty_notice_view);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());

        // Each change is listed with its description and a signed amount, +60.0 or -2.5. A set is
        // used because the order of the rows is not checked.
        HotpotApi.change(user, 60, "充值60火锅劵");
        HotpotApi.change(user, -2.5f, "下载文件 高数笔记.pdf");
        pull(swipe);
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        idleUntil(() -> recycler.getChildCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View row = recycler.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.describe_text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.integral_text)).getText());
            assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
        assertEquals(Set.of("下载文件 高数笔记.pdf -2.5", "充值60火锅劵 +60.0"), rows);
    }

    private static PayActivity openPay(boolean storageGranted) {
        // as the main screen sets them from the display
        MainActivity.density = 3;
        MainActivity.widthPixels = 1080;
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The button text shows that the prices have loaded and one of ¥1.00 is already chosen;
        // the paid test credits 10 points from it with no price tapped.
        idleUntil(() -> text(pay, R.id.pay_button_text).equals("确认支付 ¥ 1.00"));
        return pay;
    }

    @Test
    public void alipayTopUpMakesTheOrderAndIsAnsweredUnpaid() {
        User user = signIn("13900000803");
        PayActivity pay = openPay(true);
        // a tap before the prices have arrived pays for nothing
        Robolectric.buildActivity(PayActivity.class).create().get().findViewById(R.id.pay_button).performClick();
        RecyclerView prices = pay.findViewById(R.id.pay_inf_recyclerview);
        // Six prices arrive; the third, at index 2, costs ¥30.00 and carries price id 3.
        idleUntil(() -> prices.getChildCount() == 6);
        prices.getChildAt(2).performClick();
        assertEquals("确认支付 ¥ 30.00", text(pay, R.id.pay_button_text));
        // WeChat is chosen unless Alipay is tapped, as the WeChat test pays without choosing.
        pay.findViewById(R.id.alipay_view).performClick();
        pay.findViewById(R.id.pay_button).performClick();

        idleUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one order exists, for price id 3, so the tap on the screen that was only created
        // added none.
        assertEquals(1, user.orders.size());
        assertEquals(3, user.orders.get(0).price.price_id);
        assertFalse(pay.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidAlipayTopUpIsCreditedAndOpensSuccess() {
        User user = signIn("13900000804");
        PayActivity pay = openPay(true);
        pay.findViewById(R.id.alipay_view).performClick();
        pay.findViewById(R.id.pay_button).performClick();

        PaySuccessActivity success = next(pay, PaySuccessActivity.class);
        assertTrue(pay.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The user starts with no points, and the default price credits 10, logged under the
        // price's name with 充值 before it.
        assertEquals(10, user.money, 0);
        assertEquals("充值10火锅劵", user.transactions.get(0).msg);
        success.findViewById(R.id.finish_button).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void wechatTopUpFindsNoWechatApp() {
        User user = signIn("13900000805");
        PayActivity pay = openPay(true);
        // WeChat is the default method, and the order is still made before the app finds no WeChat
        // installed.
        pay.findViewById(R.id.pay_button).performClick();
        idleUntil(() -> "你没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user.orders.size());
    }

    /** Plays WeChat: hands the app's result screen a pay response the way WeChat's SDK sends one. */
    private static WXPayEntryActivity wechatAnswers(int errCode) {
        // The response is written into a bundle the way the SDK does. send then starts the named
        // activity, which Robolectric only records, so the recorded intent is taken and run as a
        // real activity.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", args.token);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void wechatResultOpensSuccessAndClosesPaymentOrToastsCancel() {
        signIn("13900000807");
        PayActivity pay = openPay(true);
        // A cancel closes the result screen with a toast but leaves the pay screen open for
        // another try.
        WXPayEntryActivity result = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        assertFalse(pay.isFinishing());

        // Success opens PaySuccessActivity and closes both the pay screen and the result screen.
        result = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
        assertTrue(result.isFinishing());
    }

    @Test
    public void refusedStorageOffersThisAppsSettings() {
        User user = signIn("13900000806");
        PayActivity pay = openPay(false);
        // Without storage permission, tapping pay asks for it through the permission library's
        // BridgeActivity, which is started and then run here.
        pay.findViewById(R.id.pay_button).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent request = shadowOf(pay).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), request.getComponent().getClassName());
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        // Every permission that was asked is answered as denied.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要权限", dialog.getTitleView().getText().toString());
        // The dialog's positive button opens the system details page of this app's package. No
        // order is made, because paying stops at the permission.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(pay).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lorvito.van.radixe", settings.getDataString());
        assertTrue(user.orders.isEmpty());
    }
}

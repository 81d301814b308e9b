/*
 * Robolectric tests of signing in and binding a university account against the test server's
 * LoginApi. They cover SMS code login, password login, choosing a college and checking university
 * credentials, an expired token, and the user contract page. The start screen forwards to the
 * login screen when no one is signed in. After a login, the flow goes to binding or to the main
 * screen depending on whether the server user already has an account bound. Toasts are awaited
 * with idleUntil, because each answer comes back after the server's reply.
 */
package com.lorvito.van.radixe.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.Requests;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.model.user.AcademyAccountInf;
import com.lorvito.van.radixe.module.StartActivity;
import com.lorvito.van.radixe.module.common.WebViewActivity;
import com.lorvito.van.radixe.saves.preferences.Prefrences;
import com.lorvito.van.radixe.server.LoginApi;
import com.lorvito.van.radixe.server.User;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    private static ActivityController<LoginActivity> loginScreen() {
        // With no login saved, StartActivity starts LoginActivity, and the asserted intent is the
        // one that opens it here.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        // Waits, instead of asserting at once, because the toast appears only after the server
        // answers.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static User userOf(String phone) {
        // Finds the server user by phone. get throws if the login made no user with that number.
        return server.users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().get();
    }

    @Test
    public void smsCodeLoginThenBindingWhenNoneIsBound() {
        ActivityController<LoginActivity> controller = loginScreen();
        LoginActivity login = controller.get();
        // Ten digits fail the phone number check before any request is sent.
        type(login, R.id.userNameEdit, "1380013800");
        login.findViewById(R.id.loginButton).performClick();
        toast("手机号码不合法哦");

        type(login, R.id.userNameEdit, "13800138000");
        login.findViewById(R.id.loginButton).performClick();
        SMSLoginVerifyCodeActivity verify = next(login, SMSLoginVerifyCodeActivity.class);
        // The login screen is paused and stopped, as when the verify screen covers it.
        controller.pause().stop();
        String code = LoginApi.smsCodes.get("13800138000");
        // Picks a code sure to differ from the one the server stored, 1111 if the real one is
        // 0000.
        type(verify, R.id.verify_code, code.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.verify).performClick();
        toast("验证码错误");

        // asking again from the verify screen opens no second one
        verify.findViewById(R.id.send_verifycode_again).performClick();
        // Asking again replaces the stored code, so the wait ends once the new one exists.
        idleUntil(() -> !code.equals(LoginApi.smsCodes.get("13800138000")));
        type(verify, R.id.verify_code, LoginApi.smsCodes.get("13800138000"));
        verify.findViewById(R.id.verify).performClick();
        // This user has no university account bound, so a valid code leads to binding rather than
        // to the main screen. The token is saved to the preferences and the logged-in user is kept
        // in SharedData.
        next(verify, UploadAcademyAccountActivity.class);
        assertEquals(userOf("13800138000").token, Prefrences.getSharedPreferences(verify).getString("token", ""));
        assertEquals(userOf("13800138000").id, SharedData.userLogin.id);
    }

    @Test
    public void passwordLoginGoesOnToMainWhenBound() {
        User user = signIn("13700137000");
        // Status 2 with an account and university set counts as bound, so a correct password goes
        // straight to the main screen.
        user.password = "secret1";
        user.academyAccount = "2018011101";
        user.academyUniversity = 1;
        user.academyStatus = 2;
        LoginActivity login = loginScreen().get();
        login.findViewById(R.id.login_with_pw).performClick();
        LoginWithPwActivity pw = next(login, LoginWithPwActivity.class);
        type(pw, R.id.phone_number, "13700137000");
        type(pw, R.id.pw, "secret2");
        pw.findViewById(R.id.login).performClick();
        toast("手机号或者密码错误");

        type(pw, R.id.pw, "secret1");
        pw.findViewById(R.id.login).performClick();
        next(pw, MainActivity.class);
        assertEquals(user.token, SharedData.userLogin.token);
        // A password login records has_password in the preferences.
        assertTrue(Prefrences.getSharedPreferences(pw).getBoolean("has_password", false));
    }

    @Test
    public void bindingChecksTheUniversityRecords() {
        User user = signIn("13600136000");
        // A fresh account object means no college is chosen yet, which gives the first toast.
        SharedData.academyAccountInf = new AcademyAccountInf();
        UploadAcademyAccountActivity upload = Robolectric.buildActivity(UploadAcademyAccountActivity.class).setup().get();
        type(upload, R.id.academy_user, "20180402");
        type(upload, R.id.academy_pw, "wrong");
        upload.findViewById(R.id.academy_confirm).performClick();
        toast("没选择学校哦");

        upload.findViewById(R.id.choose_college).performClick();
        // The request is peeked, not taken, so next can still open the college screen from it. The
        // intent is kept to deliver the choice back.
        Intent asked = shadowOf(upload).peekNextStartedActivityForResult().intent;
        CollegeChooseActivity choose = next(upload, CollegeChooseActivity.class);
        RecyclerView list = choose.findViewById(R.id.college_list);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // The list is laid out by hand so that a view holder exists for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();   // 云南大学, id 0
        assertTrue(choose.isFinishing());
        // Hands the college screen's result back to the binding screen as Android would on return.
        shadowOf(upload).receiveResult(asked, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        upload.findViewById(R.id.academy_confirm).performClick();
        toast("绑定的教务处帐号无效，密码错误");
        // Wrong credentials leave the server user unbound, status 0.
        assertEquals(0, user.academyStatus);

        type(upload, R.id.academy_pw, "ynu2018");
        upload.findViewById(R.id.academy_confirm).performClick();
        idleUntil(() -> user.academyStatus == 2);     // 1 at the first poll, 2 at the next
        next(upload, MainActivity.class);
        assertEquals("刷新教务处数据成功", ShadowToast.getTextOfLatestToast());
        // every answer's callback has ended, none is left waiting in its looper
        idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().startsWith(Requests.class.getPackage().getName()))));
    }

    @Test
    public void expiredLoginLeadsBackToLogin() {
        User user = signIn("13500135000");
        // The server token no longer matches the one the app holds, so the next request is
        // rejected.
        user.token = "a later login";
        // An empty college list makes the screen fetch colleges, and that request meets the
        // expired token.
        SharedData.collegeInfList.clear();
        CollegeChooseActivity screen = Robolectric.buildActivity(CollegeChooseActivity.class).setup().get();
        toast("登陆失效");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Confirming the dialog opens login with CLEAR_TASK, so the screens behind it are dropped.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void userContractOpensAndItsLinkCopies() {
        LoginActivity login = loginScreen().get();
        login.findViewById(R.id.user_contract).performClick();
        WebViewActivity web = next(login, WebViewActivity.class);
        // The web page must load exactly the contract URL from the string resources.
        String url = login.getString(R.string.user_contract_url);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.share).performClick();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The share dialog's list is laid out by hand so that its first item, copy link, can be
        // tapped.
        list.getRecyclerView().measure(0, 0);
        list.getRecyclerView().layout(0, 0, 480, 800);
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the same URL on the clipboard, shows a toast, and closes the dialog.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());
        assertTrue(!list.isShowing());
    }
}

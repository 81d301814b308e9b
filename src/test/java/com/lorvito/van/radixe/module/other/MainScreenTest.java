/*
 * Checks what a saved login opens, and how logout, the nickname dialog and the password screen
 * change the server-side User, the SharedData statics and the preferences. mainScreen and otherTab
 * are public and static so that other tests, such as NotesTest, can reach the main screen the same
 * way. They bind the user to the first academy record, store the token and account id where the
 * app reads a login, and launch StartActivity, which moves on to MainActivity.
 */
package com.lorvito.van.radixe.module.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.StartActivity;
import com.lorvito.van.radixe.module.login.LoginActivity;
import com.lorvito.van.radixe.module.login.UploadAcademyAccountActivity;
import com.lorvito.van.radixe.module.setting.SetPwActivity;
import com.lorvito.van.radixe.saves.preferences.Prefrences;
import com.lorvito.van.radixe.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestCase {

    /** A saved login of a user whose university account is bound, started as the app starts. */
    public static MainActivity mainScreen(User user) {
        // The first seeded academy record supplies the bound account and university for every user
        // that starts this way.
        user.academy = server.data.academy_records.get(0);
        user.academyAccount = user.academy.account;
        user.academyUniversity = user.academy.university_id;
        user.academyStatus = 2;
        // apply writes to disk later, but SharedPreferences updates its in-memory values at once,
        // so StartActivity already reads the token.
        Prefrences.getSharedPreferencesEditor(RuntimeEnvironment.getApplication())
                .putString("token", user.token).putInt("login_account_id", user.id).apply();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return next(start, MainActivity.class);
    }

    /** The main screen, on the other tab. */
    public static MainActivity otherTab(User user) {
        MainActivity main = mainScreen(user);
        main.findViewById(R.id.tab_other).performClick();
        // The logout button exists only once the other tab's view is inflated.
        idleUntil(() -> main.findViewById(R.id.logout) != null);
        return main;
    }

    @Test
    public void savedLoginOpensMainWithTheUserAndTheOtherTab() {
        User user = signIn("13300133000");
        user.nick_name = "小林";
        // Clearing the nickname held by the app means the wait below can only pass once the
        // server's value arrives.
        SharedData.userInf.nick_name = null;
        MainActivity main = otherTab(user);
        // MainActivity keeps the display density and width in statics. A delta of 0 asks for exact
        // equality.
        assertEquals(main.getResources().getDisplayMetrics().density, MainActivity.density, 0);
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, MainActivity.widthPixels);
        idleUntil(() -> "小林".equals(SharedData.userInf.nick_name));
        assertEquals("林小夏", SharedData.userInf.real_name);
        assertTrue(main.findViewById(R.id.logout).isShown());
    }

    @Test
    public void logoutClearsTheLoginAndLeadsToLogin() {
        MainActivity main = otherTab(signIn("13300133001"));
        main.findViewById(R.id.logout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // An empty default is used, so a token that was removed and one set to empty both pass.
        assertEquals("", Prefrences.getSharedPreferences(main).getString("token", ""));
        assertEquals("", SharedData.userLogin.token);
        assertTrue(SharedData.userSemesterList.isEmpty());
        // the next user's binding screen shows nothing of this one's account
        UploadAcademyAccountActivity binding = Robolectric.buildActivity(UploadAcademyAccountActivity.class).setup().get();
        assertEquals("", ((TextView) binding.findViewById(R.id.academy_user)).getText().toString());
        assertNull(SharedData.userInf.real_name);
    }

    @Test
    public void profileSetsTheNicknameAndRebinds() {
        User user = signIn("13300133002");
        MainActivity main = otherTab(user);
        main.findViewById(R.id.user_inf).performClick();
        UserInfActivity profile = next(main, UserInfActivity.class);
        idleUntil(() -> "北京信息科技大学".contentEquals(((TextView) profile.findViewById(R.id.universityText)).getText()));
        assertEquals("2018011101", ((TextView) profile.findViewById(R.id.universityIdText)).getText().toString());

        profile.findViewById(R.id.user_name_text).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("林");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A one-character nickname is refused by the length rule before anything is sent, so the
        // server still has no nickname.
        assertEquals("昵称为2-15个字符哦", ShadowToast.getTextOfLatestToast());
        assertNull(user.nick_name);
        dialog.getInputEditText().setText("林同学");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog closes only after the accepted name is saved. The waits on the server,
        // SharedData and the label all depend on that.
        idleUntil(() -> !dialog.isShowing());
        assertEquals("林同学", user.nick_name);
        assertEquals("林同学", SharedData.userInf.nick_name);
        assertEquals("林同学", ((TextView) profile.findViewById(R.id.user_name_text)).getText().toString());

        profile.findViewById(R.id.universityIdText).performClick();
        // Tapping the university id leads to the binding screen again.
        assertEquals(UploadAcademyAccountActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordIsSetOnlyWhenBothAgreeAndFit() {
        User user = signIn("13300133003");
        MainActivity main = otherTab(user);
        main.findViewById(R.id.set_pw).performClick();
        SetPwActivity setPw = next(main, SetPwActivity.class);
        EditText first = setPw.findViewById(R.id.pw_first), second = setPw.findViewById(R.id.pw_second);
        // Both entries are six characters but differ, so only the mismatch check can fail.
        first.setText("abcdef");
        second.setText("abcdeg");
        setPw.findViewById(R.id.set_pw_confirm).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // The entries match but have five characters, so only the length rule can fail.
        first.setText("abcde");
        second.setText("abcde");
        setPw.findViewById(R.id.set_pw_confirm).performClick();
        assertEquals("密码格式不合法哦 (6-20位字符)", ShadowToast.getTextOfLatestToast());
        first.setText("abcdef");
        second.setText("abcdef");
        setPw.findViewById(R.id.set_pw_confirm).performClick();
        // The screen closes once the password is set. The password is then found on the server, in
        // SharedData and in preferences.
        idleUntil(setPw::isFinishing);
        assertEquals("abcdef", user.password);
        assertTrue(SharedData.userLogin.has_password);
        assertTrue(Prefrences.getSharedPreferences(setPw).getBoolean("has_password", false));
    }
}

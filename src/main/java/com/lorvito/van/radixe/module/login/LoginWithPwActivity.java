/*
 * Signs a user in with a phone number and password. initial wires the views, afterTextChanged
 * keeps the login button and the clear icon in step with the two fields, and onClick checks the
 * input before verifyLogin posts it. The reply callback shows an error toast for a non-2xx status
 * or a nonzero result code. Otherwise it stores the returned user in SharedData and in
 * preferences, starts a repeating GetAcademyAccountTask on the activity's timer, and shows the
 * wait dialog through the main-thread handler.
 */
package com.lorvito.van.radixe.module.login;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.baseclass.GetAcademyAccountTask;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.LoginCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.model.user.UserLogin;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.WaitDialog;
import com.lorvito.van.radixe.saves.preferences.Prefrences;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Timer;

public class LoginWithPwActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText phoneNumber;
    private EditText pw;
    private ImageView showPwIcon;
    private Button login;
    /**
     * True while the password is shown as plain text; starts hidden and is flipped by each click
     * on the show-password area.
     */
    private boolean isShowPw = false;
    private WaitDialog waitDialog;
    private RelativeLayout clearPhoneNum;
    /**
     * Created in onCreate, so it is bound to the main thread's Looper; the login callback posts
     * the wait dialog through it.
     */
    private Handler handler;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new Handler();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_pw);
        waitDialog=new WaitDialog(this);
        initial();
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initial(){
        setStatusBarWhite();
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        pw = (EditText) findViewById(R.id.pw);
        showPwIcon = (ImageView) findViewById(R.id.show_pw_icon);
        login = (Button) findViewById(R.id.login);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        clearPhoneNum = (RelativeLayout) findViewById(R.id.clearPhoneInpute);
        RelativeLayout showPwRL = (RelativeLayout) findViewById(R.id.show_pw);

        clearPhoneNum.setOnClickListener(this);
        showPwRL.setOnClickListener(this);
        back.setOnClickListener(this);
        login.setOnClickListener(this);
        phoneNumber.addTextChangedListener(this);
        pw.addTextChangedListener(this);
        // The clear icon stays hidden until the phone field has text; afterTextChanged toggles it
        // from then on.
        clearPhoneNum.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.show_pw:
                if (isShowPw == false) {
                    isShowPw = true;
                    pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwIcon.setImageResource(R.drawable.eye_blue);
                    // Puts the cursor back at the end of the text after the input type change.
                    pw.setSelection(pw.getText().length());
                } else if (isShowPw == true) {
                    isShowPw = false;
                    pw.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwIcon.setImageResource(R.drawable.eye);
                    pw.setSelection(pw.getText().length());
                }
                break;
            case R.id.clearPhoneInpute:
                // Setting empty text fires afterTextChanged, which greys out the login button and
                // hides the clear icon again.
                phoneNumber.setText("");
                break;
            case R.id.login:
                // The length is counted on the untrimmed text, so "13800000000" (11 characters)
                // passes, while the same number with a trailing space (12) is rejected.
                if (phoneNumber.getText().toString().length() != 11) {
                    IToast.showLong("手机号码不合法哦");
                } else if (pw.length() < 6) {
                    IToast.showLong("密码格式不合法哦 (6-20位字符)");
                } else {
                    verifyLogin();
                }
        }
    }
    private void verifyLogin(){
        // The old token is emptied first, so after a failed attempt SharedData holds no token.
        SharedData.userLogin.token = "";
        SharedData.phoneNumber = phoneNumber.getText().toString().trim();
        // The double-brace map reads both fields when verifyLogin runs, so it sends the untrimmed
        // phone text even though SharedData gets the trimmed one.
        OkHttpUtils.doPost("/v2/users", new ParameterMap() {
            {
                put("username", phoneNumber.getText().toString());
                put("password", pw.getText().toString());
            }
        }, new LoginCallBack() {
            @Override
            public void onRe(String jsonString, int HTTPStatusCode) throws IOException {
                // The body is parsed before the status check, so error replies can still supply
                // msg for the toast.
                final JsonRootBean<UserLogin> jrb1 = OkHttpUtils.gson.fromJson(jsonString, new TypeToken<JsonRootBean<UserLogin>>() {
                }.getType());
                if (HTTPStatusCode<200||HTTPStatusCode>=300) {
                    if (HTTPStatusCode==AUTH_FAIL){
                        // Looper.prepare gives the calling thread a message queue, which Toast
                        // needs when shown off the main thread, and Looper.loop then processes it.
                        Looper.prepare();
                        IToast.show("手机号或者密码错误");
                        Looper.loop();
                    }else {
                        Looper.prepare();
                        IToast.show(jrb1.msg);
                        Looper.loop();
                    }
                }else {
                    // A 2xx reply can still carry a nonzero code, which is treated as a failure
                    // and shows its msg.
                    if (jrb1.code == 0) {
                        SharedData.userLogin = jrb1.data;
                        SharedPreferences.Editor editor= Prefrences.getSharedPreferencesEditor(getApplicationContext());
                        editor.putString("phone_number", SharedData.phoneNumber);
                        editor.putString("token",SharedData.userLogin.token);
                        editor.putInt("login_account_id",SharedData.userLogin.id);
                        editor.putBoolean("has_password",SharedData.userLogin.has_password);
                        // apply updates the in-memory preferences at once and writes them to disk
                        // in the background.
                        editor.apply();
                        timer = new Timer();
                        getAcademyAccountTask = new GetAcademyAccountTask(waitDialog,LoginWithPwActivity.this,timer,false);
                        // The task runs at once and then every 5000 ms on the activity's timer,
                        // which is also handed to the task.
                        timer.schedule(getAcademyAccountTask,0,5000);
                        // waitDialog.show runs through the main-thread handler, so the dialog is
                        // shown on the UI thread whatever thread runs this callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.show();
                            }
                        });
                    } else {
                        Looper.prepare();
                        IToast.show(jrb1.msg);
                        Looper.loop();
                    }
                }
            }
        });
    }
    @Override
    public void finish() {
        super.finish();
        // Because it is in finish, the slide-out animation plays both for the back button and for
        // any other call that closes the activity.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after either field changes: phone "1" with an empty password greys out the button
        // but shows the clear icon, and both fields non-empty make it clickable.
        if (phoneNumber.getText().toString().length() > 0 &&
                pw.getText().toString().length() > 0) {
            login.setClickable(true);
            login.setBackgroundResource(R.drawable.login_button_click);
        } else {
            login.setClickable(false);
            login.setBackgroundResource(R.drawable.login_button_click_false);
        }
        if (phoneNumber.getText().toString().length() > 0) {
            clearPhoneNum.setVisibility(View.VISIBLE);
        } else
            clearPhoneNum.setVisibility(View.INVISIBLE);
    }
}

/*
 * Completes an SMS login for the country code and phone passed in the starting Intent. initial
 * shows the number and starts a 60-second TimeCount that hides the resend link until it ends.
 * onClick either requests a new code and restarts the countdown, or checks the network and code
 * length before verifyLogin posts the phone and code. The reply is handled as in the password
 * login: an error toast on failure, or on success SharedData and preferences are updated and a
 * repeating GetAcademyAccountTask starts with the wait dialog shown.
 */
package com.lorvito.van.radixe.module.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.smssdk.SMSSDK;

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

public class SMSLoginVerifyCodeActivity extends BaseActivity implements View.OnClickListener , TextWatcher {
    /**
     * Cancels the countdown so onTick and onFinish no longer touch this activity's views after it
     * is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        timeCount.cancel();
    }
    private TextView phoneDis;
    private TextView timeDis;
    private TextView sendVerifyCodeAgain;
    private RelativeLayout back;
    private EditText verifyCode;
    private Button verify;
    /**
     * Both fields are replaced in onCreate by the "countryCode" and "phone" Intent extras and then
     * used for display, resend and login.
     */
    private String countryCode = "";
    private String phone = "";
    private WaitDialog waitDialog;
    private Handler handler;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created in onCreate, so posts from the login callback run on the main thread.
        handler = new Handler();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smslogin_verify_code);
        Intent intent = getIntent();
        countryCode = intent.getStringExtra("countryCode");
        phone = intent.getStringExtra("phone");
        waitDialog = new WaitDialog(this);
        initial();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initial() {
        setStatusBarWhite();
        back = (RelativeLayout) findViewById(R.id.back);
        phoneDis = (TextView) findViewById(R.id.phone_number_dis);
        verifyCode = (EditText) findViewById(R.id.verify_code);
        timeDis = (TextView) findViewById(R.id.time_display);
        sendVerifyCodeAgain = (TextView) findViewById(R.id.send_verifycode_again);
        verify = (Button) findViewById(R.id.verify);
        back.setOnClickListener(this);
        sendVerifyCodeAgain.setOnClickListener(this);
        verifyCode.addTextChangedListener(this);
        verify.setOnClickListener(this);
        // With countryCode "1" and phone "5550100" this shows "+1 5550100".
        phoneDis.setText("+".concat(countryCode).concat(" ").concat(phone));
        // The resend link stays hidden until TimeCount.onFinish shows it.
        sendVerifyCodeAgain.setVisibility(View.GONE);
        // 60000 ms total with a tick every 1000 ms, so the visible count runs down from about 59s.
        timeCount = new TimeCount(60000, 1000);
        timeCount.start();

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send_verifycode_again:
                // Asks SMSSDK for a new code to the same number, then restarts the countdown,
                // which hides this link again.
                SMSSDK.getVerificationCode(countryCode, phone);
                timeCount.start();
                break;
            case R.id.verify:
                // The network check comes first, so while offline the code length is never
                // checked.
                if (isNetworkConnected()) {
                    // Only a code of exactly 4 characters is sent; 3 or 5 characters show a toast
                    // instead.
                    if (verifyCode.getText().toString().length() == 4) {
                        verifyLogin();
                    } else {
                        IToast.showLong("验证码是4位数字哦");
                    }
                } else {
                    IToast.showLong("网络跑丢了");
                }
                break;
        }
    }

    private void verifyLogin() {
        // The old token is cleared, and the phone and country are stored before the request, so
        // they stay set even if login fails.
        SharedData.userLogin.token = "";
        SharedData.phoneNumber = phone;
        SharedData.country = countryCode;
        // Sends the raw phone extra as username and the trimmed code as smscode, both read when
        // verifyLogin runs.
        OkHttpUtils.doPost("/v2/users", new ParameterMap() {
            {
                put("username", phone);
                put("smscode", verifyCode.getText().toString().trim());
            }
        }, new LoginCallBack() {
            @Override
            public void onRe(String jsonString, int HTTPStatusCode) throws IOException {
                // The body is parsed before the status check so a non-2xx reply can still provide
                // msg for the toast.
                final JsonRootBean<UserLogin> jrb1 = OkHttpUtils.gson.fromJson(jsonString, new TypeToken<JsonRootBean<UserLogin>>() {
                }.getType());
                if (HTTPStatusCode<200||HTTPStatusCode>=300){
                    if (HTTPStatusCode==AUTH_FAIL){
                        // Looper.prepare gives the calling thread a message queue, which Toast
                        // needs off the main thread, and Looper.loop processes it.
                        Looper.prepare();
                        IToast.show("验证码错误");
                        Looper.loop();
                    }
                    else {
                        Looper.prepare();
                        IToast.show(jrb1.msg);
                        Looper.loop();
                    }
                }else {
                    // A 2xx reply with a nonzero code counts as a failure and shows the server's
                    // msg.
                    if (jrb1.code == 0) {
                        SharedData.userLogin = jrb1.data;
                        SharedPreferences.Editor editor = Prefrences.getSharedPreferencesEditor(getApplicationContext());
                        editor.putString("phone_number", SharedData.phoneNumber);
                        editor.putString("token", SharedData.userLogin.token);
                        editor.putInt("login_account_id", SharedData.userLogin.id);
                        editor.putBoolean("has_password", SharedData.userLogin.has_password);
                        editor.apply();
                        timer = new Timer();
                        getAcademyAccountTask = new GetAcademyAccountTask(waitDialog, SMSLoginVerifyCodeActivity.this, timer, false);
                        // Polls every 3000 ms, starting at once, on the activity's timer, which
                        // the task also receives.
                        timer.schedule(getAcademyAccountTask, 0, 3000);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.show();
                            }
                        });
                    }else {
                        Looper.prepare();
                        IToast.show(jrb1.msg);
                        Looper.loop();
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only exactly 4 characters make the button clickable; this check counts the untrimmed
        // text, while the request trims it.
        if (verifyCode.getText().toString().length() == 4) {
            verify.setClickable(true);
            verify.setBackgroundResource(R.drawable.login_button_click);
        } else {
            verify.setClickable(false);
            verify.setBackgroundResource(R.drawable.login_button_click_false);
        }
    }
    /**
     * Created and started in initial, restarted by the resend link, and cancelled in onDestroy.
     */
    TimeCount timeCount;

    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture 总时长
         * @param countDownInterval 间隔时间
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);  //总时长 ,计时的时间间隔
        }

        @Override
        public void onTick(long l) {        //计时过程
            // Hiding the link on every tick keeps it hidden when the countdown is restarted.
            sendVerifyCodeAgain.setVisibility(View.GONE);
            timeDis.setVisibility(View.VISIBLE);
            // l is the remaining time in milliseconds and integer division drops the fraction, so
            // 58999 shows "58s".
            timeDis.setText(l / 1000 + "s 后可重新获取");  //防止计时过程中重复点击

        }

        @Override
        public void onFinish() {        //计时完毕时触发
            timeDis.setVisibility(View.GONE);
            // Once the 60 seconds end, the countdown text is replaced by the resend link.
            sendVerifyCodeAgain.setVisibility(View.VISIBLE);
        }
    }
}

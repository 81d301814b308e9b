/*
 * Phone-number login screen. It checks that the trimmed number has 11 characters, asks SMSSDK for
 * a verification code, and on success opens SMSLoginVerifyCodeActivity with the phone number and
 * country code. SMSSDK reports back through eventHandler, which posts all of its UI work to
 * handler. Creating the screen clears the stored exam scores and timetable and blanks the saved
 * token. The login button is disabled while the field is empty or a code request is pending. The
 * back key sends the user to the home screen instead of closing this screen.
 */
package com.lorvito.van.radixe.module.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.module.common.WebViewActivity;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.saves.sqlite.SqliteHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private Button loginButton;
    private EditText phoneNumber;
    private RelativeLayout clearInpute;

    /**
     * Created with the activity on the main thread, so runnables posted from eventHandler run
     * there.
     */
    private Handler handler = new Handler();

    /**
     * Sent with every code request and passed on to the verify screen.
     */
    private String countryCode = "86";

    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {

            // Every completed event re-enables the button below, but only a successful code send
            // also opens the verify screen.
            if (result == SMSSDK.RESULT_COMPLETE) {
                switch (event) {
                    case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE: //提交验证码成功
                        break;
                    case SMSSDK.EVENT_GET_VERIFICATION_CODE:  //验证码发送成功
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                IToast.showLong("验证码发送成功");
                                Intent intent = new Intent(LoginActivity.this, SMSLoginVerifyCodeActivity.class);
                                // The number is read when the runnable runs, not when the request
                                // was made.
                                intent.putExtra("phone", phoneNumber.getText().toString().trim());
                                intent.putExtra("countryCode", countryCode);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        });
                        break;
                    case SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES:  //返回支持发送验证码的国家列表

                        break;
                }
                // Runs for every completed event and is posted after any navigation above, so the
                // button is usable again when the user comes back.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.setClickable(true);
                        loginButton.setBackgroundResource(R.drawable.login_button_click);
                    }
                });
            } else {

                ((Throwable) data).printStackTrace();
                // On failure, data is cast to Throwable and its message is parsed as JSON with an
                // int status. A message that is not such JSON ends in the catch, so no toast is
                // shown and only the button reset below runs.
                try {
                    JSONObject jsonObject = new JSONObject(((Throwable) data).getMessage());
                    final int status = jsonObject.getInt("status");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status == 477 || status == 478)//CHECK的时候 477：手机号发送短信验证过于频繁 478:当前手机号发送短信的数量超过限额
                            {
                                IToast.showLong("当前手机号发送短信的数量超过限额");
                                Log.d("SMS", "当前手机号发送短信的数量超过限额" + ", CODE：" + status);
                            } else if (status == 472)//SEND
                            {
                                IToast.showLong("请求发送短信验证过于频繁");
                                Log.d("SMS", "客户端请求发送短信验证过于频繁" + ", CODE：" + status);
                            } else {
                                // Any other status is shown to the user together with its code.
                                IToast.showLong("验证码发送失败" + ", CODE：" + status);
                                Log.d("SMS", "验证码发送失败" + ", CODE：" + status);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reset runs whether or not the message parsed, so a failed request does not
                // leave the button disabled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.setClickable(true);
                        loginButton.setBackgroundResource(R.drawable.login_button_click);
                    }
                });
            }
        }
    };


    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode) {

        return super.startActivityIfNeeded(intent, requestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Each time this screen is created, the exam-score and timetable data kept by SqliteHandle
        // is cleared and the token in the myspl preferences is set to an empty string.
        SqliteHandle.clearExamScoreInfData(this);
        SqliteHandle.clearTimeTableData(this);
        SharedPreferences userSettings = getSharedPreferences("myspl", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but the in-memory value is empty at once for any
        // later reader of myspl.
        userSettings.edit().putString("token", "").apply();

        initialPlatte();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in front, so a code asked for by SMSLoginVerifyCodeActivity does
        // not open a second verify screen from here. Paired with onPause.
        SMSSDK.registerEventHandler(eventHandler);
        // Re-enabled on every return to this screen with a number typed, since a code request
        // leaves it disabled.
        if (phoneNumber.getText().toString().length() > 0) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.login_button_click);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initialPlatte() {
        setStatusBarWhite();
        loginButton = findViewById(R.id.loginButton);
        phoneNumber = findViewById(R.id.userNameEdit);
        clearInpute = findViewById(R.id.clearInpute);
        TextView loginWithPw = findViewById(R.id.login_with_pw);

        loginButton.setOnClickListener(this);
        clearInpute.setOnClickListener(this);
        loginWithPw.setOnClickListener(this);
        phoneNumber.addTextChangedListener(this);
        // Starts disabled; afterTextChanged enables it once the field has text.
        loginButton.setClickable(false);
        clearInpute.setVisibility(View.INVISIBLE);
        findViewById(R.id.user_contract).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton:
                // The checks run in order, network first and then length. If either fails, a toast
                // is shown and the button stays enabled.
                if (!isNetworkConnected()) {
                    IToast.showLong("网络跑丢了");
                    break;
                }
                // Only the length after trimming is checked: a 12-character entry ending in a
                // space trims to 11 and passes, while 10 characters are refused.
                if (phoneNumber.getText().toString().trim().length() != 11) {
                    IToast.showLong("手机号码不合法哦");
                    break;
                }
                // Asynchronous; the outcome arrives in eventHandler, which re-enables the button.
                SMSSDK.getVerificationCode(countryCode, phoneNumber.getText().toString().trim());
                // Stays disabled until eventHandler resets it, which blocks repeat requests while
                // one is pending.
                loginButton.setClickable(false);
                loginButton.setBackgroundResource(R.drawable.login_button_click_false);
                break;
            case R.id.clearInpute:
                // Clearing the field fires afterTextChanged, which disables the button and hides
                // this clear control.
                phoneNumber.setText("");
                break;
            case R.id.login_with_pw:
                Intent intent = new Intent(this, LoginWithPwActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.user_contract:
                Intent userContract = new Intent(this, WebViewActivity.class);
                userContract.putExtra("url", getString(R.string.user_contract_url));
                startActivity(userContract);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the home screen and consumes the event, so this activity is not
        // finished and stays in place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness matters here; the 11-character rule is checked when the button is
        // clicked.
        if (phoneNumber.getText().toString().length() > 0) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.login_button_click);
            clearInpute.setVisibility(View.VISIBLE);
        } else {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.login_button_click_false);
            clearInpute.setVisibility(View.INVISIBLE);
        }
    }
}

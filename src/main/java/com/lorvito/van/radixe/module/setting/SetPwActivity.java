/*
 * Lets the user set an account password by typing it twice, with an eye toggle on each field that
 * switches between hidden and visible text. Both fields share one TextWatcher, whose
 * afterTextChanged enables the confirm button only while both hold text. On confirm the two
 * entries must match and be 6 to 20 characters long. They are then sent with a PUT to /v2/users,
 * and a successful response records has_password in SharedData and in preferences before closing.
 * finish is overridden so that every close, whether from the back row or after saving, fades out.
 */
package com.lorvito.van.radixe.module.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.saves.preferences.Prefrences;

import java.io.IOException;

public class SetPwActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher{
    /**
     * Both bounds are inclusive, so "abcdef" (length 6) passes and a 21-character entry is
     * rejected.
     */
    private final int PW_MIN_LENGTH = 6;
    private final int PW_MAX_LENGTH = 20;

    RelativeLayout back,showPwF,showPwS;
    EditText pwFirst,pwSecond;
    Button setPwVerify;
    ImageView showPwFIcon,showPwSIcon;
    /**
     * Visibility state per field, starting hidden. It decides which input type and icon the next
     * tap applies.
     */
    boolean isShowPwF = false,isShowPwS = false;
    private Handler handler;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pw);
        handler = new Handler();
        initial();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initial(){
        setStatusBarWhite();
        back            = findViewById(R.id.back);
        pwFirst         = findViewById(R.id.pw_first);
        pwSecond        = findViewById(R.id.pw_second);
        showPwF         = findViewById(R.id.show_pw_first);
        showPwS         = findViewById(R.id.show_pw_second);
        setPwVerify     = findViewById(R.id.set_pw_confirm);
        showPwFIcon     = findViewById(R.id.show_pw_icon_first);
        showPwSIcon     = findViewById(R.id.show_pw_icon_second);

        showPwS.setOnClickListener(this);
        showPwF.setOnClickListener(this);
        setPwVerify.setOnClickListener(this);
        // setOnClickListener makes the button clickable; it stays off until both fields hold text.
        setPwVerify.setClickable(false);
        pwFirst.addTextChangedListener(this);
        pwSecond.addTextChangedListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Applying the fade here covers the back row and the post-save close alike, without repeating
     * the call at each site.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.back:
                finish();
                break;
            case R.id.show_pw_first:
                // Changing the input type can move the cursor, so each branch puts it back at the
                // end of the current text.
                if (!isShowPwF){
                    isShowPwF = true;
                    pwFirst.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwFIcon.setImageResource(R.drawable.eye_blue);
                    pwFirst.setSelection(pwFirst.getText().length());
                } else {
                    isShowPwF = false;
                    pwFirst.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwFIcon.setImageResource(R.drawable.eye);
                    pwFirst.setSelection(pwFirst.getText().length());
                }
                break;
            case R.id.show_pw_second:
                if (!isShowPwS){
                    isShowPwS = true;
                    pwSecond.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwSIcon.setImageResource(R.drawable.eye_blue);
                    pwSecond.setSelection(pwSecond.getText().length());
                } else {
                    isShowPwS = false;
                    pwSecond.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwSIcon.setImageResource(R.drawable.eye);
                    pwSecond.setSelection(pwSecond.getText().length());
                }
                break;
            case R.id.set_pw_confirm:
                final String pwF = pwFirst.getText().toString();
                String pwS = pwSecond.getText().toString();
                // Equality is checked first, and then only pwF's length, since equal strings share
                // a length. For example, "abc" typed twice passes the match but fails because 3 is
                // less than 6.
                if (!pwF.equals(pwS)){IToast.show("两次输入密码不一致");}
                else if(!(pwF.length() >= PW_MIN_LENGTH && pwF.length() <= PW_MAX_LENGTH)){IToast.show("密码格式不合法哦 (6-20位字符)");}
                else {
                    // pwF is final so this anonymous map and the callback can capture it. The
                    // screen closes only when onOK runs, with the login marked as having a
                    // password, and no other outcome is handled here.
                    OkHttpUtils.doPut("/v2/users", new ParameterMap() {{put("password", pwF);}}, new OkCallBack() {
                        @Override
                        public void onOK(String response) throws IOException {
                            // The in-memory flag updates the yes/no password row that
                            // UserInfActivity shows. The preference write is queued with apply, so
                            // the screen closes without waiting for it.
                            SharedData.userLogin.has_password = true;
                            Prefrences.getSharedPreferencesEditor(SetPwActivity.this).putBoolean("has_password", true).apply();
                            finish();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Left empty because the button state is only recalculated after each edit, in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both fields register this watcher, so it rereads both of them instead of using s. For
     * example, with first "a" and second "", the button turns unclickable and gets the disabled
     * background.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String first = pwFirst.getText().toString();
        String second = pwSecond.getText().toString();
        if(first.length() > 0 && second.length() > 0){
            setPwVerify.setClickable(true);
            setPwVerify.setBackgroundResource(R.drawable.login_button_click);
        }else {
            setPwVerify.setClickable(false);
            setPwVerify.setBackgroundResource(R.drawable.login_button_click_false);
        }
    }

}

/*
 * Lets the user pick a university, enter a student ID and password, and send them to the server
 * with a PUT. onCreate builds the views and pre-fills the account and university from SharedData,
 * fetching the university list first when it is empty. afterTextChanged and onActivityResult share
 * one rule for enabling confirm: both fields non-empty and collegeId not -1. After a successful
 * PUT, a Timer runs GetAcademyAccountTask while the wait dialog is shown. The static handler
 * carries work from network callbacks back to its own looper thread.
 */
package com.lorvito.van.radixe.module.login;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.baseclass.GetAcademyAccountTask;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.model.university.CollegeInf;
import com.lorvito.van.radixe.model.university.CollegeInfRoot;
import com.lorvito.van.radixe.module.common.WebViewActivity;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.WaitDialog;
import com.lorvito.van.radixe.saves.sqlite.SqliteHandle;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Timer;

public class UploadAcademyAccountActivity extends BaseActivity implements View.OnClickListener , TextWatcher {
    private RelativeLayout back;
    private LinearLayout chooseCollege;
    private EditText username, pw;
    private TextView collegeName;
    private ImageView showPwIcon;
    private Button confirm;
    private RelativeLayout showPw;
    /**
     * Tracks whether the password is shown as plain text; only the show_pw click flips it.
     */
    private boolean isShowPw = false;
    /**
     * -1 means no university chosen. It is set by the SharedData pre-fill or by onActivityResult,
     * and checked before confirm is enabled and before posting.
     */
    private int collegeId = -1;
    private WaitDialog waitDialog;
    /**
     * Static so the static loadCollegeInf can use it as well as instance callbacks; it binds to
     * the looper of the thread that loads the class.
     */
    private static Handler handler = new Handler();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_academy_account);
        waitDialog = new WaitDialog(this);
        initial();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initial() {
        setStatusBarWhite();

        back = findViewById(R.id.back);
        chooseCollege = findViewById(R.id.choose_college);
        collegeName = findViewById(R.id.academy_name);
        username = findViewById(R.id.academy_user);
        pw = findViewById(R.id.academy_pw);
        showPwIcon = findViewById(R.id.show_pw_icon);
        showPw = findViewById(R.id.show_pw);
        confirm = findViewById(R.id.academy_confirm);

        username.addTextChangedListener(this);
        pw.addTextChangedListener(this);
        back.setOnClickListener(this);
        showPw.setOnClickListener(this);
        confirm.setOnClickListener(this);
        chooseCollege.setOnClickListener(this);
        findViewById(R.id.user_college_account_auth).setOnClickListener(this);
        // Pre-fills the student ID saved in SharedData so the user only retypes the password.
        username.setText(SharedData.academyAccountInf.account);
        // -1 means no saved university, so the chooser label and collegeId stay unset. If no list
        // entry matches the saved id, collegeId also stays -1 and confirm stays disabled.
        if(SharedData.academyAccountInf.university_id != -1){
            // An empty list means it has not been loaded yet, so the match runs in the runnable
            // after the fetch fills it.
            if(SharedData.collegeInfList.size() == 0){
                loadCollegeInf(new Runnable() {
                    @Override
                    public void run() {
                        for(CollegeInf collegeInf: SharedData.collegeInfList){
                            if(collegeInf.id == SharedData.academyAccountInf.university_id){
                                collegeName.setText(collegeInf.name);
                                collegeId = collegeInf.id;
                            }
                        }
                    }
                });
            }else{
                // The list is already loaded, so the match runs at once. The loop does not stop at
                // a match, so with duplicate ids the last one wins.
                for(CollegeInf collegeInf: SharedData.collegeInfList){
                    if(collegeInf.id == SharedData.academyAccountInf.university_id){
                        collegeName.setText(collegeInf.name);
                        collegeId = collegeInf.id;
                    }
                }
            }
        }
        initWaitDialog();
    }

    /**
     * Replaces the shared university list with the server's on the main thread and then runs
     * runnable there; runnable runs only from onOK.
     */
    public static void loadCollegeInf(final Runnable runnable){
        OkHttpUtils.doGet("/v2/universities", new OkCallBack() {
            @Override
            public void onOK(String s) throws IOException {
                JsonRootBean<CollegeInfRoot> collegeInfRoot = OkHttpUtils.gson.fromJson(s, new TypeToken<JsonRootBean<CollegeInfRoot>>() {
                }.getType());
                // Cleared first so repeated loads do not duplicate entries; on the main thread, where
                // CollegeChooseActivity's adapter reads the list.
                handler.post(() -> {
                    SharedData.collegeInfList.clear();
                    SharedData.collegeInfList.addAll(collegeInfRoot.data.universities);
                    runnable.run();
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 pairs with the startActivityForResult call in onClick. Any other result
        // code, such as RESULT_CANCELED (0) from pressing back, leaves the current choice
        // unchanged.
        if(requestCode == 1 && resultCode == 1){
            collegeName.setText(data.getStringExtra("category_name"));
            // Falls back to -1 when the extra is absent, which the confirm check treats as no
            // university chosen (0 is a university, see CollegeCode).
            collegeId = data.getIntExtra("loginAccountId", -1);
        }
        // Re-checked here because returning with a new university changes no text, so
        // afterTextChanged would not update the button.
        if (username.getText().toString().length() > 0 && pw.getText().toString().length() > 0 && collegeId != -1) {
            confirm.setClickable(true);
            confirm.setBackgroundResource(R.drawable.login_button_click);
        } else {
            confirm.setClickable(false);
            confirm.setBackgroundResource(R.drawable.login_button_click_false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.choose_college:
                startActivityForResult(new Intent(this, CollegeChooseActivity.class), 1);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.show_pw:
                // Both branches move the cursor to the end after setInputType, so the caret does
                // not jump while the user is typing.
                if (!isShowPw) {
                    isShowPw = true;
                    pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwIcon.setImageResource(R.drawable.eye_blue);
                    pw.setSelection(pw.getText().length());
                } else {
                    isShowPw = false;
                    // The class flag is added back here because TYPE_TEXT_VARIATION_PASSWORD only
                    // masks input when combined with TYPE_CLASS_TEXT.
                    pw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPwIcon.setImageResource(R.drawable.eye);
                    pw.setSelection(pw.getText().length());
                }
                break;
            case R.id.user_college_account_auth:{
                Intent intent = new Intent(this, WebViewActivity.class);
                // Opens the account-authorization page, whose address comes from a string
                // resource, in WebViewActivity through the "url" extra.
                intent.putExtra("url", getString(R.string.user_college_account_auth_url));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }break;
            case R.id.academy_confirm:
                // -1 is the initial value and the fallback from onActivityResult, both meaning
                // nothing chosen.
                if(collegeId < 0){
                    IToast.show("没选择学校哦");
                    break;
                }
                // The checks run in order, so only the first failing one shows its toast.
                if (username.getText().toString().length() < 1) {
                    IToast.show("没有输入学号哦");
                    break;
                }
                if (pw.getText().toString().length() < 1) {
                    IToast.show("没有输入密码哦");
                    break;
                }
                // postAcademyAccount only starts an asynchronous request. The local timetable,
                // exam scores and the in-memory score list are therefore cleared right away,
                // before the server answers and whatever it answers.
                postAcademyAccount();
                SqliteHandle.clearTimeTableData(this);
                SqliteHandle.clearExamScoreInfData(this);
                SharedData.examScoreInfList.clear();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Lengths are counted untrimmed here, while postAcademyAccount trims both values before
        // sending.
        if (username.getText().toString().length() > 0 && pw.getText().toString().length() > 0 && collegeId != -1) {
            confirm.setClickable(true);
            confirm.setBackgroundResource(R.drawable.login_button_click);
        } else {
            confirm.setClickable(false);
            confirm.setBackgroundResource(R.drawable.login_button_click_false);
        }
    }

    private void postAcademyAccount() {
        // Sends the chosen university id with the trimmed account and password. Only the success
        // callback is handled.
        OkHttpUtils.doPut("/v2/universities/accounts", new ParameterMap() {
            {
                put("university_id", String.valueOf(collegeId));
                put("account", username.getText().toString().trim());
                put("password", pw.getText().toString().trim());
            }
        }, new OkCallBack() {
            @Override
            public void onOK(String s) throws IOException {
                // A fresh Timer starts GetAcademyAccountTask immediately and then every 10000 ms
                // (10 s). The task gets the wait dialog, this activity, the timer and true.
                timer = new Timer();
                getAcademyAccountTask =  new GetAcademyAccountTask(waitDialog,
                        UploadAcademyAccountActivity.this, timer, true);
                timer.schedule(getAcademyAccountTask, 0, 10000);
                // The dialog is shown through the handler rather than directly from the network
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.show();
                    }
                });
            }
        });
    }

    private void initWaitDialog() {
        // Replaces the dialog built in onCreate. The new one can be dismissed with the back key or
        // by touching outside it.
        waitDialog = new WaitDialog(this);
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(true);
    }
}

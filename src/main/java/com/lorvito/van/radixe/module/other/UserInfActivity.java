/*
 * Shows the signed-in user's profile, read from the in-memory SharedData holders, and lets the
 * user edit the nickname or open the academy account upload screen. onCreate binds the views
 * through initial, which first checks whether login data is present: without it the app restarts
 * at StartActivity, otherwise displayInf fills every field. The university name is found by
 * matching the academy account's university_id against the shared college list. If that list is
 * empty it is first fetched from /v2/universities, and the match then runs on the UI thread once
 * the response arrives.
 */
package com.lorvito.van.radixe.module.other;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.university.CollegeInfRoot;
import com.lorvito.van.radixe.module.StartActivity;
import com.lorvito.van.radixe.module.login.UploadAcademyAccountActivity;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

public class UserInfActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows of the profile screen, bound once in initial and filled from SharedData in displayInf
     * and showNickName.
     */
    private TextView
            userName,
            realName,
            university,
            grade,
            phone,
            isHasPw,
            academyId;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_inf);
        setStatusBarWhite();
        initial();
    }

    private void initial() {
        userName        = findViewById(R.id.user_name_text);
        realName        = findViewById(R.id.nameText);
        university      = findViewById(R.id.universityText);
        grade           = findViewById(R.id.gradeText);
        phone           = findViewById(R.id.phoneText);
        isHasPw         = findViewById(R.id.isHasPwText);
        academyId       = findViewById(R.id.universityIdText);

        userName.setOnClickListener(this);
        academyId.setOnClickListener(this);
        findViewById(R.id.userInfBackLayout).setOnClickListener(this);

        // An id of 0 or an empty token means no login is held in memory. NEW_TASK with CLEAR_TASK
        // removes this screen and its back stack so the app starts over from StartActivity.
        if (SharedData.userLogin.id == 0 || "".equals(SharedData.userLogin.token)) {
            Intent intent = new Intent(this, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
            Log.d("RECOVER", "杀死后重启");
        } else {
            displayInf();
        }
    }

    private void displayInf() {
        showNickName();
        realName.setText(SharedData.userInf.real_name);
        grade.setText(SharedData.userInf.grade);
        phone.setText(SharedData.phoneNumber);

        isHasPw.setText(SharedData.userLogin.has_password ? "是" : "否");
        academyId.setText(SharedData.academyAccountInf.account);

        // The same id-matching loop runs in both branches, either after the fetch or at once. If
        // no entry matches, the university row keeps its layout text, and if several match, the
        // last one wins.
        if(SharedData.collegeInfList.size() == 0){
            loadCollegeInf(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0;i < SharedData.collegeInfList.size();i++){
                        // For example, with university_id 3 and a list holding ids 1 and 3, only
                        // the entry with id 3 sets the text.
                        if(SharedData.collegeInfList.get(i).id == SharedData.academyAccountInf.university_id){
                            university.setText(SharedData.collegeInfList.get(i).name);
                        }
                    }
                }
            });
        }else{
            for (int i = 0;i < SharedData.collegeInfList.size();i++){
                if(SharedData.collegeInfList.get(i).id == SharedData.academyAccountInf.university_id){
                    university.setText(SharedData.collegeInfList.get(i).name);
                }
            }
        }
    }

    private void loadCollegeInf(Runnable runnable) {
        OkHttpUtils.doGet("/v2/universities", new OkCallBack() {
            @Override
            public void onOK(String response) throws IOException {
                // The list is cleared and refilled in place, so later visits find it non-empty and
                // skip the request. runOnUiThread runs the runnable on the main thread, where
                // TextView updates belong.
                JsonRootBean<CollegeInfRoot> collegeInfRootBean = OkHttpUtils.gson.fromJson(response, new TypeToken<JsonRootBean<CollegeInfRoot>>() {}.getType());

                SharedData.collegeInfList.clear();
                SharedData.collegeInfList.addAll(collegeInfRootBean.data.universities);

                runOnUiThread(runnable);
            }
        });
    }

    private void showNickName() {
        // A null or empty nickname shows a prompt label instead, on the same row that opens the
        // nickname dialog when tapped.
        userName.setText(SharedData.userInf.nick_name == null || "".equals(SharedData.userInf.nick_name) ? "设置昵称" : SharedData.userInf.nick_name);
    }

    private void setUserName() {
        // The dialog stores an accepted name before it closes, so the row shows it on dismiss.
        MMaterialDialog.setNickName(this).setOnDismissListener(dialog -> showNickName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userInfBackLayout:
                finish();
                break;
            case R.id.user_name_text:
                setUserName();
                break;
            case R.id.universityIdText:
                // The upload screen is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK. This activity stays open underneath it.
                Intent intent = new Intent(UserInfActivity.this, UploadAcademyAccountActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }
}

/*
 * Restores the saved login from shared preferences into SharedData, then either opens the login
 * screen or waits for the academic-affairs account state. With no saved token it starts
 * LoginActivity and finishes at once. Otherwise it shows a WaitDialog and hands it, this activity
 * and a Timer to GetAcademyAccountTask, which the timer runs at once and then every 3000 ms.
 */
package com.lorvito.van.radixe.module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.baseclass.GetAcademyAccountTask;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.module.login.LoginActivity;
import com.lorvito.van.radixe.overridemodule.WaitDialog;
import com.lorvito.van.radixe.saves.preferences.Prefrences;

import java.util.Timer;

/**
 * 启动页：恢复保存的登录，没有登录时进入登录页，否则获取教务处帐号状态后进入下一个页面
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = Prefrences.getSharedPreferences(this);
        // The "" default matters: an empty token is the "not logged in" case tested below.
        SharedData.userLogin.token = preferences.getString("token", "");
        SharedData.userLogin.id = preferences.getInt("login_account_id", 0);
        SharedData.userLogin.has_password = preferences.getBoolean("has_password", false);
        SharedData.phoneNumber = preferences.getString("phone_number", "");
        if (SharedData.userLogin.token.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        WaitDialog waitDialog = new WaitDialog(this);
        waitDialog.show();
        // timer and getAcademyAccountTask are not declared here, so they are inherited from
        // BaseActivity.
        timer = new Timer();
        getAcademyAccountTask = new GetAcademyAccountTask(waitDialog, this, timer, false);
        // The first run has no delay and the task repeats every 3 seconds; nothing in this class
        // cancels the timer.
        timer.schedule(getAcademyAccountTask, 0, 3000);
    }
}

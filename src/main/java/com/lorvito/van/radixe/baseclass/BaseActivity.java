package com.lorvito.van.radixe.baseclass;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The university-account poll started by the login and binding screens; ResponseCallBack
     * cancels it when the login has expired.
     */
    public static Timer timer;
    /**
     * The screen in front, for what is asked for off the main thread (MMaterialDialog.authFail).
     */
    public static BaseActivity frontActivity;

    protected GetAcademyAccountTask getAcademyAccountTask;

    @Override
    protected void onResume() {
        super.onResume();
        frontActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (frontActivity == this) {
            frontActivity = null;
        }
    }

    /**
     * 设置白色状态栏，状态栏图标为深色
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarWhite() {
        getWindow().setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 网络是否可用
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

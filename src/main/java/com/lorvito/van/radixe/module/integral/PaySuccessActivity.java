package com.lorvito.van.radixe.module.integral;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;

/**
 * Says the top-up went through; "完成" leads back to the points screen, which refreshes the balance.
 */
public class PaySuccessActivity extends BaseActivity {

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        findViewById(R.id.finish_button).setOnClickListener(v -> finish());
        setStatusBarWhite();
    }
}

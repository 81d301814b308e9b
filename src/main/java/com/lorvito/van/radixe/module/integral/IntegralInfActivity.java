/*
 * Shows the user's current points balance and links to the history screen and the top-up screen.
 * The balance is fetched from "/v2/users" in onResume rather than onCreate, so it is reloaded each
 * time the screen comes back to the front, for example after PayActivity closes. The parsed user
 * is stored in the shared SharedData.userInf, and only the text update is posted to the main
 * thread.
 */
package com.lorvito.van.radixe.module.integral;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.user.UserInf;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

public class IntegralInfActivity extends BaseActivity implements View.OnClickListener{
    
    private RelativeLayout chargeButton;
    /**
     * Holds the balance text that getUserInf fills in.
     */
    private TextView       integrealText;
    
    private Handler handler = new Handler();
    
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_inf);
        initial();
        setStatusBarWhite();
    }
    
    private void initial(){
        
        chargeButton   = findViewById(R.id.charge_button);
        integrealText  = findViewById(R.id.integral_text);
        findViewById(R.id.change_credit_view).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        
        chargeButton.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the screen is first shown and again on every return from another screen.
        getUserInf();
    }
    
    private void getUserInf(){
        OkHttpUtils.doGet("/v2/users", new OkCallBack() {
            @Override
            public void onOK(String result) throws IOException {
                JsonRootBean<UserInf> inf = OkHttpUtils.gson.fromJson(result,new TypeToken<JsonRootBean<UserInf>>(){}.getType());
                // Written inside the callback before the post, so the Runnable reads whatever
                // SharedData.userInf holds at the moment it runs.
                SharedData.userInf = inf.data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The money value is converted with String.valueOf and shown without any
                        // further formatting.
                        integrealText.setText(String.valueOf(SharedData.userInf.money));
                    }
                });
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_credit_view:{
                // Opens the transaction history with the slide animation pair.
                Intent intent = new Intent(this,InfListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                break;
            }
            case R.id.back:{
                finish();
                break;
            }
            case R.id.charge_button:{
                // Opens the top-up screen with the system fade. PayActivity's own finish fades out
                // again on the way back.
                Intent intent = new Intent(this,PayActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            }
            default:break;
        }
    }

}

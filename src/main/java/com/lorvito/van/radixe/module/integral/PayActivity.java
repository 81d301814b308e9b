/*
 * Lets the user pick a top-up price and pay for it with WeChat Pay or Alipay. On creation it
 * fetches "/v2/hotpot/prices" into aliPayInfList, marks the entry at payItemChooseIndex as chosen
 * and shows its price on the pay button; taps on the grid move that mark. Tapping pay first
 * requests storage permission. payConfig then runs two POSTs in sequence: the first turns the
 * chosen price_id into an order_id, and the second sends that order_id to the endpoint for the
 * selected method and hands the reply to PaymentHelper. The static activity field lets other code
 * close this screen through closePage.
 */
package com.lorvito.van.radixe.module.integral;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.PermissionUtils;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.integral.adapters.PayInfAdapter;
import com.lorvito.van.radixe.module.integral.model.AliPayInf;
import com.lorvito.van.radixe.module.integral.model.AliPayParamsInf;
import com.lorvito.van.radixe.module.integral.model.OrderInf;
import com.lorvito.van.radixe.module.integral.model.PayInfRoot;
import com.lorvito.van.radixe.module.integral.model.WxPayOrderInf;
import com.lorvito.van.radixe.module.integral.utils.PaymentHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Holds the most recently created instance so the static closePage can reach it; onDestroy
     * sets it back to null.
     */
    public static Activity activity= null;
    private RecyclerView  payInfRecyclerView;
    private PayInfAdapter payInfAdapter;
    
    private LinearLayout weChatPayView;
    private LinearLayout aliPayView;
    private TextView      payButtonText;
    
    private List<AliPayInf> aliPayInfList    = new ArrayList<>();
    /**
     * Position in aliPayInfList of the selected price. It starts at 0, so the first price is
     * preselected when the list loads, and it keeps its value across reloads.
     */
    private int             payItemChooseIndex = 0;
    
    /**
     * True selects WeChat Pay and false selects Alipay. It starts on WeChat Pay and is changed
     * only by the two method views in onClick.
     */
    private boolean isPayWithWeChat = true;
    
    private Handler handler = new Handler();
    
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        activity = this;
        initial();
        setStatusBarWhite();
    }
    
    private void initial(){
        
        findViewById(R.id.back).setOnClickListener(this);
        payInfRecyclerView = findViewById(R.id.pay_inf_recyclerview);
        weChatPayView      = findViewById(R.id.wechatpay_view);
        aliPayView         = findViewById(R.id.alipay_view);
        RelativeLayout payButton           = findViewById(R.id.pay_button);
        payButtonText        = findViewById(R.id.pay_button_text);
        
        payButton.setOnClickListener(this);
        weChatPayView.setOnClickListener(this);
        aliPayView.setOnClickListener(this);
        
        initialPayInfRecyclerview();
        getPayInfList();
    }
    
    private void getPayInfList(){
        OkHttpUtils.doGet("/v2/hotpot/prices", new OkCallBack() {
            @Override
            public void onOK(String result) throws IOException {
                JsonRootBean<PayInfRoot> infRoot = (JsonRootBean<PayInfRoot>)OkHttpUtils.gson.fromJson(result, new TypeToken<JsonRootBean<PayInfRoot>>(){}.getType());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        aliPayInfList.clear();
                        aliPayInfList.addAll(infRoot.data.prices);
                        // The freshly parsed entries are marked here at the stored index, so the
                        // highlight and the button label match payItemChooseIndex after every
                        // load.
                        AliPayInf inf = aliPayInfList.get(payItemChooseIndex);
                        inf.isChoose = true;
                        // The price is formatted with two decimals, e.g. a priceCNY of 6 shows as
                        // "¥ 6.00" in the label.
                        payButtonText.setText(String.format("确认支付 ¥ %.2f", inf.priceCNY));
                        aliPayInfList.set(payItemChooseIndex, inf);
                        payInfAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    
    private void initialPayInfRecyclerview(){
        
        payInfAdapter = new PayInfAdapter(R.layout.item_pay_inf, aliPayInfList);
        payInfAdapter.openLoadAnimation();
        payInfAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The old choice is unmarked before the new one is marked, so only one item is
                // flagged. For example, with index 0 selected, tapping position 2 clears item 0,
                // marks item 2, shows its price and stores 2. Tapping the current item clears and
                // then re-marks it, so it stays chosen.
                AliPayInf inf = aliPayInfList.get(payItemChooseIndex);
                inf.isChoose = false;
                aliPayInfList.set(payItemChooseIndex, inf);
    
                inf = aliPayInfList.get(position);
                inf.isChoose = true;
                payButtonText.setText(String.format("确认支付 ¥ %.2f", inf.priceCNY));
                aliPayInfList.set(position, inf);
    
                payItemChooseIndex = position;
    
                // A full redraw repaints both the cell that was cleared and the cell that was
                // marked.
                payInfAdapter.notifyDataSetChanged();
            }
        });
    
        // Lays the price options out in a grid of three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        payInfRecyclerView.setLayoutManager(gridLayoutManager);
        payInfRecyclerView.setAdapter(payInfAdapter);
    }
    
    private void payConfig(){
        // The double-brace block reads price_id when payConfig runs, so it uses the item selected
        // at that moment.
        OkHttpUtils.doPost("/v2/hotpot", new ParameterMap() {
            {
                put("price_id", String.valueOf(aliPayInfList.get(payItemChooseIndex).price_id));
            }
        }, new OkCallBack() {
            @Override
            public void onOK(String result) throws IOException {
                JsonRootBean<OrderInf> orderInfRoot = (JsonRootBean<OrderInf>)OkHttpUtils.gson.fromJson(result,new TypeToken<JsonRootBean<OrderInf>>(){}.getType());
                ParameterMap parameterMap = new ParameterMap(){
                    {
                        // The order_id from the first response is the only parameter of the
                        // payment request.
                        put("order_id", orderInfRoot.data.order_id);
                    }
                };
                // isPayWithWeChat is read when the order response arrives and again when the
                // payment response arrives. It decides both the endpoint and the type the reply is
                // parsed into.
                OkHttpUtils.doPost(isPayWithWeChat?"/v2/pay/wechat":"/v2/pay/alipay", parameterMap, new OkCallBack() {
                    @Override
                    public void onOK(String result) throws IOException {
                        if(isPayWithWeChat){
                            JsonRootBean<WxPayOrderInf> order = (JsonRootBean<WxPayOrderInf>)OkHttpUtils.gson.fromJson(result, new TypeToken<JsonRootBean<WxPayOrderInf>>(){}.getType());
                            // The whole parsed WxPayOrderInf is handed to PaymentHelper.
                            PaymentHelper.startWeChatPay(PayActivity.this, order.data);
                        }else{
                            // For Alipay, only the alipay_params field of the reply is passed on.
                            JsonRootBean<AliPayParamsInf> order = (JsonRootBean<AliPayParamsInf>)OkHttpUtils.gson.fromJson(result, new TypeToken<JsonRootBean<AliPayParamsInf>>(){}.getType());
                            // startAliPay binds its result Handler to the calling thread, so it
                            // is called on the main thread.
                            handler.post(() -> PaymentHelper.startAliPay(PayActivity.this, order.data.alipay_params));
                        }
                    }
                });
            }
        });
    }
    
    // 关闭支付界面
    public static void closePage(){
        // Does nothing when no instance is alive, for example after onDestroy has cleared the
        // field.
        if(activity != null){
            activity.finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, a later closePage call finds null and does nothing.
        activity = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the fade applies on every path through finish, including the
        // back view and closePage.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_button:{
                // Nothing can be paid for before the prices have loaded.
                if (aliPayInfList.isEmpty()) {
                    break;
                }
                // payConfig is reached only from the success callback, that is, once the
                // permission is granted.
                PermissionUtils.getStoragePermission(this, new PermissionUtils.PermissionSuccess() {
                    @Override
                    public void requestSuccess(List<String> permissions) {
                        payConfig();
                    }
                });
                break;
            }
            case R.id.wechatpay_view:{
                // The flag and the two backgrounds change together, so the highlighted view always
                // matches the method payConfig will use.
                isPayWithWeChat = true;
                weChatPayView.setBackgroundResource(R.drawable.pay_item_choose_background);
                aliPayView.setBackgroundResource(R.drawable.pay_item_background);
                break;
            }
            case R.id.alipay_view:{
                isPayWithWeChat = false;
                weChatPayView.setBackgroundResource(R.drawable.pay_item_background);
                aliPayView.setBackgroundResource(R.drawable.pay_item_choose_background);
                break;
            }
            case R.id.back:{
                finish();
                break;
            }
            default:break;
        }
    }
}

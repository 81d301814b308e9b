/*
 * Shows the user's transaction history in a pull-to-refresh list. onCreate builds the screen
 * through initial, which wires the refresh gesture, attaches an adapter over transactionInfList
 * and starts the first fetch with the spinner already showing. getData fetches
 * "/v2/hotpot/transactions" and parses the JSON into a JsonRootBean wrapping a TransactionInfRoot.
 * On the main thread it then replaces the list contents, redraws the adapter, stops the spinner
 * and shows or hides the empty notice. The first load and every later pull take the same getData
 * path.
 */
package com.lorvito.van.radixe.module.integral;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.module.integral.adapters.IntegralInfListAdapter;
import com.lorvito.van.radixe.module.integral.model.TransactionInf;
import com.lorvito.van.radixe.module.integral.model.TransactionInfRoot;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InfListActivity extends BaseActivity implements View.OnClickListener{
    
    private RecyclerView                 recyclerView;
    private IntegralInfListAdapter       integralInfListAdapter;
    private SwipeRefreshLayout           swipeRefreshLayout;
    private TextView                     barTitle;
    private LinearLayout                 emptyNoticeView;
    
    /**
     * The adapter is built over this list, and getData refills it in place with clear and addAll
     * followed by notifyDataSetChanged instead of assigning a new list.
     */
    private List<TransactionInf> transactionInfList = new ArrayList<>();
    
    private int                  showType           = 0;
    private Handler              handler            = new Handler();
    
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inf_list);
        initial();
        setStatusBarWhite();
    }
    
    private void initial(){
        
        findViewById(R.id.back).setOnClickListener(this);
        recyclerView        = findViewById(R.id.recycler_view);
        swipeRefreshLayout  = findViewById(R.id.swipe_refresh_layout);
        barTitle            = findViewById(R.id.app_bar_title);
        emptyNoticeView     = findViewById(R.id.empty_notice_view);
        
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        
        // Kept hidden until the first response arrives; after that, showOrHideView sets it from
        // the list size.
        emptyNoticeView.setVisibility(View.GONE);
        
        initialReccyclerView();
        
        // The spinner is switched on by hand for the first load, because setRefreshing(true) does
        // not call the refresh listener; getData is called directly on the next line.
        swipeRefreshLayout.setRefreshing(true);
        getData();
    }
    
    private void showOrHideView(){
        // A response with an empty transactions array shows the notice. Any later refresh that
        // brings rows back hides it again.
        if(transactionInfList.size() == 0){
            emptyNoticeView.setVisibility(View.VISIBLE);
        }else{
            emptyNoticeView.setVisibility(View.GONE);
        }
    }
    
    private void initialReccyclerView(){
        integralInfListAdapter = new IntegralInfListAdapter(R.layout.item_integral_change_inf,transactionInfList);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(integralInfListAdapter);
    }
    
    private void getData(){
        OkHttpUtils.doGet("/v2/hotpot/transactions", new OkCallBack() {
            @Override
            public void onOK(String result) throws IOException {
                JsonRootBean<TransactionInfRoot> data = OkHttpUtils.gson.fromJson(result,new TypeToken<JsonRootBean<TransactionInfRoot>>(){}.getType());
                // The list and views are touched only inside this Runnable, which runs on the
                // thread that created the handler: the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes each refresh replace the rows rather than append to
                        // them: a second pull that returns 3 transactions leaves 3 rows, not 6.
                        transactionInfList.clear();
                        transactionInfList.addAll(data.data.transactions);
                        integralInfListAdapter.notifyDataSetChanged();
                        // Stops the spinner for the first load and for each pull, once the new
                        // rows are in place.
                        swipeRefreshLayout.setRefreshing(false);
                        showOrHideView();
                    }
                });
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, and it closes the screen.
        switch (v.getId()){
            case R.id.back:{
                finish();
                break;
            }
            default:break;
        }
    }
}

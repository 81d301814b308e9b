/*
 * Lets the user pick a college from a list and returns the choice to the caller. The adapter reads
 * SharedData.collegeInfList directly, so after UploadAcademyAccountActivity.loadCollegeInf runs
 * its callback, the adapter only needs to be told that the data changed and the spinner stopped. A
 * load runs on pull-to-refresh, and once at creation when the shared list is empty. Tapping an
 * item puts its name and id into the launching intent and finishes with result code 1.
 */
package com.lorvito.van.radixe.module.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.adapters.CollegeChooseAdapter;
import com.lorvito.van.radixe.adapters.CollegeChooseHolder;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.university.CollegeInf;

public class CollegeChooseActivity extends BaseActivity implements View.OnClickListener {

    private Handler handler = new Handler();

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Intent intent;
    private CollegeChooseAdapter collegeChooseAdapter;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_choose);
        // The incoming intent is reused as the result intent, so any extras from the caller go
        // back along with the choice.
        intent = getIntent();
        initial();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initial() {
        setStatusBarWhite();
        swipeRefreshLayout = findViewById(R.id.college_list_swiperefresh);
        ((RelativeLayout) findViewById(R.id.back)).setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.tree_poppy);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UploadAcademyAccountActivity.loadCollegeInf(new Runnable() {
                    @Override
                    public void run() {
                        collegeChooseAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        recyclerView = findViewById(R.id.college_list);

        // Both load callbacks call collegeChooseAdapter.notifyDataSetChanged, so the adapter must
        // exist before the automatic load below starts.
        loadRecyclerView();
        // Only an empty shared list starts an automatic load. A list left over from an earlier
        // visit is shown as it is until the user pulls to refresh.
        if (SharedData.collegeInfList.size() == 0) {
            // Shows the spinner by hand, because setRefreshing(true) does not call onRefresh; the
            // load is started directly below.
            swipeRefreshLayout.setRefreshing(true);
            UploadAcademyAccountActivity.loadCollegeInf(new Runnable() {
                @Override
                public void run() {
                    collegeChooseAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void loadRecyclerView() {
        // A one-column vertical staggered grid, which lays out like a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        collegeChooseAdapter = new CollegeChooseAdapter(this, SharedData.collegeInfList);
        collegeChooseAdapter.setOnItemClickListener(new CollegeChooseHolder.RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes the adapter's mData list directly.
                CollegeInf collegeInf = collegeChooseAdapter.mData.get(position);
                intent.putExtra("category_name", collegeInf.name);
                intent.putExtra("loginAccountId", collegeInf.id);
                // The caller receives result code 1 with the extras category_name and
                // loginAccountId.
                setResult(1, intent);
                finish();
            }
        });
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(collegeChooseAdapter);
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the fade replaces the default exit transition both for the
        // back control and for item taps.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//返回时使用淡入淡出动画
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}

/*
 * Shows exam scores in tabs, one page per semester, with pull-to-refresh. Score data is taken from
 * the in-memory SharedData lists first, then from SQLite, and from the network through
 * OtherFragment.getScoreInf only when both are empty. The network callback rewrites the SQLite
 * store before rebuilding the pager. loadScoreViewPager is the single place that builds tabs from
 * SharedData and clears the refresh spinner.
 */
package com.lorvito.van.radixe.module.grades;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.adapters.ExamScoreViewPagerAdapter;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.module.other.OtherFragment;
import com.lorvito.van.radixe.saves.sqlite.SqliteHandle;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class GradesActivity extends BaseActivity implements View.OnClickListener
        , ExamScoreRecyclerViewFragment.OnFragmentInteractionListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewPager examScoreViewPager;
    private TabLayout examScoreTabLayout;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grades);
        initial();
        setStatusBarWhite();
    }

    private void initial() {
        findViewById(R.id.score_analyse).setOnClickListener(this);
        findViewById(R.id.score_search).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.scoreSwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.tree_poppy);
        // A pull always refetches from the network, even when cached data exists, then stores it
        // and rebuilds the tabs.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                OtherFragment.getScoreInf(new Runnable() {
                    @Override
                    public void run() {
                        SqliteHandle.creatOrRefreshExamScoreInfSQLite(GradesActivity.this);
                        loadScoreViewPager();
                    }
                });
            }
        });
        examScoreViewPager = findViewById(R.id.examScoreViewPager);
        examScoreTabLayout = findViewById(R.id.examScoreTabLayout);
        // The spinner is turned on here and cleared by loadScoreViewPager once the tabs are built.
        swipeRefreshLayout.setRefreshing(true);
        // Lookup order: memory first, then SQLite if it holds scores, otherwise the network.
        if (SharedData.examScoreInfList.size() != 0) {
            loadScoreViewPager();
        } else {
            if (SqliteHandle.isExamScoreInfEmpty(this)) {
                OtherFragment.getScoreInf(new Runnable() {
                    @Override
                    public void run() {
                        SqliteHandle.creatOrRefreshExamScoreInfSQLite(GradesActivity.this);
                        loadScoreViewPager();
                    }
                });
            } else {
                // Reads the stored scores before the pager is built from the SharedData lists.
                SqliteHandle.loadExamScoreInfData(this);
                loadScoreViewPager();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadScoreViewPager() {
        // Old pages and tabs are cleared first so a refresh replaces the tabs instead of stacking
        // new ones.
        examScoreViewPager.removeAllViews();
        examScoreTabLayout.removeAllTabs();
        // Tab titles come from userSemesterDeList and fragments from userSemesterList, so the two
        // lists are paired by index.
        ExamScoreViewPagerAdapter examScoreViewPagerAdapter = new ExamScoreViewPagerAdapter(getSupportFragmentManager(),
                SharedData.userSemesterDeList, buidScoreFragment());
        examScoreViewPager.setAdapter(examScoreViewPagerAdapter);
        examScoreTabLayout.setupWithViewPager(examScoreViewPager);
        swipeRefreshLayout.setRefreshing(false);
    }

    private List<Fragment> buidScoreFragment() {
        List<Fragment> fragmentList = new ArrayList<>();
        // One ExamScoreRecyclerViewFragment is made per semester, in list order.
        for (int i = 0; i < SharedData.userSemesterList.size(); i++) {
            fragmentList.add(new ExamScoreRecyclerViewFragment(SharedData.userSemesterList.get(i)));
        }
        return fragmentList;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                // Back closes the screen without the slide animation the other buttons use.
                finish();
                break;
            case R.id.score_analyse:
                intent = new Intent(GradesActivity.this, ScoreAnalyseActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.score_search:
                intent = new Intent(GradesActivity.this, ScoreSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}

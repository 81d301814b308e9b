/*
 * Shows a list of score analysis entries. It makes sure exam scores are loaded (memory, then
 * SQLite, then the network through OtherFragment.getScoreInf), runs StaticMethod.gradeInfAnalyse,
 * and binds SharedData.scoreAnalyseInfList to the recycler view. The analysis must run after the
 * scores are available and before the adapter reads the list, which is the order every branch
 * follows.
 */
package com.lorvito.van.radixe.module.grades;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.adapters.ScoreAnalyseRecyclerViewAdapter;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.constantdata.StaticMethod;
import com.lorvito.van.radixe.module.other.OtherFragment;
import com.lorvito.van.radixe.saves.sqlite.SqliteHandle;

public class ScoreAnalyseActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private Handler handler;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_analyse);
        handler = new Handler();
        initial();
        setStatusBarWhite();
    }

    private void initial() {
        RelativeLayout layout = findViewById(R.id.scoreAnalyseBackLayout);
        recyclerView = findViewById(R.id.scoreAnalyseRecyclerView);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Same lookup order as the grades screen; the network is used only when both memory and
        // SQLite are empty.
        if (SharedData.examScoreInfList.size() == 0) {
            if (SqliteHandle.isExamScoreInfEmpty(this)) {
                OtherFragment.getScoreInf(new Runnable() {
                    @Override
                    public void run() {
                        // Fetched scores are saved to SQLite before the analysis runs.
                        SqliteHandle.creatOrRefreshExamScoreInfSQLite(ScoreAnalyseActivity.this);
                        StaticMethod.gradeInfAnalyse();
                        loadRecyclerView();
                    }
                });
            } else {
                SqliteHandle.loadExamScoreInfData(this);
                StaticMethod.gradeInfAnalyse();
                loadRecyclerView();
            }
        } else {
            StaticMethod.gradeInfAnalyse();
            loadRecyclerView();
        }

    }

    private void loadRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter reads the list that gradeInfAnalyse has just filled.
        ScoreAnalyseRecyclerViewAdapter adapter = new ScoreAnalyseRecyclerViewAdapter(SharedData.scoreAnalyseInfList);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void finish() {
        super.finish();
        // Putting the slide-back animation in finish applies it to the back-layout click and to
        // every other caller of finish.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}

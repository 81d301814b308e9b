/*
 * Searches the scores already held in SharedData.examScoreInfList by course name as the user
 * types; no server request is made. Each text change trims the input and rebuilds resultList in
 * place; the ExamScoreAdapter was given that same list, so notifying the adapter refreshes the
 * results. finish is overridden, so the back view and the default back key both play the slide-out
 * animation.
 */
package com.lorvito.van.radixe.module.grades;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.adapters.ExamScoreAdapter;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩查询：按课程名在已载入的成绩里查找
 */
public class ScoreSearchActivity extends BaseActivity {
    /**
     * The adapter holds this same list object. It must be cleared and refilled, never reassigned,
     * or the adapter would keep showing the old list.
     */
    private final List<ExamScoreInf> resultList = new ArrayList<>();
    private ExamScoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_search);
        setStatusBarWhite();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.scoreSearchRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExamScoreAdapter(resultList);
        recyclerView.setAdapter(adapter);
        ((EditText) findViewById(R.id.score_search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes input that is only spaces count as empty.
                search(s.toString().trim());
            }
        });
    }

    private void search(String name) {
        // Clearing first means an empty query shows no results instead of every score.
        resultList.clear();
        if (!name.isEmpty()) {
            for (ExamScoreInf score : SharedData.examScoreInfList) {
                // This is a case-sensitive substring match, so "数学" finds both "高等数学" and "数学分析".
                if (score.name.contains(name)) resultList.add(score);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        // The animation runs after super.finish() so that it replaces the default exit transition.
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}

/*
 * Shows the exam scores of a single semester. The semester string is kept in the fragment
 * arguments. onCreateView filters the already-loaded SharedData.examScoreInfList by exact semester
 * match and gives the copy to an ExamScoreAdapter. Because the list is copied when the view is
 * created, later changes to the shared list show only after the view is recreated.
 */
package com.lorvito.van.radixe.module.grades;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.adapters.ExamScoreAdapter;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个学期的成绩列表，数据取自 SharedData.examScoreInfList
 */
public class ExamScoreRecyclerViewFragment extends Fragment {
    private static final String ARG_SEMESTER = "semester";

    /**
     * The system uses this constructor to recreate the fragment; the restored arguments bundle
     * still holds the semester.
     */
    public ExamScoreRecyclerViewFragment() {
        // Required empty public constructor
    }

    /**
     * The semester goes into the arguments rather than a field, so it survives recreation through
     * the empty constructor.
     */
    public ExamScoreRecyclerViewFragment(String semester) {
        Bundle args = new Bundle();
        args.putString(ARG_SEMESTER, semester);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_exam_score, container, false);
        // requireArguments throws if the fragment was built with the empty constructor and no
        // arguments were set.
        String semester = requireArguments().getString(ARG_SEMESTER);
        List<ExamScoreInf> scores = new ArrayList<>();
        for (ExamScoreInf score : SharedData.examScoreInfList) {
            // This is an exact, case-sensitive match, and each score's semester must be non-null
            // for equals to be called.
            if (score.semester.equals(semester)) scores.add(score);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ExamScoreAdapter(scores));
        return recyclerView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * A menu tab that opens the grades, exams, user info, password and points screens, and logs the
 * user out. Logout resets SharedData, clears all saved preferences and clears the task before
 * showing the login screen. The static getScoreInf requests /v2/grades and, in the network
 * callback, builds a list of distinct semesters sorted by semesterInt in descending order. It then
 * replaces SharedData's score and semester lists on the main thread and runs the caller's Runnable
 * there, so callers should read those lists inside that Runnable.
 */
package com.lorvito.van.radixe.module.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.constantdata.StaticMethod;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;
import com.lorvito.van.radixe.model.grades.ExamScoreInfRoot;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.user.AcademyAccountInf;
import com.lorvito.van.radixe.model.user.UserInf;
import com.lorvito.van.radixe.model.user.UserLogin;
import com.lorvito.van.radixe.module.grades.GradesActivity;
import com.lorvito.van.radixe.module.integral.IntegralInfActivity;
import com.lorvito.van.radixe.module.login.LoginActivity;
import com.lorvito.van.radixe.module.setting.SetPwActivity;
import com.lorvito.van.radixe.saves.preferences.Prefrences;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * “其他”标签：成绩、考试、个人信息、设置密码、火锅劵和退出登录
 */
public class OtherFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other, container, false);
        // Each id must exist in fragment_other, or findViewById returns null and the listener call
        // fails. Each id also needs a case in onClick to do anything.
        for (int id : new int[]{R.id.grades, R.id.exams, R.id.integral, R.id.user_inf, R.id.set_pw, R.id.logout}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.integral:
                startActivity(new Intent(getActivity(), IntegralInfActivity.class));
                break;
            case R.id.grades:
                startActivity(new Intent(getActivity(), GradesActivity.class));
                break;
            case R.id.exams:
                startActivity(new Intent(getActivity(), ExamInfActivity.class));
                break;
            case R.id.user_inf:
                startActivity(new Intent(getActivity(), UserInfActivity.class));
                break;
            case R.id.set_pw:
                startActivity(new Intent(getActivity(), SetPwActivity.class));
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    /**
     * 退出登录：清除数据和保存的登录，回到登录页
     */
    private void logout() {
        // clearData runs first, and then the login, user and academy-account objects are replaced
        // with fresh empty ones.
        SharedData.clearData();
        SharedData.userLogin = new UserLogin();
        SharedData.userInf = new UserInf();
        SharedData.academyAccountInf = new AcademyAccountInf();
        // With the preferences cleared, the next StartActivity reads an empty token and goes
        // straight to login.
        Prefrences.getSharedPreferencesEditor(requireContext()).clear().apply();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity, so Back cannot return
        // to logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 从服务器取绑定的教务处帐号的成绩，在主线程放入 SharedData 的成绩和学期列表（学期从新到旧），
     * 然后运行 then
     */
    public static void getScoreInf(final Runnable then) {
        OkHttpUtils.doGet("/v2/grades", new OkCallBack() {
            @Override
            public void onOK(String json) {
                // The code assumes the body parses and that data.grades is non-null; the loop
                // below reads it directly.
                JsonRootBean<ExamScoreInfRoot> jsonRootBean = OkHttpUtils.gson.fromJson(json, new TypeToken<JsonRootBean<ExamScoreInfRoot>>() {}.getType());
                final List<ExamScoreInf> scores = jsonRootBean.data.grades;
                final List<String> semesters = new ArrayList<>();
                for (ExamScoreInf score : scores) {
                    // The list check removes duplicates and keeps the order in which semesters
                    // first appear, before the sort.
                    if (!semesters.contains(score.semester)) semesters.add(score.semester);
                }
                // Subtracting s1's value from s2's sorts in descending order: a semester with a
                // larger semesterInt value comes first.
                Collections.sort(semesters, (s1, s2) -> StaticMethod.semesterInt(s2) - StaticMethod.semesterInt(s1));
                // The shared lists are swapped on the main thread because UI code reads them
                // there. then runs only after all three lists are filled.
                new Handler(Looper.getMainLooper()).post(() -> {
                    SharedData.examScoreInfList.clear();
                    SharedData.examScoreInfList.addAll(scores);
                    SharedData.userSemesterList.clear();
                    SharedData.userSemesterList.addAll(semesters);
                    SharedData.userSemesterDeList.clear();
                    // userSemesterDeList stays parallel to userSemesterList: index i holds
                    // termYearTran of semester i.
                    for (String semester : semesters) {
                        SharedData.userSemesterDeList.add(StaticMethod.termYearTran(semester));
                    }
                    // This runs only on the success path, so a failed request never calls then.
                    then.run();
                });
            }
        });
    }
}

package com.lorvito.van.radixe.module.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.user.UserLogin;
import com.lorvito.van.radixe.module.integral.IntegralInfActivity;
import com.lorvito.van.radixe.module.login.LoginActivity;
import com.lorvito.van.radixe.module.setting.SetPwActivity;
import com.lorvito.van.radixe.saves.preferences.Prefrences;

/**
 * “其他”标签：成绩、考试、个人信息、设置密码、火锅券和退出登录
 */
public class OtherFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other, container, false);
        for (int id : new int[]{R.id.integral, R.id.user_inf, R.id.set_pw, R.id.logout}) {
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
        SharedData.clearData();
        SharedData.userLogin = new UserLogin();
        Prefrences.getSharedPreferencesEditor(requireContext()).clear().apply();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

/*
 * The main screen, with four bottom tabs: timetable, notes, share and other. Each tab's fragment
 * is created and added the first time its tab is chosen. After that, switching only hides the
 * current fragment and shows the chosen one in a single transaction, so each visited tab keeps its
 * state. onCreate also stores the screen metrics in static fields, requests the user's profile
 * into SharedData.userInf, and opens the timetable tab.
 */
package com.lorvito.van.radixe.module;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.user.UserInf;
import com.lorvito.van.radixe.module.note.NotesFragment;
import com.lorvito.van.radixe.module.other.OtherFragment;
import com.lorvito.van.radixe.module.share.fragment.FileDownloadHistoryFragment;
import com.lorvito.van.radixe.module.share.fragment.LocalFileFragment;
import com.lorvito.van.radixe.module.share.fragment.MyShareFragment;
import com.lorvito.van.radixe.module.share.fragment.RecomFragment;
import com.lorvito.van.radixe.module.share.fragment.ShareFragment;
import com.lorvito.van.radixe.module.timetable.TimeTableFragment;

/**
 * 主页面：底部的标签切换课表、记录、分享和其他
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, NotesFragment.OnFragmentInteractionListener,
        ShareFragment.OnFragmentInteractionListener, RecomFragment.OnFragmentInteractionListener,
        MyShareFragment.OnFragmentInteractionListener, LocalFileFragment.OnFragmentInteractionListener,
        FileDownloadHistoryFragment.OnFragmentInteractionListener {
    /**
     * 屏幕密度和宽度（像素），供各页面计算尺寸
     */
    public static float density;
    /**
     * Set in onCreate, so it stays zero until the main screen has been created.
     */
    public static int widthPixels;

    /**
     * These indices serve tabIds, fragments and the cases of createTab.
     */
    private static final int TIMETABLE = 0;
    private static final int NOTES = 1;
    private static final int SHARE = 2;
    private static final int OTHER = 3;
    private final int[] tabIds = {R.id.tab_timetable, R.id.tab_notes, R.id.tab_share, R.id.tab_other};
    /**
     * Each tab's fragment, added the first time its tab is chosen and then shown or hidden.
     */
    private final Fragment[] fragments = new Fragment[tabIds.length];
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setStatusBarWhite needs API 21, which is why onCreate carries the same annotation.
        setStatusBarWhite();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        widthPixels = displayMetrics.widthPixels;
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        // The request runs while the first tab opens, and SharedData.userInf keeps its old value
        // until the response arrives.
        loadUserInf();
        showTab(TIMETABLE);
    }

    /**
     * 获取用户信息
     */
    private void loadUserInf() {
        OkHttpUtils.doGet("/v2/users", new OkCallBack() {
            @Override
            public void onOK(String json) {
                JsonRootBean<UserInf> userInfJsonRootBean = OkHttpUtils.gson.fromJson(json, new TypeToken<JsonRootBean<UserInf>>() {
                }.getType());
                SharedData.userInf = userInfJsonRootBean.data;
            }
        });
    }

    private Fragment createTab(int index) {
        switch (index) {
            case TIMETABLE:
                return new TimeTableFragment();
            case NOTES:
                return new NotesFragment();
            case SHARE:
                return new ShareFragment();
            case OTHER:
            // Any unknown index falls back to OtherFragment.
            default:
                return new OtherFragment();
        }
    }

    private void showTab(int index) {
        // Choosing the tab already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            // The current fragment is hidden in the same transaction, so only one tab's fragment
            // is visible at a time.
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            transaction.add(R.id.main_container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commit only schedules the transaction, but current is updated at once, so a quick second
        // tap is compared with the new tab.
        transaction.commit();
        current = index;
        // Every label is recolored: dodger_blue for the chosen tab and armadillo for the rest.
        for (int i = 0; i < tabIds.length; i++) {
            ((TextView) findViewById(tabIds[i])).setTextColor(ContextCompat.getColor(this, i == index ? R.color.dodger_blue : R.color.armadillo));
        }
    }

    /**
     * 记录页、分享页和分享页的四个列表的交互回调：它们没有需要主页面处理的事
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabIds.length; i++) {
            // The clicked view's id is matched against each tab id, and a view that is not a tab
            // does nothing.
            if (tabIds[i] == v.getId()) {
                showTab(i);
            }
        }
    }
}

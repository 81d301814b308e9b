/*
 * A TimerTask that asks Requests.getAcademyAccount for the university account state each time its
 * timer fires. It passes along the screen, wait dialog, timer and refresh flag it was built with.
 */
package com.lorvito.van.radixe.baseclass;

import com.lorvito.van.radixe.http.Requests;
import com.lorvito.van.radixe.overridemodule.WaitDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时获取教务处帐号状态，由 Requests.getAcademyAccount 决定下一个页面
 */
public class GetAcademyAccountTask extends TimerTask {
    private final WaitDialog waitDialog;
    private final BaseActivity activity;
    private final Timer timer;
    private final boolean isRefresh;

    public GetAcademyAccountTask(WaitDialog waitDialog, BaseActivity activity, Timer timer, boolean isRefresh) {
        this.waitDialog = waitDialog;
        this.activity = activity;
        this.timer = timer;
        this.isRefresh = isRefresh;
    }

    @Override
    public void run() {
        // This runs on the Timer's own background thread, not on the main thread.
        Requests.getAcademyAccount(activity, waitDialog, timer, isRefresh);
    }
}

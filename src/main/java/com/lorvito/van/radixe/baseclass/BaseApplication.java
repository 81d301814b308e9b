/*
 * Sets up the toast helper and the FileDownloader library once, when the app process starts and
 * before any screen is created.
 */
package com.lorvito.van.radixe.baseclass;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.lorvito.van.radixe.overridemodule.IToast;

/**
 * 应用入口：初始化全局使用的工具
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        IToast.init(this);
        FileDownloader.setup(this);
    }
}

package com.lorvito.van.radixe.module;

import com.lorvito.van.radixe.baseclass.BaseActivity;

/**
 * 主页面
 * (lands with the build; the main-screen issue gives it its tabs)
 */
public class MainActivity extends BaseActivity {
    public static float density;
    public static int widthPixels;
}

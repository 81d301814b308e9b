/*
 * Configures Glide. registerComponents replaces Glide's network loader for GlideUrl models with
 * one built on an OkHttpClient that carries ProgressInterceptor, so URL image loads pass through
 * that interceptor. applyOptions leaves the default options unchanged.
 */
package com.lorvito.van.radixe.overridemodule.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 本应用的 Glide 模块（AndroidManifest 中以 meta-data "GlideModule" 声明）：
 * 图片经 OkHttp 下载，并装上 ProgressInterceptor 以报告进度
 */
@SuppressWarnings("deprecation")
public class ProgressGlideModule implements GlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // A client created here whose only addition is the progress interceptor.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ProgressInterceptor()).build();
        // replace rather than append makes this the loader Glide uses to turn a GlideUrl into an
        // InputStream.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}

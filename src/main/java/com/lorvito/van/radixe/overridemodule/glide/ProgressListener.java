/*
 * Callback through which an image download reports its progress as a percentage.
 */
package com.lorvito.van.radixe.overridemodule.glide;

/**
 * 图片下载进度的回调，progress 为 0 到 100
 */
public interface ProgressListener {
    void onProgress(int progress);
}

/*
 * Sends the app's HTTP calls asynchronously with OkHttp: each public method builds a Request from
 * HOST_NAME plus a path, attaches signed headers from getHeaders, and enqueues it. The result
 * arrives on the given Callback on a dispatcher thread. Most methods share one lazily built client
 * with a disk cache, fixed timeouts and a dispatcher that starts a fresh thread per call;
 * doGetWithNew builds a default client each time instead. Form-bodied methods send every
 * ParameterMap entry as a field and sign that same map. The file upload goes to a caller-given URL
 * with caller-given headers and no signing.
 */
package com.lorvito.van.radixe.http;

import android.os.Environment;

import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.common.GeneralMethods;
import com.lorvito.van.radixe.model.document.upload.UploadHeaderInf;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.google.gson.Gson;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Okhttp工具
 */
public class OkHttpUtils {
    // The setting api.host points the app at another server (a test or start command's own).
    private static String HOST_NAME = System.getProperty("api.host", "https://api.backend.example");
    /**
     * Created once by getInstance and shared by every request method except doGetWithNew; it stays
     * null until the first request.
     */
    private static OkHttpClient okHttpClient = null;
    /**
     * Shared Gson instance; Requests parses response bodies with it.
     */
    public static Gson gson = new Gson();
    private final static MediaType FROM_DATA = MediaType.parse("multipart/form-data");


    /**
     * Checks for null, then checks again inside the class lock before building, so a thread that
     * waited on the lock returns the client the first thread built instead of making another.
     */
    private static OkHttpClient getInstance() {

        if (okHttpClient == null) {
            synchronized (OkHttpUtils.class) {
                if (okHttpClient == null) {

                    //设置Http缓存
                    File file = new File(Environment.getExternalStorageDirectory(), "cache");
                    // Timeouts are 15 s to connect and 20 s for each read or write; the response
                    // cache lives in a "cache" folder on external storage, capped at 10 * 1024 *
                    // 1024 = 10,485,760 bytes.
                    okHttpClient = new OkHttpClient
                            .Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .cache(new Cache(file.getAbsoluteFile(), 10 * 1024 * 1024))
                            // Callbacks that toast prepare a Looper on their thread, which keeps
                            // it: every call gets a thread of its own, never reused.
                            .dispatcher(new Dispatcher(new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                                    0, TimeUnit.SECONDS, new SynchronousQueue<>())))
                            .build();
                }
            }
        }


        return okHttpClient;
    }

    /**
     * 获取请求头
     *
     * @param path     路径
     * @param paramMap 参数表
     */
    private static Headers getHeaders(ParameterMap paramMap, String path) {
        // Seconds since the epoch, cast to int; this one reading is both sent in the timestamp
        // header and fed to the digest, so the two always match.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // The digest is computed from the parameters, the path without the host, and the
        // timestamp; callers pass an empty ParameterMap when the request has no form body.
        String digest = GeneralMethods.genParameterDigest(paramMap, path, timestamp);
        // SharedData.userLogin must be set before any signed request, since its id is read for the
        // user-id header.
        return new Headers.Builder()
                .add("user-agent", "CrazyE - Android - Version: 2.0.1 - Versioncode: " + String.valueOf(31))
                .add("user-id", String.valueOf(SharedData.userLogin.id))
                .add("timestamp", String.valueOf(timestamp))
                .add("digest", digest)
                .build();

    }

    /**
     * 发起Get请求
     *
     * @param path     路径
     * @param callback 请求回调
     */
    public static void doGet(String path, Callback callback) {
        // Signs the whole path with no parameters, so any query string in path is part of the
        // signed path here.
        Request request = new Request.Builder().headers(getHeaders(new ParameterMap(), path)).url(HOST_NAME + path).build();
        OkHttpClient client = getInstance();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    public static void doGet(String path, ParameterMap paramMap, Callback callback) {
        // Only the part before the first '?' is signed along with paramMap: for "/v2/items?page=2"
        // the digest sees "/v2/items", while the URL keeps the query.
        Request request = new Request.Builder().headers(getHeaders(paramMap, path.split("\\?")[0])).url(HOST_NAME + path).build();
        OkHttpClient client = getInstance();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * 发送请求只请求数据，不设置Http缓存
     */
    public static void doGetWithNew(String path, Callback callback) {
        // A fresh default client per call, so the shared client's cache, timeouts and dispatcher
        // do not apply; headers are still signed the same way.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().headers(getHeaders(new ParameterMap(), path)).url(HOST_NAME + path).build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }


    /**
     * 发起Post请求
     *
     * @param path     路径
     * @param paramMap 参数表
     * @param callback 请求回调
     */
    public static void doPost(String path, ParameterMap paramMap, Callback callback) {
        OkHttpClient client = getInstance();
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        // Each key becomes a form field in the map's iteration order; a null value makes
        // requireNonNull throw NullPointerException here, before anything is sent.
        for (String s1 : paramMap.keySet()) {
            formEncodingBuilder.add(s1, Objects.requireNonNull(paramMap.get(s1)));
        }
        // The same paramMap that fills the body is signed in the headers.
        Call call = client.newCall(new Request.Builder()
                .url(HOST_NAME + path)
                .post(formEncodingBuilder.build())
                .headers(OkHttpUtils.getHeaders(paramMap, path))
                .build());
        call.enqueue(callback);
    }

    /**
     * 发起Put请求
     *
     * @param path     路径
     * @param paramMap 参数表
     * @param callback 请求回调
     */
    public static void doPut(String path, ParameterMap paramMap, Callback callback) {
        OkHttpClient client = getInstance();
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        for (String s1 : paramMap.keySet()) {
            formEncodingBuilder.add(s1, Objects.requireNonNull(paramMap.get(s1)));
        }
        // Same as doPost but with PUT; the body and the signature use the same map.
        Call call = client.newCall(new Request.Builder()
                .url(HOST_NAME + path)
                .put(formEncodingBuilder.build())
                .headers(OkHttpUtils.getHeaders(paramMap, path))
                .build());
        call.enqueue(callback);
    }

    /**
     * 发起Delete请求
     *
     * @param path     路径
     * @param callback 请求回调
     */
    public static void doDelete(String path, Callback callback) {
        OkHttpClient client = getInstance();
        // DELETE without a body, signed with an empty parameter map.
        Call call = client.newCall(new Request.Builder()
                .url(HOST_NAME + path)
                .delete()
                .headers(OkHttpUtils.getHeaders(new ParameterMap(), path))
                .build());
        call.enqueue(callback);
    }

    public static void doDelete(String path, ParameterMap paramMap, Callback callback) {
        OkHttpClient client = getInstance();
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        for (String s1 : paramMap.keySet()) {
            formEncodingBuilder.add(s1, Objects.requireNonNull(paramMap.get(s1)));
        }
        // DELETE carrying the form body, signed with the same map that fills it.
        Call call = client.newCall(new Request.Builder()
                .url(HOST_NAME + path)
                .delete(formEncodingBuilder.build())
                .headers(OkHttpUtils.getHeaders(paramMap, path))
                .build());
        call.enqueue(callback);
    }

    /**
     * 发起文件上传请求（使用了用腾讯云对象存储）
     *
     * @param url      文件上传地址
     * @param file     文件
     * @param inf      请求头参数
     * @param callback 请求回调
     */
    public static void doUploadFile(String url, File file, UploadHeaderInf inf, Callback callback) {
        // Uses the shared client but skips getHeaders: the target is the full url given, not
        // HOST_NAME, and every header comes from inf.
        OkHttpClient client = getInstance();
        // The file is sent as raw bytes with an octet-stream type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // Content-Length is taken from inf rather than measured from the file, so inf must
        // describe this exact file.
        Headers headers = new Headers
                .Builder()
                .add("Host", inf.Host)
                .add("Content-Length", String.valueOf(inf.Content_Length))
                .add("x-cos-acl", inf.x_cos_acl)
                .add("Cache-Control", inf.Cache_Control)
                .add("Authorization", inf.Authorization)
                .build();
        Call call = client.newCall(new Request.Builder()
                .headers(headers)
                .put(requestBody)
                .url(url)
                .build());
        call.enqueue(callback);
    }
}

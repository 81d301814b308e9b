/*
 * Reports the download percentage of Glide image requests to listeners registered under the exact
 * URL string. intercept lets the request proceed and, when a listener is registered for that URL,
 * wraps the response body in ProgressResponseBody. That body's forwarding source counts bytes as
 * Glide reads them and calls the listener whenever the whole percentage changes. Listeners stay in
 * a static map, so callers add one before loading and remove it afterwards.
 */
package com.lorvito.van.radixe.overridemodule.glide;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Glide 下载图片的拦截器：按图片地址把下载进度报给登记的监听
 */
public class ProgressInterceptor implements Interceptor {
    /**
     * A concurrent map, because listeners are added and removed from other threads while intercept
     * runs on network threads. Keys must equal the request URL's toString exactly.
     */
    private static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        LISTENER_MAP.put(url, listener);
    }

    public static void removeListener(String url) {
        LISTENER_MAP.remove(url);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // The listener is looked up after the response headers arrive, so it must be registered
        // before then to receive progress.
        Response response = chain.proceed(chain.request());
        String url = chain.request().url().toString();
        ProgressListener listener = LISTENER_MAP.get(url);
        if (listener == null) {
            return response;
        }
        // Responses with no listener are returned unwrapped.
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }

    /**
     * 边读边报进度的响应体；长度未知时不报
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            // The total is read once. It is -1 when the length is unknown, which turns reporting
            // off.
            long total = body.contentLength();
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read = 0;
                int progress = -1;

                @Override
                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    if (total > 0) {
                        // A count of -1 marks the end of the stream and adds nothing to the
                        // running total.
                        read += count == -1 ? 0 : count;
                        // With a total of 2,000 bytes and 500 read, the percentage is 25. Many
                        // reads within the same percent make only one call, and the listener is
                        // called on the thread reading the body, not the main thread.
                        int now = (int) (read * 100 / total);
                        // progress starts at -1, so the first read always reports, even at 0%.
                        if (now != progress) {
                            progress = now;
                            listener.onProgress(now);
                        }
                    }
                    return count;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // Type and length come from the wrapped body; only reading is intercepted.
            return body.contentLength();
        }

        @NonNull
        @Override
        public BufferedSource source() {
            return source;
        }
    }
}

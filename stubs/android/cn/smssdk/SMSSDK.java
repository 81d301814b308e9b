/*
 * Stand-in for Mob's SMSSDK, a sign-in service that no registry serves: only what the app calls.
 * The code is "sent" by the app's server (the setting api.host), which issues it for the phone;
 * the answer reaches every registered EventHandler on a background thread, as with the real SDK.
 */
package cn.smssdk;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final OkHttpClient client = new OkHttpClient();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Asks for a code for the phone. Refused: RESULT_ERROR with a Throwable whose message is the
     * server's JSON answer, holding an integer "status".
     */
    public static void getVerificationCode(String country, String phone) {
        Request request = new Request.Builder()
                .url(System.getProperty("api.host", "https://api.backend.example") + "/sms/verification_code")
                .post(new FormBody.Builder().add("country", country).add("phone", phone).build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                afterEvent(RESULT_ERROR, new Throwable("{\"status\":-1,\"detail\":\"" + e.getMessage() + "\"}"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    afterEvent(RESULT_COMPLETE, null);
                } else {
                    afterEvent(RESULT_ERROR, new Throwable(body));
                }
            }
        });
    }

    private static void afterEvent(int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
        }
    }
}

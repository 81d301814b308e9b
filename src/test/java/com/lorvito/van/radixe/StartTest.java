/*
 * Covers StartActivity sending a user with no saved login to LoginActivity and finishing itself.
 * It also checks that six requests to an unknown path, each ending in a toast, do not stop a later
 * request from being answered.
 */
package com.lorvito.van.radixe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.module.StartActivity;
import com.lorvito.van.radixe.module.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

    @Test
    public void noSavedLoginOpensLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        LoginActivity login = next(start, LoginActivity.class);
        assertTrue(start.isFinishing());
        assertTrue(login.findViewById(R.id.loginButton).isShown());
    }

    @Test
    public void toastsOnNetworkThreadsDoNotHoldRequests() {
        // Signs in first, so the requests go out with a user's id and token.
        signIn("13900000001");
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            OkHttpUtils.doGet("/v2/nothing", new OkCallBack() {
                @Override
                public void onOK(String json) {
                    answers.add("unexpected");
                }
            });
        }
        // Waits for all six failure toasts, so the next request is sent only after every failing
        // request has ended.
        idleUntil(() -> ShadowToast.shownToastCount() == 6);
        OkHttpUtils.doGet("/v2/universities", new OkCallBack() {
            @Override
            public void onOK(String json) {
                answers.add(json);
            }
        });
        idleUntil(() -> !answers.isEmpty());
        // The answer itself is the failure message, so a wrong reply shows what came back.
        assertTrue(answers.get(0), answers.get(0).contains("云南大学"));
        // The latest toast is the server's not-found text for the unknown path.
        assertEquals("not found: GET /v2/nothing", ShadowToast.getTextOfLatestToast());
    }
}

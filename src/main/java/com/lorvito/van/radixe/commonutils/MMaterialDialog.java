/*
 * Shared dialogs built with MaterialDialogs: a plain pick list, a login-expired prompt that leads
 * back to LoginActivity, and a nickname editor that saves through the server. authFail finds its
 * host screen through BaseActivity.frontActivity, which holds the resumed screen.
 */
package com.lorvito.van.radixe.commonutils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.PromptText;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.login.LoginActivity;
import com.lorvito.van.radixe.overridemodule.IToast;

/**
 * <pre>
 *    desc   : 常用对话框
 * </pre>
 */
public class MMaterialDialog {

    /**
     * 无标题无内容的列表对话框，选择后关闭
     */
    public static void listDialogNoTileNoContent(Context context, String[] items, MaterialDialog.ListCallback callback) {
        // With the default autoDismiss, the dialog closes after the callback receives the chosen
        // item.
        new MaterialDialog.Builder(context)
                .items(items)
                .itemsCallback(callback)
                .show();
    }

    /**
     * 登录失效：告诉用户并回到登录页。可在任意线程调用，对话框显示在当前页面上
     */
    public static void authFail() {
        // Posting to the main looper lets callers on any thread use this. The front screen is read
        // only when the post runs, so the dialog goes on the screen in front at that moment.
        new Handler(Looper.getMainLooper()).post(() -> {
            final BaseActivity activity = BaseActivity.frontActivity;
            // When no screen is resumed, nothing is shown and the user is not sent to login.
            if (activity == null) {
                return;
            }
            new MaterialDialog.Builder(activity)
                    .title(PromptText.InforText.LOGIN_FAIL)
                    .content("请重新登录")
                    .positiveText("重新登录")
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK finishes every activity in the task,
                        // so pressing back on the login screen cannot return to screens of the
                        // expired session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    })
                    .show();
        });
    }

    /**
     * 设置昵称（2-15个字符），服务器接受后存入 SharedData 并关闭；返回显示的对话框
     */
    public static MaterialDialog setNickName(Context context) {
        return new MaterialDialog.Builder(context)
                .title("设置昵称")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(PromptText.InforText.NICKNAME_ILLEGAE, SharedData.userInf.nick_name, (dialog, input) -> {
                })
                .positiveText("确定")
                .negativeText("取消")
                .autoDismiss(false)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    // autoDismiss(false) keeps the dialog open after an invalid name so the user
                    // can try again. The text is trimmed first, so " ab " counts as 2 characters
                    // and passes the check.
                    final String nickName = dialog.getInputEditText().getText().toString().trim();
                    if (nickName.length() < 2 || nickName.length() > 15) {
                        IToast.show(PromptText.InforText.NICKNAME_ILLEGAE);
                        return;
                    }
                    // The dialog is closed only from onOK.
                    OkHttpUtils.doPut("/v2/users", new ParameterMap() {
                        {
                            put("nick_name", nickName);
                        }
                    }, new OkCallBack() {
                        @Override
                        public void onOK(String json) {
                            SharedData.userInf.nick_name = nickName;
                            // Posting to the dialog's own view runs the dismiss on the UI thread,
                            // whatever thread onOK is called on.
                            dialog.getWindow().getDecorView().post(dialog::dismiss);
                        }
                    });
                })
                .show();
    }
}

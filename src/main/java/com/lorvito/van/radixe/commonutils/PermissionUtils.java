/*
 * Asks at runtime, through AndPermission, for the storage or the camera permission group. When the
 * permission is granted, the caller's Action runs with the list of granted permissions. When it is
 * denied, a styled dialog offers to open this app's system settings page. The three nested
 * interfaces each route Action.onAction to a method of their own, so a caller can pass a lambda
 * under that name wherever an Action<List<String>> is expected. No state is kept between calls,
 * and each request is built and started anew.
 */
package com.lorvito.van.radixe.commonutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * <pre>
 *    desc   : 权限相关工具类
 * </pre>
 */
public class PermissionUtils {
    /**
     * The callers' names for the action run once a permission is granted.
     */
    public interface PermissionSuccess extends Action<List<String>> {
        /**
         * This is the single abstract method, so a lambda for this interface becomes
         * requestSuccess and is reached through the default onAction below.
         */
        void requestSuccess(List<String> permissions);

        default void onAction(List<String> permissions) {
            requestSuccess(permissions);
        }
    }

    /**
     * This has the same adapter shape as PermissionSuccess, with onClick as the lambda target;
     * OnRequestPermission below does the same with getPermission.
     */
    public interface PermissionCallback extends Action<List<String>> {
        void onClick(List<String> permissions);

        default void onAction(List<String> permissions) {
            onClick(permissions);
        }
    }

    public interface OnRequestPermission extends Action<List<String>> {
        void getPermission(List<String> permissions);

        default void onAction(List<String> permissions) {
            getPermission(permissions);
        }
    }

    /**
     * Nothing is requested until start() at the end of the chain. The denied lambda also keeps the
     * context to build the dialog and open settings, so that context must still be usable when the
     * user answers.
     */
    public static void getStoragePermission(@NonNull final Context context, final Action<List<String>> action) {
        AndPermission.with(context)
                .runtime()
                .permission(Permission.Group.STORAGE)//获取存储卡读写权限
                .onGranted(action)//允许权限后执行操作
                .onDenied(data -> {//不允许权限后执行方法
                    // The dialog can be cancelled, and its negative button only closes it; only
                    // the positive button leads on, to the settings page.
                    new MaterialStyledDialog.Builder(context)
                            .setTitle(R.string.notice_title)
                            .setDescription(R.string.storge_write_read_denied_message)
                            .setStyle(Style.HEADER_WITH_TITLE)
                            .setHeaderColor(R.color.black)
                            .setScrollable(false)
                            .setCancelable(true)
                            .setNegativeText("知道了")
                            .setPositiveText("去设置")
                            .onPositive((dialog, which) -> jumpToPermissionSettingPage(context))
                            .show();
                })
                .start();

    }

    public static void getCameraPermission(@NonNull final Context context, final Action<List<String>> action) {
        AndPermission.with(context)
                .runtime()
                .permission(Permission.Group.CAMERA)//获取相机权限
                .onGranted(action)//允许权限后执行操作
                .onDenied(data -> {//不允许权限后执行方法
                    new MaterialStyledDialog.Builder(context)
                            .setTitle(R.string.notice_title)
                            .setDescription(R.string.storge_write_read_denied_message)
                            .setStyle(Style.HEADER_WITH_TITLE)
                            .setHeaderColor(R.color.black)
                            .setScrollable(false)
                            .setCancelable(true)
                            .setNegativeText("知道了")
                            .setPositiveText("去设置")
                            .onPositive((dialog, which) -> jumpToPermissionSettingPage(context))
                            .show();
                })
                .start();

    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, which
     * Android otherwise rejects. The package: URI is built from this app's own package name, so
     * the details screen opens for this app.
     */
    private static void jumpToPermissionSettingPage(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}

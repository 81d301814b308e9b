/*
 * Hands a local file to other apps, through a share chooser or a view intent. The file is passed
 * as a FileProvider content Uri with a MIME type guessed from its extension.
 */
package com.lorvito.van.radixe.commonutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * <pre>
 *    desc   : 把文件交给其它应用：分享或打开
 * </pre>
 */
public class ShareUtils {
    /**
     * This must match the authority of a FileProvider registered by the app, or getUriForFile
     * fails.
     */
    private static final String AUTHORITY = "com.lorvito.van.radixe.fileprovider";

    /**
     * 分享文件给好友
     */
    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(context, path));
        // The read grant lets the receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 用其它应用打开文件
     */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(context, path), mimeType(path));
        // NEW_TASK allows starting the activity from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Uri uriOf(Context context, String path) {
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}

/*
 * Builds AddFileInf records, holding path, name, size, extension and modified time, for a local
 * file or for a file picked by Uri. A content Uri is first copied into the app's cache directory,
 * so each result points at a real file path.
 */
package com.lorvito.van.radixe.commonutils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.lorvito.van.radixe.module.share.model.AddFileInf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Locale;

/**
 * <pre>
 *    desc   : 文件工具
 * </pre>
 */
public class FileUtils {

    /**
     * 下载的文件保存时的名字：文件名后加上文件 id，保留扩展名，如 "报告.pdf", 12 → "报告_12.pdf"
     */
    public static String getFileSaveName(String fileName, int fileId) {
        // Only the last dot separates the name from the extension, so "a.tar.gz" with id 3 gives
        // "a.tar_3.gz". A name with no dot gets the suffix at the end.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName + "_" + fileId : fileName.substring(0, dot) + "_" + fileId + fileName.substring(dot);
    }

    /**
     * 本地文件的信息
     */
    public static AddFileInf getAddFileInfFromFile(Context context, File file) {
        AddFileInf addFileInf = new AddFileInf();
        addFileInf.path = file.getAbsolutePath();
        addFileInf.fileName = file.getName();
        addFileInf.size = file.length();
        // The text after the last dot, lower-cased. With no dot, lastIndexOf gives -1 and the
        // whole name becomes the type.
        addFileInf.type = addFileInf.fileName.substring(addFileInf.fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        addFileInf.lastModified = file.lastModified();
        return addFileInf;
    }

    /**
     * 选择的文件（file 或 content Uri）的信息；content Uri 的文件先复制到缓存目录，以便读取和上传
     */
    public static AddFileInf getAddFileInf(Context context, Uri uri) {
        // A file Uri already names a path, so no copy is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return getAddFileInfFromFile(context, new File(uri.getPath()));
        }
        ContentResolver resolver = context.getContentResolver();
        // This name is kept if the provider returns no display name.
        String name = uri.getLastPathSegment();
        // try-with-resources closes the cursor and also accepts a null one.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // The copy is stored under its display name, so a later pick with the same name overwrites
        // it.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Read and write failures are rethrown unchecked, so callers need not declare
            // IOException.
            throw new UncheckedIOException(e);
        }
        return getAddFileInfFromFile(context, copy);
    }
}

/*
 * Formatting helpers: relative and absolute times from Unix seconds, a drawable for a file
 * extension, and a readable file size.
 */
package com.lorvito.van.radixe.commonutils;

import com.lorvito.van.radixe.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <pre>
 *    desc   : 常用方法
 * </pre>
 */
public class CommonMethod {

    /**
     * 秒级时间戳转为相对时间：刚刚、N分钟前、N小时前、N天前，更早的为日期
     */
    public static String dateTranFromSecond(long second) {
        // Seconds since the timestamp. Each band uses integer division, so 7200 seconds ago gives
        // "2小时前" and 5000 gives "1小时前". A timestamp in the future gives a negative count and shows
        // as "刚刚".
        long ago = System.currentTimeMillis() / 1000 - second;
        if (ago < 60) return "刚刚";
        if (ago < 3600) return ago / 60 + "分钟前";
        if (ago < 86400) return ago / 3600 + "小时前";
        if (ago < 86400 * 7) return ago / 86400 + "天前";
        // Seven days or more shows only the date, as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(second * 1000));
    }

    /**
     * 秒级时间戳转为日期时间
     */
    public static String dateTranFromSecondToDate(long second) {
        // second * 1000 turns Unix seconds into the milliseconds that Date expects.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(second * 1000));
    }

    /**
     * 文件类型的图标
     */
    public static int getFileTypeIcon(String fileType) {
        // Null becomes "" and the extension is lower-cased, so "PDF" matches "pdf". Null or an
        // unlisted extension gets file_other, and txt shares the word icon.
        switch (fileType == null ? "" : fileType.toLowerCase(Locale.ROOT)) {
            case "doc":
            case "docx":
            case "txt":
                return R.drawable.file_word;
            case "xls":
            case "xlsx":
                return R.drawable.file_excel;
            case "ppt":
            case "pptx":
                return R.drawable.file_ppt;
            case "pdf":
                return R.drawable.file_pdf;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return R.drawable.file_image;
            default:
                return R.drawable.file_other;
        }
    }

    /**
     * 文件大小：B、KB、MB、GB
     */
    public static String sizeTran(long size) {
        // Thresholds are powers of 1024 and larger units show one decimal, so 1023 gives "1023B"
        // and 1536 gives "1.5KB".
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.CHINA, "%.1fKB", size / 1024.0);
        if (size < 1024 * 1024 * 1024) return String.format(Locale.CHINA, "%.1fMB", size / 1024.0 / 1024);
        return String.format(Locale.CHINA, "%.1fGB", size / 1024.0 / 1024 / 1024);
    }
}

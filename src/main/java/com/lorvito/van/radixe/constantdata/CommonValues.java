package com.lorvito.van.radixe.constantdata;

import com.lorvito.van.radixe.R;

import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 *    desc   : 常量
 * </pre>
 */
public class CommonValues {
    /** 星期一到星期日 */
    public static final List<String> DAY_IN_WEEK_CHAR = Arrays.asList("一", "二", "三", "四", "五", "六", "日");

    /** 头像，按教务处帐号的最后一位数字选择 */
    public static final int[] HEAD_NAME_GIRL = {R.drawable.head_0, R.drawable.head_1, R.drawable.head_2,
            R.drawable.head_3, R.drawable.head_4, R.drawable.head_5, R.drawable.head_6, R.drawable.head_7,
            R.drawable.head_8, R.drawable.head_9};

    /** 课程颜色（按 colorIndex），深色方案 */
    public static final int[] TIME_TABLE_COLOR_DEFAULT = {R.color.course_default_0, R.color.course_default_1,
            R.color.course_default_2, R.color.course_default_3, R.color.course_default_4,
            R.color.course_default_5, R.color.course_default_6, R.color.course_default_7};

    /** 课程颜色（按 colorIndex），浅色方案 */
    public static final int[] TIME_TABLE_COLOR_MEDIUM = {R.color.course_medium_0, R.color.course_medium_1,
            R.color.course_medium_2, R.color.course_medium_3, R.color.course_medium_4,
            R.color.course_medium_5, R.color.course_medium_6, R.color.course_medium_7};
}

package com.lorvito.van.radixe.constantdata;

/**
 * <pre>
 *    desc   : 公用的静态方法
 * </pre>
 * Semesters are written "2018-2019-1": the school year, then the term.
 * (lands with the build; the timetable and grades issues add the rest of its methods)
 */
public class StaticMethod {
    private static final String[] TERM_CHAR = {"一", "二", "三", "四"};

    /**
     * 第 week 周是否有课：week_binary 的第 week 位（从 1 数起）为 1
     */
    public static boolean isCurrentWeek(int week, String week_binary) {
        return week >= 1 && week <= week_binary.length() && week_binary.charAt(week - 1) == '1';
    }

    /**
     * "2018-2019-1" → 20181, larger for later semesters
     */
    public static int semesterInt(String semester) {
        String[] parts = semester.split("-");
        return Integer.parseInt(parts[0]) * 10 + Integer.parseInt(parts[parts.length - 1]);
    }

    /**
     * "2018-2019-1" → "2018-2019 第一学期"
     */
    public static String termYearTran(String semester) {
        int split = semester.lastIndexOf('-');
        return semester.substring(0, split) + " 第" + TERM_CHAR[Integer.parseInt(semester.substring(split + 1)) - 1] + "学期";
    }
}

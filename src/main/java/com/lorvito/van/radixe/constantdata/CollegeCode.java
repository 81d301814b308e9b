package com.lorvito.van.radixe.constantdata;

/**
 * <pre>
 *    desc   :大学代码常量
 * </pre>
 */
public class CollegeCode {

    /**
     * Plain int codes; 0 is a real college here, not an "unset" value.
     */
    public static final int YNU=0;//云南大学
    public static final int BISTU=1;//北京信息科技大学


}

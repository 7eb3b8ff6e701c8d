/*
 * Holds one horoscope entry for a sign, as returned inside a list by the pager adapter's request.
 * The pager adapter and the content layout read these public fields directly.
 */
package com.jalmelio.xingzuo.xingzuofortune.model;

/**
 * json bean of every data
 */

public class POJOHoroscopeDetailData {

    public String DateKey;
    /**
     * Score for the exponent view, which lights this many of its five bars, so 1 to 5 fill one to
     * five bars.
     */
    public int ZHYS;            // 综合运势
    public int AQYS;            // 爱情运势
    public int GZZT;            // 工作状态
    public int LCTZ;
    public String JKZS;         // 健康状况
    public String STZS;
    public String XYYS;         // 幸运颜色
    public int XYSZ;            // 幸运数字
    public String SPXZ;         // 速配星座
    /**
     * Overall text, shown as HTML in the content layout. Its hash code is also the pager item id,
     * so it must be non-null once a list loads.
     */
    public String XZYS;
    public String SYYSD;
    public String CFYSD;
    public String JKYSD;
    public String StartName;
    public int ID;
    public String AQYSD;        // 爱情运势点评
    public int JKYSZS;
    /**
     * Used as the tab title once data has loaded. It is not included in toString.
     */
    public String name;         // 星座名

    @Override
    public String toString() {
        return "POJOHoroscopeDetailData{" +
                "DateKey='" + DateKey + '\'' +
                ", ZHYS=" + ZHYS +
                ", AQYS=" + AQYS +
                ", GZZT=" + GZZT +
                ", LCTZ=" + LCTZ +
                ", JKZS='" + JKZS + '\'' +
                ", STZS='" + STZS + '\'' +
                ", XYYS='" + XYYS + '\'' +
                ", XYSZ=" + XYSZ +
                ", SPXZ='" + SPXZ + '\'' +
                ", XZYS='" + XZYS + '\'' +
                ", SYYSD='" + SYYSD + '\'' +
                ", CFYSD='" + CFYSD + '\'' +
                ", JKYSD='" + JKYSD + '\'' +
                ", StartName='" + StartName + '\'' +
                ", ID=" + ID +
                ", AQYSD='" + AQYSD + '\'' +
                ", JKYSZS=" + JKYSZS +
                '}';
    }
}

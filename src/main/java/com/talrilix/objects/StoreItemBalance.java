/*
 * Plain bean with no explicit constructor, so all four fields start null and are filled only
 * through the setters.
 */
package com.talrilix.objects;

public class StoreItemBalance {
    private Long C ;
    private Double Cmt ;
    private Long Kod ;
    private String Nm ;

    public Long getC() {
        return C;
    }

    public Double getCmt() {
        return Cmt;
    }

    public Long getKod() {
        return Kod;
    }

    public String getNm() {
        return Nm;
    }

    public void setC(Long c) {
        C = c;
    }

    public void setCmt(Double cmt) {
        Cmt = cmt;
    }

    public void setKod(Long kod) {
        Kod = kod;
    }

    public void setNm(String nm) {
        Nm = nm;
    }

    /**
     * Example output: StoreItemBalance{C=5, Cmt=2.5, Kod=17, Nm='Box'}; null fields print as null,
     * and only Nm is quoted.
     */
    @Override
    public String toString() {
        return "StoreItemBalance{" +
                "C=" + C +
                ", Cmt=" + Cmt +
                ", Kod=" + Kod +
                ", Nm='" + Nm + '\'' +
                '}';
    }
}

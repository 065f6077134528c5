/*
 * A mutable bean for one row of sales figures, with five String and six Double fields. It has only
 * the implicit no-argument constructor, so every field starts null and is filled through setters.
 * SalesProfitResponse holds a list of these as its Table.
 */
package com.talrilix.api.model;

public class SalesProfit {

    private String C;
    private String Kod;
    private String Nm;
    /**
     * The numeric fields are boxed Double and stay null until set.
     */
    private Double Cmt;
    private Double ScmM;
    private Double Scm;
    /**
     * ScmAczRev and AczTr are Strings, so any arithmetic on them needs parsing first. Params
     * stores Total_ScmAczRev as a Double.
     */
    private String ScmAczRev;
    private Double Revach;
    private String AczTr;
    private Double ScmNoMaam;
    private Double ScmNoMaamM;

    public String getAczTr() {
        return AczTr;
    }

    public String getC() {
        return C;
    }

    public Double getCmt() {
        return Cmt;
    }

    public String getKod() {
        return Kod;
    }

    public String getNm() {
        return Nm;
    }

    public Double getRevach() {
        return Revach;
    }

    public Double getScm() {
        return Scm;
    }

    public String getScmAczRev() {
        return ScmAczRev;
    }

    public Double getScmM() {
        return ScmM;
    }

    public Double getScmNoMaam() { return ScmNoMaam;}

    public Double getScmNoMaamM() {return ScmNoMaamM;}

    public void setAczTr(String aczTr) {
        AczTr = aczTr;
    }

    public void setC(String c) {
        C = c;
    }

    public void setCmt(Double cmt) {
        Cmt = cmt;
    }

    public void setKod(String kod) {
        Kod = kod;
    }

    public void setNm(String nm) {
        Nm = nm;
    }

    public void setRevach(Double revach) {
        Revach = revach;
    }

    public void setScm(Double scm) {
        Scm = scm;
    }

    public void setScmAczRev(String scmAczRev) {
        ScmAczRev = scmAczRev;
    }

    public void setScmM(Double scmM) {
        ScmM = scmM;
    }

    public void setScmNoMaam(Double scmNoMaam) {ScmNoMaam = scmNoMaam;}

    public void setScmNoMaamM(Double scmNoMaamM) {ScmNoMaamM = scmNoMaamM;}

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an unset C prints as C='null', while an
        // unset Double prints as null without quotes.
        return "SalesProfit{" +
                "C='" + C + '\'' +
                ", Kod='" + Kod + '\'' +
                ", Nm='" + Nm + '\'' +
                ", Cmt=" + Cmt +
                ", ScmM=" + ScmM +
                ", Scm=" + Scm +
                ", ScmAczRev='" + ScmAczRev + '\'' +
                ", Revach=" + Revach +
                ", AczTr='" + AczTr + '\'' +
                '}';
    }
}

/*
 * A mutable holder for nine Double totals, which SalesProfitResponse carries as its Params member.
 * Values arrive through the all-argument constructor or the setters and are read back through
 * matching getters, with no computation, defaults or validation. The names are SalesProfit field
 * names with a Total_ prefix, but nothing here derives them from rows.
 */
package com.talrilix.api.model;

public class Params {
    /**
     * All totals are boxed Double, so a missing value stays null, and unboxing it into a double
     * throws NullPointerException.
     */
    private Double Total_Cmt;
    private Double Total_ScmM;
    private Double Total_Scm;
    private Double Total_ScmAczRev;
    private Double Total_Revach;
    private Double Total_AczRevach;
    private Double Total_ScmAlut;
    private Double Total_ScmNoMaam;
    private Double Total_ScmNoMaamM;

    /**
     * The nine parameters are all Double, so swapping two of them still compiles. The order is
     * Cmt, ScmM, Scm, ScmAczRev, Revach, AczRevach, ScmAlut, ScmNoMaam, ScmNoMaamM.
     */
    public Params(Double total_Cmt, Double total_ScmM, Double total_Scm, Double total_ScmAczRev, Double total_Revach, Double total_AczRevach, Double total_ScmAlut, Double Total_ScmNoMaam, Double Total_ScmNoMaamM) {
        Total_Cmt = total_Cmt;
        Total_ScmM = total_ScmM;
        Total_Scm = total_Scm;
        Total_ScmAczRev = total_ScmAczRev;
        Total_Revach = total_Revach;
        Total_AczRevach = total_AczRevach;
        Total_ScmAlut = total_ScmAlut;
        // These last two parameters are spelled exactly like their fields, so this. is required.
        // Without it, each assignment would write the parameter to itself and leave the field
        // null.
        this.Total_ScmNoMaam = Total_ScmNoMaam;
        this.Total_ScmNoMaamM = Total_ScmNoMaamM;
    }

    /**
     * Accessors are ordered alphabetically, not in constructor order. Each returns or replaces the
     * stored reference as is.
     */
    public Double getTotal_AczRevach() {
        return Total_AczRevach;
    }

    public Double getTotal_Cmt() {
        return Total_Cmt;
    }

    public Double getTotal_Revach() {
        return Total_Revach;
    }

    public Double getTotal_Scm() {
        return Total_Scm;
    }

    public Double getTotal_ScmAczRev() {
        return Total_ScmAczRev;
    }

    public Double getTotal_ScmAlut() {
        return Total_ScmAlut;
    }

    public Double getTotal_ScmM() {
        return Total_ScmM;
    }

    public Double getTotal_ScmNoMaam() {
        return Total_ScmNoMaam;
    }

    public Double getTotal_ScmNoMaamM() {
        return Total_ScmNoMaamM;
    }

    public void setTotal_AczRevach(Double total_AczRevach) {
        Total_AczRevach = total_AczRevach;
    }

    public void setTotal_Cmt(Double total_Cmt) {
        Total_Cmt = total_Cmt;
    }

    public void setTotal_Revach(Double total_Revach) {
        Total_Revach = total_Revach;
    }

    public void setTotal_Scm(Double total_Scm) {
        Total_Scm = total_Scm;
    }

    public void setTotal_ScmAczRev(Double total_ScmAczRev) {
        Total_ScmAczRev = total_ScmAczRev;
    }

    public void setTotal_ScmAlut(Double total_ScmAlut) {
        Total_ScmAlut = total_ScmAlut;
    }

    public void setTotal_ScmM(Double total_ScmM) {
        Total_ScmM = total_ScmM;
    }

    public void setTotal_ScmNoMaam(Double total_ScmNoMaam) {
        Total_ScmNoMaam = total_ScmNoMaam;
    }

    public void setTotal_ScmNoMaamM(Double total_ScmNoMaamM) {
        Total_ScmNoMaamM = total_ScmNoMaamM;
    }

    @Override
    public String toString() {
        // Builds a single-line Params{name=value, ...} string, and a null total prints as the text
        // null.
        return "Params{" +
                "Total_Cmt=" + Total_Cmt +
                ", Total_ScmM=" + Total_ScmM +
                ", Total_Scm=" + Total_Scm +
                ", Total_ScmAczRev=" + Total_ScmAczRev +
                ", Total_Revach=" + Total_Revach +
                ", Total_AczRevach=" + Total_AczRevach +
                ", Total_ScmAlut=" + Total_ScmAlut +
                '}';
    }
}

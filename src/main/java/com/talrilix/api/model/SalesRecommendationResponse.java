/*
 * Holds one response of sales recommendations as plain data: a list of SalesRecommendation rows in
 * Table, a more-rows flag, a total row count and a nested Params object of extra counts and text
 * values. Values come in through the four-argument constructor or the setters and go out through
 * the getters, with no checks or conversion anywhere. The two toString methods give a readable
 * dump of every field, with Params printed inside the outer one.
 */
package com.talrilix.api.model;

import java.util.List;

public class SalesRecommendationResponse {

    /**
     * All fields are boxed types, so any of them may be null; the getters pass null through and
     * toString prints it as null.
     */
    private Boolean HasMoreRows;
    private Integer TotalRows;
    private Params Params;

    /**
     * Params is an inner class, not static, so creating one needs an enclosing instance, as in
     * response.new Params(), and each Params holds a reference to that instance.
     */
    public class Params {

        /**
         * The three counts are Double and the other eight values are String; nothing here parses
         * the strings, so whatever format they arrive in is kept.
         */
        private Double CntPrt;
        private Double CntEndMivza;
        private Double CntMivza;
        private String ItratDaysSpk1;
        private String ItratDaysSpk2;
        private String ItratDaysSpkDate1;
        private String ItratDaysSpkDate2;
        private String ItratDaysSpkDay1;
        private String ItratDaysSpkDay2;
        private String ItratDaysSpkDate2_Save;
        private String SwRikuz;

        public Double getCntEndMivza() {
            return CntEndMivza;
        }

        public Double getCntMivza() {
            return CntMivza;
        }

        public Double getCntPrt() {
            return CntPrt;
        }

        public String getItratDaysSpk1() {
            return ItratDaysSpk1;
        }

        public String getItratDaysSpk2() {
            return ItratDaysSpk2;
        }

        public String getItratDaysSpkDate1() {
            return ItratDaysSpkDate1;
        }

        public String getItratDaysSpkDate2() {
            return ItratDaysSpkDate2;
        }

        public String getItratDaysSpkDate2_Save() {
            return ItratDaysSpkDate2_Save;
        }

        public String getItratDaysSpkDay1() {
            return ItratDaysSpkDay1;
        }

        public String getItratDaysSpkDay2() {
            return ItratDaysSpkDay2;
        }

        public String getSwRikuz() {
            return SwRikuz;
        }

        public void setCntEndMivza(Double CntEndMivza) {
            this.CntEndMivza = CntEndMivza;
        }

        public void setCntMivza(Double CntMivza) {
            this.CntMivza = CntMivza;
        }

        public void setCntPrt(Double CntPrt) {
            this.CntPrt = CntPrt;
        }

        public void setItratDaysSpk1(String ItratDaysSpk1) {
            this.ItratDaysSpk1 = ItratDaysSpk1;
        }

        public void setItratDaysSpk2(String ItratDaysSpk2) {
            this.ItratDaysSpk2 = ItratDaysSpk2;
        }

        public void setItratDaysSpkDate1(String ItratDaysSpkDate1) {
            this.ItratDaysSpkDate1 = ItratDaysSpkDate1;
        }

        public void setItratDaysSpkDate2(String ItratDaysSpkDate2) {
            this.ItratDaysSpkDate2 = ItratDaysSpkDate2;
        }

        public void setItratDaysSpkDate2_Save(String ItratDaysSpkDate2_Save) {
            this.ItratDaysSpkDate2_Save = ItratDaysSpkDate2_Save;
        }

        public void setItratDaysSpkDay1(String ItratDaysSpkDay1) {
            this.ItratDaysSpkDay1 = ItratDaysSpkDay1;
        }

        public void setItratDaysSpkDay2(String ItratDaysSpkDay2) {
            this.ItratDaysSpkDay2 = ItratDaysSpkDay2;
        }

        public void setSwRikuz(String SwRikuz) {
            this.SwRikuz = SwRikuz;
        }

        /**
         * String values are wrapped in single quotes and counts are not, so a null string prints
         * as 'null' and a null count as null; for example CntPrt 3.0 with SwRikuz unset gives
         * CntPrt=3.0 at the start and SwRikuz='null' at the end.
         */
        @Override
        public String toString() {
            return "Params{" +
                    "CntPrt=" + CntPrt +
                    ", CntEndMivza=" + CntEndMivza +
                    ", CntMivza=" + CntMivza +
                    ", ItratDaysSpk1='" + ItratDaysSpk1 + '\'' +
                    ", ItratDaysSpk2='" + ItratDaysSpk2 + '\'' +
                    ", ItratDaysSpkDate1='" + ItratDaysSpkDate1 + '\'' +
                    ", ItratDaysSpkDate2='" + ItratDaysSpkDate2 + '\'' +
                    ", ItratDaysSpkDay1='" + ItratDaysSpkDay1 + '\'' +
                    ", ItratDaysSpkDay2='" + ItratDaysSpkDay2 + '\'' +
                    ", ItratDaysSpkDate2_Save='" + ItratDaysSpkDate2_Save + '\'' +
                    ", SwRikuz='" + SwRikuz + '\'' +
                    '}';
        }
    }

    /**
     * The getter returns this same list, so rows added or removed through getTable change this
     * response.
     */
    private List<SalesRecommendation> Table;

    /**
     * Stores all four values as given; TotalRows is not compared with the size of table, so the
     * two can disagree.
     */
    public SalesRecommendationResponse(Boolean hasMoreRows, Integer totalRows, Params params, List<SalesRecommendation> table) {
        HasMoreRows = hasMoreRows;
        TotalRows = totalRows;
        Params = params;
        Table = table;
    }

    public Boolean getHasMoreRows() {
        return HasMoreRows;
    }

    public Params getParams() {
        return Params;
    }

    public List<SalesRecommendation> getTable() {
        return Table;
    }

    public Integer getTotalRows() {
        return TotalRows;
    }

    public void setHasMoreRows(Boolean hasMoreRows) {
        HasMoreRows = hasMoreRows;
    }

    public void setParams(SalesRecommendationResponse.Params params) {
        Params = params;
    }

    public void setTable(List<SalesRecommendation> table) {
        Table = table;
    }

    /**
     * Besides the constructor, the only way to change TotalRows, which getTotalRows reads back.
     */
    public void setTotajydlRows(Integer totajydlRows) {
        TotalRows = totajydlRows;
    }

    @Override
    public String toString() {
        return "SalesRecommendationResponse{" +
                "HasMoreRows=" + HasMoreRows +
                ", TotalRows=" + TotalRows +
                ", Params=" + Params +
                ", Table=" + Table +
                '}';
    }
}

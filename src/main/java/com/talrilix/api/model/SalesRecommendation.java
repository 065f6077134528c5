/*
 * Holds one sales recommendation record as a flat set of nullable fields, which are filled from a
 * JSONObject and written back to one. The constructor reads each key inside its own try block, so
 * a missing or mistyped key leaves only that field at its default while the other keys still load.
 * Most getters and setters pass values straight through, and a few accessors are named differently
 * from the JSON keys they serve. toJSON reads the fields back through those getters under the same
 * key names the constructor reads, and toString renders them as one line for logs.
 */
package com.talrilix.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable record with no validation: any setter can overwrite a value loaded from JSON, and toJSON
 * emits whatever the fields hold at that moment.
 */
public class SalesRecommendation {
    /**
     * Boxed Integer and Double fields start as null. A null value therefore means the key was
     * absent or could not be read from the source JSON; it does not mean zero.
     */
    private Integer C;
    private Integer SwEndMivza;
    private Integer Onot;
    private Integer SwNew;
    private Integer SwMhrUp;
    private Integer SwShakil;
    /**
     * SLine, SColumn and SHeight are reached through getLine, getColumn and getFloor, and MidaNm
     * through getMeasure. The fields and JSON keys keep these spellings.
     */
    private String SLine;
    private String MidaNm;
    private String SColumn;
    private String SHeight;
    private Double Kod;
    private Double CmtAmr;
    private String Nm;
    private String Spk;
    private String SpkNm;
    private Double MivzaType;
    private Double ItraV;
    private Double WeekSell;
    private Double MonthSell;
    private Double OnAzmama;
    private Double Mumlaz;
    private Double OrderTo;
    private Double DaysForCalcAmlazaRcs;
    private Double SellMivza;
    private Double SellYomi;
    private Double ZefiMchr;
    private Double ZefiMchrMivza;
    private Double ItratMivza;
    private Double SellYomiMivzaKodem;
    private String FromDateMivzaKodem;
    private String ToDateMivzaKodem;
    private Double MekdemGidolMechira;
    private Double AczGibuyMivzaMhr;
    private Double MhrKnia_Next;
    private Double MhrKnia_Now;
    private Double AczMadafMin;
    private Double Q1234;
    private Double SwAmlazaByDayOfTheWeek;
    private Double Sw216CalcAmlaza;
    private Double MivzaSell;
    private Double Sell;
    private Double Z;
    private Double ZefiMchrMivzaMechashzv;
    private Double CmtViewTmp;
    private Double KizuzBama;
    private String MikumFromDate;
    private String MikumToDate;
    private Double AczMekademMivzaBuy;
    /**
     * Setting null here changes nothing, since an unassigned String field already defaults to
     * null.
     */
    private String KodRikuz = null;
    private String NmRikuz ;
    private Double Supak;
    private Double DifDate;
    /**
     * Primitive, so it starts at 0.0 and cannot record absence. A record built without a MlayMadaf
     * key reads back 0.0, the same as a real zero.
     */
    private double MlayMadaf ;
    /**
     * Starts false rather than null, so a record built from JSON without an update key reports
     * false.
     */
    private Boolean update = false;
    /**
     * Exposed through getImage and setImage, but read and written under the JSON key PicSrc.
     */
    private String PicSrc;

    public Double getOrderTo() {
        return OrderTo;
    }

    public void setOrderTo(Double orderTo) {
        OrderTo = orderTo;
    }



    /**
     * Builds the record key by key, with each read in its own try block so that a failure on one
     * key skips only that field. For example, if "Kod" holds "abc", Kod stays null and every later
     * key still loads. A null jsonObject makes each call throw NullPointerException, and the
     * catches absorb it, so the result holds only defaults. Nothing is logged, so a misspelled key
     * name here silently leaves its field empty.
     */
    public SalesRecommendation(JSONObject jsonObject)
    {

        try {
            // getInt accepts any JSON number and truncates it, so "C": 2.7 stores 2. A missing key
            // or a value that cannot be read as a number throws, and C stays null.
            this.setC(jsonObject.getInt("C"));
        } catch (Exception e) {
        }

        try {
            this.setSwEndMivza(jsonObject.getInt("SwEndMivza"));
        } catch (Exception e) {
        }

        try {
            this.setOnot(jsonObject.getInt("Onot"));
        } catch (Exception e) {
        }

        try {
            this.setSwNew(jsonObject.getInt("SwNew"));
        } catch (Exception e) {
        }

        try {
            this.setSwMhrUp(jsonObject.getInt("SwMhrUp"));
        } catch (Exception e) {
        }

        try {
            this.setSwShakil(jsonObject.getInt("SwShakil"));
        } catch (Exception e) {
        }

        try {
            // MidaNm goes to the field behind setMeasure. The next three keys likewise feed
            // setLine, setColumn and setFloor.
            this.setMeasure(jsonObject.getString("MidaNm"));
        } catch (Exception e) {
        }

        try {
            this.setLine(jsonObject.getString("SLine"));
        } catch (Exception e) {
        }

        try {
            this.setColumn(jsonObject.getString("SColumn"));
        } catch (Exception e) {
        }

        try {
            this.setFloor(jsonObject.getString("SHeight"));
        } catch (Exception e) {
        }

        try {
            // Kod is read as a double, so an integer code such as 1234 is stored and later
            // returned as 1234.0.
            this.setKod(jsonObject.getDouble("Kod"));
        } catch (Exception e) {
        }


        try {
            this.setNm(jsonObject.getString("Nm"));
        } catch (Exception e) {
        }

        try {
            this.setSpk(jsonObject.getString("Spk"));
        } catch (Exception e) {
        }

        try {
            this.setSpkNm(jsonObject.getString("SpkNm"));
        } catch (Exception e) {
        }

        try {
            this.setMivzaType(jsonObject.getDouble("MivzaType"));
        } catch (Exception e) {
        }

        try {
            this.setItraV(jsonObject.getDouble("ItraV"));
        } catch (Exception e) {
        }

        try {
            this.setWeekSell(jsonObject.getDouble("WeekSell"));
        } catch (Exception e) {
        }

        try {
            this.setMonthSell(jsonObject.getDouble("MonthSell"));
        } catch (Exception e) {
        }

        try {
            this.setOnAzmama(jsonObject.getDouble("OnAzmama"));
        } catch (Exception e) {
        }

        try {
            this.setMumlaz(jsonObject.getDouble("Mumlaz"));
        } catch (Exception e) {
        }

        try {
            this.setDaysForCalcAmlazaRcs(jsonObject.getDouble("DaysForCalcAmlazaRcs"));
        } catch (Exception e) {
        }

        try {
            this.setSellMivza(jsonObject.getDouble("SellMivza"));
        } catch (Exception e) {
        }

        try {
            this.setSellYomi(jsonObject.getDouble("SellYomi"));
        } catch (Exception e) {
        }

        try {
            this.setZefiMchr(jsonObject.getDouble("ZefiMchr"));
        } catch (Exception e) {
        }

        try {
            this.setZefiMchrMivza(jsonObject.getDouble("ZefiMchrMivza"));
        } catch (Exception e) {
        }

        try {
            this.setItratMivza(jsonObject.getDouble("ItratMivza"));
        } catch (Exception e) {
        }

        try {
            this.setSellYomiMivzaKodem(jsonObject.getDouble("SellYomiMivzaKodem"));
        } catch (Exception e) {
        }

        try {
            // Both dates of the earlier period are kept as raw strings with no parsing. Whatever
            // format the source sends passes through to toJSON unchanged.
            this.setFromDateMivzaKodem(jsonObject.getString("FromDateMivzaKodem"));
        } catch (Exception e) {
        }

        try {
            this.setToDateMivzaKodem(jsonObject.getString("ToDateMivzaKodem"));
        } catch (Exception e) {
        }

        try {
            this.setMekdemGidolMechira(jsonObject.getDouble("MekdemGidolMechira"));
        } catch (Exception e) {
        }

        try {
            this.setAczGibuyMivzaMhr(jsonObject.getDouble("AczGibuyMivzaMhr"));
        } catch (Exception e) {
        }

        try {
            this.setMhrKnia_Next(jsonObject.getDouble("MhrKnia_Next"));
        } catch (Exception e) {
        }

        try {
            this.setMhrKnia_Now(jsonObject.getDouble("MhrKnia_Now"));
        } catch (Exception e) {
        }

        try {
            this.setAczMadafMin(jsonObject.getDouble("AczMadafMin"));
        } catch (Exception e) {
        }

        try {
            this.setQ1234(jsonObject.getDouble("Q1234"));
        } catch (Exception e) {
        }

        try {
            // These two switch-style keys are read with getDouble, unlike the Integer Sw flags
            // read earlier, so a value of 1 is kept as 1.0.
            this.setSwAmlazaByDayOfTheWeek(jsonObject.getDouble("SwAmlazaByDayOfTheWeek"));
        } catch (Exception e) {
        }

        try {
            this.setSw216CalcAmlaza(jsonObject.getDouble("Sw216CalcAmlaza"));
        } catch (Exception e) {
        }

        try {
            this.setMivzaSell(jsonObject.getDouble("MivzaSell"));
        } catch (Exception e) {
        }

        try {
            this.setSell(jsonObject.getDouble("Sell"));
        } catch (Exception e) {
        }

        try {
            this.setZ(jsonObject.getDouble("Z"));
        } catch (Exception e) {
        }

        try {
            this.setZefiMchrMivzaMechashzv(jsonObject.getDouble("ZefiMchrMivzaMechashzv"));
        } catch (Exception e) {
        }

        try {
            this.setCmtViewTmp(jsonObject.getDouble("CmtViewTmp"));
        } catch (Exception e) {
        }

        try {
            this.setKizuzBama(jsonObject.getDouble("KizuzBama"));
        } catch (Exception e) {
        }

        try {
            // CmtAmr is read here rather than next to Kod. The order does not matter, because each
            // key is read independently.
            this.setCmtAmr(jsonObject.getDouble("CmtAmr"));
        } catch (Exception e) {
        }

        try {
            // Like the earlier dates, these are stored verbatim as strings with no date checks.
            this.setMikumFromDate(jsonObject.getString("MikumFromDate"));
        } catch (Exception e) {
        }

        try {
            this.setMikumToDate(jsonObject.getString("MikumToDate"));
        } catch (Exception e) {
        }

        try {
            this.setAczMekademMivzaBuy(jsonObject.getDouble("AczMekademMivzaBuy"));
        } catch (Exception e) {
        }

        try {
            this.setKodRikuz(jsonObject.getString("KodRikuz"));
        } catch (Exception e) {
        }

        try {
            this.setNmRikuz(jsonObject.getString("NmRikuz"));
        } catch (Exception e) {
        }

        try {
            this.setSupak(jsonObject.getDouble("Supak"));
        } catch (Exception e) {
        }

        try {
            this.setDifDate(jsonObject.getDouble("DifDate"));
        } catch (Exception e) {
        }

        try {
            // A missing or non-numeric MlayMadaf leaves the primitive at 0.0.
            this.setMlayMadaf(jsonObject.getDouble("MlayMadaf"));
        } catch (Exception e) {
        }
        try {
            // getBoolean accepts JSON true or false, or the strings "true" and "false" in any
            // case. Anything else throws and update keeps its false default.
            this.setUpdate(jsonObject.getBoolean("update"));
        } catch (Exception e) {
        }

        try {
            // PicSrc is stored through setImage, so callers read it back with getImage.
            this.setImage(jsonObject.getString("PicSrc"));
        } catch (Exception e) {
        }

        try {
            // OrderTo is read last, and its position has no effect on the other fields.
            this.setOrderTo(jsonObject.getDouble("OrderTo"));
        } catch (Exception e) {
        }
    }

    public Double getAczGibuyMivzaMhr() {
        return AczGibuyMivzaMhr;
    }

    public Double getAczMadafMin() {
        return AczMadafMin;
    }

    public Double getAczMekademMivzaBuy() {
        return AczMekademMivzaBuy;
    }

    public Integer getC() {
        return C;
    }

    public Double getCmtAmr() {
        return CmtAmr;
    }

    public Double getCmtViewTmp() {
        return CmtViewTmp;
    }

    /**
     * Returns the value loaded from the JSON key SColumn.
     */
    public String getColumn() {
        return SColumn;
    }

    public Double getDaysForCalcAmlazaRcs() {
        return DaysForCalcAmlazaRcs;
    }

    public Double getDifDate() {
        return DifDate;
    }

    /**
     * Returns the value loaded from the JSON key SHeight.
     */
    public String getFloor() {
        return SHeight;
    }

    public String getFromDateMivzaKodem() {
        return FromDateMivzaKodem;
    }

    /**
     * Returns the value loaded from the JSON key PicSrc.
     */
    public String getImage() {
        return PicSrc;
    }

    public Double getItraV() {
        return ItraV;
    }

    public Double getItratMivza() {
        return ItratMivza;
    }

    public Double getKizuzBama() {
        return KizuzBama;
    }

    public Double getKod() {
        return Kod;
    }

    public String getKodRikuz() {
        return KodRikuz;
    }

    /**
     * Returns the value loaded from the JSON key SLine.
     */
    public String getLine() {
        return SLine;
    }

    /**
     * Returns the value loaded from the JSON key MidaNm.
     */
    public String getMeasure() {
        return MidaNm;
    }

    public Double getMekdemGidolMechira() {
        return MekdemGidolMechira;
    }

    public Double getMhrKnia_Next() {
        return MhrKnia_Next;
    }

    public Double getMhrKnia_Now() {
        return MhrKnia_Now;
    }

    public String getMikumFromDate() {
        return MikumFromDate;
    }

    public String getMikumToDate() {
        return MikumToDate;
    }

    public Double getMivzaSell() {
        return MivzaSell;
    }

    public Double getMivzaType() {
        return MivzaType;
    }

    /**
     * Never null, because the backing field is primitive. Callers get 0.0 when the key was missing
     * on input.
     */
    public double getMlayMadaf() {
        return MlayMadaf;
    }

    public Double getMonthSell() {
        return MonthSell;
    }

    public Double getMumlaz() {
        return Mumlaz;
    }

    public String getNm() {
        return Nm;
    }

    public String getNmRikuz() {
        return NmRikuz;
    }

    public Double getOnAzmama() {
        return OnAzmama;
    }

    public Integer getOnot() {
        return Onot;
    }

    public Double getQ1234() {
        return Q1234;
    }

    public Double getSell() {
        return Sell;
    }

    public Double getSellMivza() {
        return SellMivza;
    }

    public Double getSellYomi() {
        return SellYomi;
    }

    public Double getSellYomiMivzaKodem() {
        return SellYomiMivzaKodem;
    }

    public String getSpk() {
        return Spk;
    }

    public String getSpkNm() {
        return SpkNm;
    }

    public Double getSupak() {
        return Supak;
    }

    public Double getSw216CalcAmlaza() {
        return Sw216CalcAmlaza;
    }

    public Double getSwAmlazaByDayOfTheWeek() {
        return SwAmlazaByDayOfTheWeek;
    }

    public Integer getSwEndMivza() {
        return SwEndMivza;
    }

    public Integer getSwMhrUp() {
        return SwMhrUp;
    }

    public Integer getSwNew() {
        return SwNew;
    }

    public Integer getSwShakil() {
        return SwShakil;
    }

    public String getToDateMivzaKodem() {
        return ToDateMivzaKodem;
    }

    /**
     * Returns false by default. It returns null only after an explicit setUpdate(null).
     */
    public Boolean getUpdate() {
        return update;
    }

    public Double getWeekSell() {
        return WeekSell;
    }

    public Double getZ() {
        return Z;
    }

    public Double getZefiMchr() {
        return ZefiMchr;
    }

    public Double getZefiMchrMivza() {
        return ZefiMchrMivza;
    }

    public Double getZefiMchrMivzaMechashzv() {
        return ZefiMchrMivzaMechashzv;
    }

    public void setAczGibuyMivzaMhr(Double aczGibuyMivzaMhr) {
        AczGibuyMivzaMhr = aczGibuyMivzaMhr;
    }

    public void setAczMadafMin(Double aczMadafMin) {
        AczMadafMin = aczMadafMin;
    }

    public void setAczMekademMivzaBuy(Double aczMekademMivzaBuy) {
        AczMekademMivzaBuy = aczMekademMivzaBuy;
    }

    public void setC(Integer c) {
        C = c;
    }

    public void setCmtAmr(Double cmtAmr) {
        CmtAmr = cmtAmr;
    }

    public void setCmtViewTmp(Double cmtViewTmp) {
        CmtViewTmp = cmtViewTmp;
    }

    /**
     * Stores the value that toJSON writes back under the key SColumn.
     */
    public void setColumn(String SColumn) {
        this.SColumn = SColumn;
    }

    public void setDaysForCalcAmlazaRcs(Double daysForCalcAmlazaRcs) {
        DaysForCalcAmlazaRcs = daysForCalcAmlazaRcs;
    }

    public void setDifDate(Double difDate) {
        DifDate = difDate;
    }

    /**
     * Stores the value that toJSON writes back under the key SHeight.
     */
    public void setFloor(String SHeight) {
        this.SHeight = SHeight;
    }

    public void setFromDateMivzaKodem(String fromDateMivzaKodem) {
        FromDateMivzaKodem = fromDateMivzaKodem;
    }

    /**
     * Stores the value that toJSON writes back under the key PicSrc.
     */
    public void setImage(String imgSrc) {
        PicSrc = imgSrc;
    }

    public void setItraV(Double itraV) {
        ItraV = itraV;
    }

    public void setItratMivza(Double itratMivza) {
        ItratMivza = itratMivza;
    }

    public void setKizuzBama(Double kizuzBama) {
        KizuzBama = kizuzBama;
    }

    public void setKod(Double kod) {
        Kod = kod;
    }

    public void setKodRikuz(String kodRikuz) {
        KodRikuz = kodRikuz;
    }

    /**
     * Stores the value that toJSON writes back under the key SLine.
     */
    public void setLine(String SLine) {
        this.SLine = SLine;
    }

    /**
     * Stores the value that toJSON writes back under the key MidaNm.
     */
    public void setMeasure(String midaNm) {
        MidaNm = midaNm;
    }

    public void setMekdemGidolMechira(Double mekdemGidolMechira) {
        MekdemGidolMechira = mekdemGidolMechira;
    }

    public void setMhrKnia_Next(Double mhrKnia_Next) {
        MhrKnia_Next = mhrKnia_Next;
    }

    public void setMhrKnia_Now(Double mhrKnia_Now) {
        MhrKnia_Now = mhrKnia_Now;
    }

    public void setMikumFromDate(String mikumFromDate) {
        MikumFromDate = mikumFromDate;
    }

    public void setMikumToDate(String mikumToDate) {
        MikumToDate = mikumToDate;
    }

    public void setMivzaSell(Double mivzaSell) {
        MivzaSell = mivzaSell;
    }

    public void setMivzaType(Double mivzaType) {
        MivzaType = mivzaType;
    }

    /**
     * Takes a primitive, so a caller passing a null Double would hit a NullPointerException on
     * unboxing before this body runs.
     */
    public void setMlayMadaf(double mlayMadaf) {
        MlayMadaf = mlayMadaf;
    }

    public void setMonthSell(Double monthSell) {
        MonthSell = monthSell;
    }

    public void setMumlaz(Double mumlaz) {
        Mumlaz = mumlaz;
    }

    public void setNm(String nm) {
        Nm = nm;
    }

    public void setNmRikuz(String nmRikuz) {
        NmRikuz = nmRikuz;
    }

    public void setOnAzmama(Double onAzmama) {
        OnAzmama = onAzmama;
    }

    public void setOnot(Integer onot) {
        Onot = onot;
    }

    public void setQ1234(Double q1234) {
        Q1234 = q1234;
    }

    public void setSell(Double sell) {
        Sell = sell;
    }

    public void setSellMivza(Double sellMivza) {
        SellMivza = sellMivza;
    }

    public void setSellYomi(Double sellYomi) {
        SellYomi = sellYomi;
    }

    public void setSellYomiMivzaKodem(Double sellYomiMivzaKodem) {
        SellYomiMivzaKodem = sellYomiMivzaKodem;
    }

    public void setSpk(String spk) {
        Spk = spk;
    }

    public void setSpkNm(String spkNm) {
        SpkNm = spkNm;
    }

    public void setSupak(Double supak) {
        Supak = supak;
    }

    public void setSw216CalcAmlaza(Double sw216CalcAmlaza) {
        Sw216CalcAmlaza = sw216CalcAmlaza;
    }

    public void setSwAmlazaByDayOfTheWeek(Double swAmlazaByDayOfTheWeek) {
        SwAmlazaByDayOfTheWeek = swAmlazaByDayOfTheWeek;
    }

    public void setSwEndMivza(Integer swEndMivza) {
        SwEndMivza = swEndMivza;
    }

    public void setSwMhrUp(Integer swMhrUp) {
        SwMhrUp = swMhrUp;
    }

    public void setSwNew(Integer swNew) {
        SwNew = swNew;
    }

    public void setSwShakil(Integer swShakil) {
    }

    public void setToDateMivzaKodem(String toDateMivzaKodem) {
        ToDateMivzaKodem = toDateMivzaKodem;
    }

    /**
     * Accepts null. After that, toJSON's put drops the update key instead of writing a boolean.
     */
    public void setUpdate(Boolean u) {
        update = u;
    }

    public void setWeekSell(Double weekSell) {
        WeekSell = weekSell;
    }

    public void setZ(Double z) {
        Z = z;
    }

    public void setZefiMchr(Double zefiMchr) {
        ZefiMchr = zefiMchr;
    }

    public void setZefiMchrMivza(Double zefiMchrMivza) {
        ZefiMchrMivza = zefiMchrMivza;
    }

    public void setZefiMchrMivzaMechashzv(Double zefiMchrMivzaMechashzv) {
        ZefiMchrMivzaMechashzv = zefiMchrMivzaMechashzv;
    }



    /**
     * Writes each field through its getter under the key name the constructor reads, so the output
     * can be fed back into the constructor. A null field makes put remove the key instead of
     * writing JSON null, so inputs that were absent stay absent. A Double holding NaN or an
     * infinity makes put throw JSONException, which this method passes on to the caller.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObjectArray = new JSONObject();

        // Flat object with one entry per field and no nesting.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("C", this.getC());
        jsonObject.put("SwEndMivza", this.getSwEndMivza());
        jsonObject.put("Onot", this.getOnot());
        jsonObject.put("SwNew", this.getSwNew());
        jsonObject.put("SwMhrUp", this.getSwMhrUp());
        jsonObject.put("SwShakil", this.getSwShakil());
        jsonObject.put("MidaNm", this.getMeasure());
        jsonObject.put("SLine", this.getLine());
        jsonObject.put("SColumn", this.getColumn());
        jsonObject.put("SHeight", this.getFloor());
        jsonObject.put("Kod", this.getKod());
        jsonObject.put("CmtAmr", this.getCmtAmr());
        jsonObject.put("Nm", this.getNm());
        jsonObject.put("Spk", this.getSpk());
        jsonObject.put("SpkNm", this.getSpkNm());
        jsonObject.put("MivzaType", this.getMivzaType());
        jsonObject.put("ItraV", this.getItraV());
        jsonObject.put("WeekSell", this.getWeekSell());
        jsonObject.put("MonthSell", this.getMonthSell());
        jsonObject.put("OnAzmama", this.getOnAzmama());
        jsonObject.put("Mumlaz", this.getMumlaz());
        jsonObject.put("DaysForCalcAmlazaRcs", this.getDaysForCalcAmlazaRcs());
        jsonObject.put("SellMivza", this.getSellMivza());
        jsonObject.put("SellYomi", this.getSellYomi());
        jsonObject.put("ZefiMchr", this.getZefiMchr());
        jsonObject.put("ZefiMchrMivza", this.getZefiMchrMivza());
        jsonObject.put("ItratMivza", this.getItratMivza());
        jsonObject.put("SellYomiMivzaKodem", this.getSellYomiMivzaKodem());
        jsonObject.put("FromDateMivzaKodem", this.getFromDateMivzaKodem());
        jsonObject.put("ToDateMivzaKodem", this.getToDateMivzaKodem());
        jsonObject.put("MekdemGidolMechira", this.getMekdemGidolMechira());
        jsonObject.put("AczGibuyMivzaMhr", this.getAczGibuyMivzaMhr());
        jsonObject.put("MhrKnia_Next", this.getMhrKnia_Next());
        jsonObject.put("MhrKnia_Now", this.getMhrKnia_Now());
        jsonObject.put("AczMadafMin", this.getAczMadafMin());
        jsonObject.put("Q1234", this.getQ1234());
        jsonObject.put("SwAmlazaByDayOfTheWeek", this.getSwAmlazaByDayOfTheWeek());
        jsonObject.put("Sw216CalcAmlaza", this.getSw216CalcAmlaza());
        jsonObject.put("MivzaSell", this.getMivzaSell());
        jsonObject.put("Sell", this.getSell());
        jsonObject.put("Z", this.getZ());
        jsonObject.put("ZefiMchrMivzaMechashzv", this.getZefiMchrMivzaMechashzv());
        jsonObject.put("CmtViewTmp", this.getCmtViewTmp());
        jsonObject.put("KizuzBama", this.getKizuzBama());
        jsonObject.put("CmtAmr", this.getCmtAmr());
        jsonObject.put("MikumFromDate", this.getMikumFromDate());
        jsonObject.put("MikumToDate", this.getMikumToDate());
        jsonObject.put("AczMekademMivzaBuy", this.getAczMekademMivzaBuy());
        jsonObject.put("KodRikuz", this.getKodRikuz());
        jsonObject.put("NmRikuz", this.getNmRikuz());
        jsonObject.put("Supak", this.getSupak());
        jsonObject.put("DifDate", this.getDifDate());
        // Always present in the output, because the getter returns a primitive. It is 0.0 when the
        // input lacked the key.
        jsonObject.put("MlayMadaf", this.getMlayMadaf());
        // Written as a JSON boolean, false unless the input or a setter supplied true.
        jsonObject.put("update", this.getUpdate());
        jsonObject.put("PicSrc",this.getImage());
        jsonObject.put("OrderTo", this.getOrderTo());

        // Keys whose getters returned null are absent from this object, so consumers must treat a
        // missing key as unknown.
        return jsonObject;
    }

    /**
     * Builds a one-line dump for debugging, with null fields printed as the word null. Nm, Spk,
     * SpkNm, the date strings, KodRikuz and NmRikuz are wrapped in single quotes, while SLine,
     * MidaNm, SColumn, SHeight and PicSrc are printed bare.
     */
    @Override
    public String toString() {
        return "SalesRecommendation{" +
                "C=" + C +
                ", SwEndMivza=" + SwEndMivza +
                ", Onot=" + Onot +
                ", SwNew=" + SwNew +
                ", SwMhrUp=" + SwMhrUp +
                ", SwShakil=" + SwShakil +
                ", SLine=" + SLine +
                ", MidaNm=" + MidaNm +
                ", SColumn=" + SColumn +
                ", SHeight=" + SHeight +
                ", Kod=" + Kod +
                ", Nm='" + Nm + '\'' +
                ", Spk='" + Spk + '\'' +
                ", SpkNm='" + SpkNm + '\'' +
                ", MivzaType=" + MivzaType +
                ", ItraV=" + ItraV +
                ", WeekSell=" + WeekSell +
                ", MonthSell=" + MonthSell +
                ", OnAzmama=" + OnAzmama +
                ", Mumlaz=" + Mumlaz +
                ", OrderTo=" + OrderTo +
                ", DaysForCalcAmlazaRcs=" + DaysForCalcAmlazaRcs +
                ", SellMivza=" + SellMivza +
                ", SellYomi=" + SellYomi +
                ", ZefiMchr=" + ZefiMchr +
                ", ZefiMchrMivza=" + ZefiMchrMivza +
                ", ItratMivza=" + ItratMivza +
                ", SellYomiMivzaKodem=" + SellYomiMivzaKodem +
                ", FromDateMivzaKodem='" + FromDateMivzaKodem + '\'' +
                ", ToDateMivzaKodem='" + ToDateMivzaKodem + '\'' +
                ", MekdemGidolMechira=" + MekdemGidolMechira +
                ", AczGibuyMivzaMhr=" + AczGibuyMivzaMhr +
                ", MhrKnia_Next=" + MhrKnia_Next +
                ", MhrKnia_Now=" + MhrKnia_Now +
                ", AczMadafMin=" + AczMadafMin +
                ", Q1234=" + Q1234 +
                ", SwAmlazaByDayOfTheWeek=" + SwAmlazaByDayOfTheWeek +
                ", Sw216CalcAmlaza=" + Sw216CalcAmlaza +
                ", MivzaSell=" + MivzaSell +
                ", Sell=" + Sell +
                ", Z=" + Z +
                ", ZefiMchrMivzaMechashzv=" + ZefiMchrMivzaMechashzv +
                ", CmtViewTmp=" + CmtViewTmp +
                ", KizuzBama=" + KizuzBama +
                ", CmtAmr=" + CmtAmr +
                ", MikumFromDate='" + MikumFromDate + '\'' +
                ", MikumToDate='" + MikumToDate + '\'' +
                ", AczMekademMivzaBuy=" + AczMekademMivzaBuy +
                ", KodRikuz='" + KodRikuz + '\'' +
                ", NmRikuz='" + NmRikuz + '\'' +
                ", Supak=" + Supak +
                ", DifDate=" + DifDate +
                ", update=" + update +
                ", PicSrc=" + PicSrc +
                '}';
    }
}

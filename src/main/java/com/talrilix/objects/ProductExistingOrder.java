/*
 * Holds one product line of an existing order as a Product subclass that keeps most product fields
 * itself and overrides Product's accessors to read and write them. Records are normally built from
 * a JSONObject. Each key is read in its own try block, so an absent or mistyped key leaves that
 * field at its default and the rest still load. Numbers kept as Strings are formatted with two
 * decimals in Locale.US. toJSON writes a subset of the fields back under largely the same keys,
 * and several Double getters report 0 where the field is null.
 */
package com.talrilix.objects;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ProductExistingOrder extends Product {
    private String code = null;
    private String itemCode = null;
    private String name = null;
    private String line = null;
    private String kod = null;
    private String bar_code = null;
    private boolean sw_pic = false;
    /**
     * Like Mhr, min_mhr, money, cmtAmr and cmtAmr_N, this holds numeric text: the JSON constructor
     * fills it through String.format(Locale.US, "%.2f", ...), so 7 becomes "7.00", while the field
     * constructor and the setter store whatever String they are given.
     */
    private String acz_dis = null;
    private String Mhr = null;
    private String min_mhr = null;
    private String money = null;
    private Double quantity = null;
    private String mida = null;
    private String cmtAmr = null;
    private String cmtAmr_N = null;
    private String midaAmrIn = null;
    private String midaAmrIn_N = null;
    private String midaAmr = null;
    private String amara2_N = null;
    private String remark = null;
    private Long bonus = null;
    private Integer bonos = null;
    private String alternateId;
    private Double balance;
    private Double orderFrom = null;
    private Double orderByCustomer = null;
    private Double totalbalance = null;
    private Double cmt = null;
    private String prtName = null;
    /**
     * Starts at 0 rather than null because getTo_supply returns the field with no null guard;
     * setTo_supply can still put null here.
     */
    private Double to_supply = 0D;
    private Bitmap bitmap = null;

    /**
     * SwPic1 to SwPic3 are read from same-named JSON keys and together decide hasModelImage;
     * sw_pic is a separate flag read from SwPic.
     */
    private boolean SwPic1 = false;
    private boolean SwPic2 = false;
    private boolean SwPic3 = false;
    /**
     * Filled from the CmtH key and written back under CmtH by toJSON; it stays null when the key
     * is absent, and its getter passes that null on.
     */
    private Double remainigBalance = null;

    /**
     * Copies code, name, kod, bar_code, sw_pic, acz_dis, Mhr, min_mhr, money, quantity, cmtAmr,
     * cmtAmr_N, remark, bonus and bonos from otherItem. Every other field here, such as itemCode,
     * line, balance, the SwPic1 to SwPic3 flags and bitmap, keeps its declared default. The
     * Product part comes from Product's no-argument constructor rather than from otherItem.
     */
    public ProductExistingOrder(ProductExistingOrder otherItem) {
        this.code = otherItem.code;
        this.name = otherItem.name;
        this.kod = otherItem.kod;
        this.bar_code = otherItem.bar_code;
        this.sw_pic = otherItem.sw_pic;
        this.acz_dis = otherItem.acz_dis;
        this.Mhr = otherItem.Mhr;
        this.min_mhr = otherItem.min_mhr;
        this.money = otherItem.money;
        this.quantity = otherItem.quantity;
        this.cmtAmr = otherItem.cmtAmr;
        this.cmtAmr_N = otherItem.cmtAmr_N;
        this.remark = otherItem.remark;
        this.bonus = otherItem.bonus;
        this.bonos = otherItem.bonos;
    }

    /**
     * Stores the ten arguments as given, with no trimming or two-decimal formatting, so callers
     * must pass text in the form they want the getters to return; all other fields keep their
     * defaults, and Product's no-argument constructor runs first.
     */
    public ProductExistingOrder(String code, String name, String kod, String bar_code, boolean sw_pic,
                                String acz_dis, String Mhr, String min_mhr, String money, Double quantity) {
        this.code = code;
        this.name = name;
        this.kod = kod;
        this.bar_code = bar_code;
        this.sw_pic = sw_pic;
        this.acz_dis = acz_dis;
        this.Mhr = Mhr;
        this.min_mhr = min_mhr;
        this.money = money;
        this.quantity = quantity;

    }

    private Long departementCode;

    private Long groupCode;

    private String itemRemarks;
    private String lastEntry;
    /**
     * A primitive, so it is 0.0 when PrtKod is absent, and toJSON always writes a PrtKod value.
     */
    private double prtKod;
    /**
     * True only when the record's SwNoVAT equals 1; any other number, or no key at all, leaves it
     * false.
     */
    private boolean noVat;

    /**
     * After super(jobj), each key is read inside its own try, so a failing key leaves just that
     * field unset (Quantity becomes 0) and later keys still load. Only exceptions from super(jobj)
     * and from the SwNoVAT read at the end can leave this constructor.
     */
    public ProductExistingOrder(JSONObject jobj) throws JSONException {
        // The Product part (the fields this class does not keep itself, such as Capacity) is read
        // from the same record.
        super(jobj);

        try {
            setSwPic1(jobj.getBoolean("SwPic1"));
        } catch (Exception e) {

        }

        try {
            setSwPic2(jobj.getBoolean("SwPic2"));
        } catch (Exception e) {

        }
        try {
            setSwPic3(jobj.getBoolean("SwPic3"));
        } catch (Exception e) {

        }
        try {
            setCode(jobj.getString("C"));
        } catch (Exception e) {

        }


        try {
            setItemCode(jobj.getString("ItemC"));
        } catch (Exception e) {

        }

        try {
            setBalance(jobj.getDouble("Balance"));
        } catch (Exception e) {

        }
        try {
            setLastEntry(jobj.getString("LastEntryDate"));
        } catch (Exception e) {

        }
        try {
            setPrtName(jobj.getString("PrtNm"));
        } catch (Exception e) {

        }

        try {
            setPrtKod(jobj.getDouble("PrtKod"));
        } catch (Exception e) {

        }
        try {
            setLine(jobj.getString("Line"));
        } catch (Exception e) {

        }
        try {
            this.remark = jobj.getString("Remark");
        } catch (Exception e) {

        }
        try {
            setAlternateId(jobj.getString("AlternateId"));
        } catch (Exception e) {

        }
        try {
            setDepartementCode(jobj.getLong("DepKod"));
        } catch (Exception e) {

        }
        try {
            setGroupCode(jobj.getLong("GrpKod"));
        } catch (Exception e) {

        }


        try {
            this.bonus = jobj.getLong("Bonus");
        } catch (Exception e) {

        }


        try {
            this.bonos =  jobj.getInt("Bonos");
        } catch (Exception e) {

        }

        try {
            setName(jobj.getString("Nm"));
            // Trims the ends and collapses each run of inner spaces to one, so "  Red   Cup "
            // becomes "Red Cup"; inner tabs are kept. If Nm is missing, setName throws first and
            // this line never runs, leaving name null.
            name=name.trim().replaceAll(" +", " ");
        } catch (Exception e) {

        }
        try {
            setKod(jobj.getString("Kod"));
        } catch (Exception e) {

        }
        try {
            // Reads BarKod as a number and prints it with no decimals in the default locale. For
            // example, 1234567890123 is stored as "1234567890123" rather than in exponent form,
            // and a fractional value is rounded, with 12.5 becoming "13".
            setBar_code(String.format("%.0f", jobj.getDouble("BarKod")));
        } catch (Exception e) {

        }
        try {
            setSw_pic(jobj.getBoolean("SwPic"));
        } catch (Exception e) {

        }
        // Prefers AczDis and falls back to Discount only when AczDis is missing or not numeric.
        // For example, 12.5 is stored as "12.50", with a dot in any locale.
        try {
            setAcz_dis(String.format(Locale.US, "%.2f", jobj.getDouble("AczDis")));
        } catch (Exception e) {
            try {
                setAcz_dis(String.format(Locale.US, "%.2f", jobj.getDouble("Discount")));
            } catch (Exception e1) {

            }
        }
        try {
            // Same fallback pattern as the discount above: Mhr first, then Price, each stored as
            // two-decimal text; when both fail, Mhr stays null. MinMhr below has no fallback key.
            setMhr(String.format(Locale.US, "%.2f", jobj.getDouble("Mhr")));
        } catch (Exception e) {
            try {
                setMhr(String.format(Locale.US, "%.2f", jobj.getDouble("Price")));
            } catch (Exception e1) {

            }

        }
        try {
            setMin_mhr(String.format(Locale.US, "%.2f", jobj.getDouble("MinMhr")));
        } catch (Exception e) {

        }
        try {
            setMidaAmrIn(jobj.getString("MidaAmrIn"));
        } catch (Exception e) {

        }
        try {
            setmidaAmrIn_N(jobj.getString("midaAmrIn_N"));
        } catch (Exception e) {

        }
        try {
            setMidaAmr(jobj.getString("MidaAmr"));
        } catch (Exception e) {

        }
        try {
            setAmara2_N(jobj.getString("Amara2_N"));
        } catch (Exception e) {

        }
        try {
            setMida(jobj.getString("Mida"));
        } catch (Exception e) {

        }
        try {
            // CmtAmr has no alternate key; a missing value leaves cmtAmr null rather than "0.00".
            setCmtAmr(String.format(Locale.US, "%.2f", jobj.getDouble("CmtAmr")));
        } catch (Exception e) {

        }

        try {
            // CmtH is kept as a raw Double in remainigBalance, not as formatted text.
            setRemainigBalance(jobj.getDouble("CmtH"));
        } catch (Exception e) {

        }
        try {
            // Upper-case CmtAmr_N is tried first; toJSON writes the lower-case cmtAmr_N, so an
            // object built from this class's own output is filled through the fallback.
            setcmtAmr_N(String.format(Locale.US, "%.2f", jobj.getDouble("CmtAmr_N")));
        } catch (Exception e) {
            try {
                setcmtAmr_N(String.format(Locale.US, "%.2f", jobj.getDouble("cmtAmr_N")));
            } catch (Exception e1) {

            }
        }

        try {
            // Assigned directly. When Quantity is missing or not numeric, the catch stores 0
            // explicitly, so after this constructor quantity is never null and toString shows 0.0
            // instead of null.
            quantity = jobj.getDouble("Quantity");
        } catch (Exception e) {
            setQuantity(0D);
        }
        try {
            // Money wins over Total; when both fail, money stays null and toJSON then leaves the
            // Money key out.
            setMoney(String.format(Locale.US, "%.2f", jobj.getDouble("Money")));

        } catch (Exception e) {
            try {
                setMoney(String.format(Locale.US, "%.2f", jobj.getDouble("Total")));
            } catch (Exception e1) {

            }
        }

        try {
            // Stored raw; a missing Cmt leaves the field null, which getCmt turns into 0.
            setCmt(jobj.getDouble("Cmt"));
        } catch (Exception e) {

        }

        // Guarded by has() rather than a try, so a SwNoVAT key whose value cannot be read as an
        // int throws JSONException out of the constructor. A value of 1 sets noVat, and anything
        // else clears it.
        if (jobj.has("SwNoVAT")) {
            setNoVat(jobj.getInt("SwNoVAT") == 1);
        }
    }

    @Override
    public String getAcz_dis() {
        return acz_dis;
    }

    @Override
    public String getAlternateId() {
        return alternateId;
    }

    @Override
    public String getAmara2_N() {
        return amara2_N;
    }

    /**
     * Returns 0 for a null field, as getCmt, getOrderByCustomer, getOrderFrom, getQuantity and
     * getTotalbalance also do, so callers can unbox without a check. getRemainigBalance and
     * getTo_supply return the field as it is and may give null.
     */
    @Override
    public Double getBalance() {
        if (balance == null) {
            return 0D;
        }
        return balance;
    }

    @Override
    public String getBar_code() {
        return bar_code;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Integer getBonos() {
        return bonos;
    }

    @Override
    public Long getBonus() {
        return bonus;
    }

    @Override
    public Double getCmt() {
        if (cmt == null) {
            return 0D;
        }
        return cmt;
    }

    @Override
    public String getCmtAmr() {
        return cmtAmr;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public Long getDepartementCode() {
        return departementCode;
    }

    @Override
    public Long getGroupCode() {
        return groupCode;
    }

    @Override
    public String getItemCode() {
        return itemCode;
    }

    @Override
    public String getItemRemarks() {
        return itemRemarks;
    }

    @Override
    public String getKod() {
        return kod;
    }

    @Override
    public String getLastEntry() {
        return lastEntry;
    }

    @Override
    public String getLine() {
        return line;
    }

    @Override
    public String getMhr() {
        return Mhr;
    }

    @Override
    public String getMida() {
        return mida;
    }

    @Override
    public String getMidaAmr() {
        return midaAmr;
    }

    @Override
    public String getMidaAmrIn() {

        return midaAmrIn;
    }

    @Override
    public String getMin_mhr() {
        return min_mhr;
    }

    @Override
    public String getMoney() {
        return money;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Double getOrderByCustomer() {
        if (orderByCustomer == null) {
            return 0D;
        }
        return orderByCustomer;
    }

    @Override
    public Double getOrderFrom() {
        if (orderFrom == null) {
            return 0D;
        }
        return orderFrom;
    }

    /**
     * Both getOrderTo and setOrderTo forward to Product, so the value lives in the Product part
     * and no field here holds it.
     */
    @Override
    public Double getOrderTo() {
        return super.getOrderTo();
    }

    @Override
    public double getPrtKod() {
        return prtKod;
    }

    @Override
    public String getPrtName() {
        return prtName;
    }

    @Override
    public Double getQuantity() {
        if (quantity == null) {
            return 0D;
        }
        return quantity;
    }

    @Override
    public Double getRemainigBalance() {
        return remainigBalance;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public Double getTo_supply() {
        return to_supply;
    }

    @Override
    public Double getTotalbalance() {
        if (totalbalance == null) {
            return 0D;
        }
        return totalbalance;
    }

    @Override
    public String getcmtAmr_N() {
        return cmtAmr_N;
    }

    @Override
    public String getmidaAmrIn_N() {
        return midaAmrIn_N;
    }

    /**
     * True when any of SwPic1, SwPic2 or SwPic3 is set, so SwPic3 alone being true gives true;
     * sw_pic plays no part.
     */
    @Override
    public boolean hasModelImage() {
        return SwPic1 || SwPic2 || SwPic3;
    }

    @Override
    public boolean isNoVat() {
        return noVat;
    }

    @Override
    public boolean isSwPic1() {
        return SwPic1;
    }

    @Override
    public boolean isSwPic2() {
        return SwPic2;
    }

    @Override
    public boolean isSwPic3() {
        return SwPic3;
    }

    @Override
    public boolean isSw_pic() {
        return sw_pic;
    }

    @Override
    public void setAcz_dis(String acz_dis) {
        this.acz_dis = acz_dis;
    }

    @Override
    public void setAlternateId(String alternateId) {
        this.alternateId = alternateId;
    }

    @Override
    public void setAmara2_N(String amara2_N) {
        this.amara2_N = amara2_N;
    }

    @Override
    public void setBalance(Double balance) {
        this.balance = balance;
    }

    @Override
    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBonos(Integer bonos) {
        this.bonos = bonos;
    }

    @Override
    public void setBonus(Long bonus) {
        this.bonus = bonus;
    }

    @Override
    public void setCmt(Double cmt) {
        this.cmt = cmt;
    }

    @Override
    public void setCmtAmr(String cmtAmr) {
        this.cmtAmr = cmtAmr;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void setDepartementCode(Long departementCode) {
        this.departementCode = departementCode;
    }

    @Override
    public void setGroupCode(Long groupCode) {
        this.groupCode = groupCode;
    }

    @Override
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    @Override
    public void setItemRemarks(String itemRemarks) {
        this.itemRemarks = itemRemarks;
    }

    @Override
    public void setKod(String kod) {
        this.kod = kod;
    }

    @Override
    public void setLastEntry(String lastEntry) {
        this.lastEntry = lastEntry;
    }

    @Override
    public void setLine(String line) {
        this.line = line;
    }

    @Override
    public void setMhr(String mhr) {
        Mhr = mhr;
    }

    @Override
    public void setMida(String mida) {
        this.mida = mida;
    }

    @Override
    public void setMidaAmr(String midaAmr) {
        this.midaAmr = midaAmr;
    }

    @Override
    public void setMidaAmrIn(String midaAmrIn) {

        this.midaAmrIn = midaAmrIn;
    }

    @Override
    public void setMin_mhr(String min_mhr) {
        this.min_mhr = min_mhr;
    }

    @Override
    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setNoVat(boolean noVat) {
        this.noVat = noVat;
    }

    @Override
    public void setOrderByCustomer(Double orderByCustomer) {
        this.orderByCustomer = orderByCustomer;
    }

    @Override
    public void setOrderFrom(Double orderFrom) {
        this.orderFrom = orderFrom;
    }

    @Override
    public void setOrderTo(Double orderTo) {
        super.setOrderTo(orderTo);
    }

    @Override
    public void setPrtKod(double prtKod) {
        this.prtKod = prtKod;
    }

    @Override
    public void setPrtName(String prtName) {
        this.prtName = prtName;
    }

    /**
     * Accepts null; getQuantity then reports 0 while toString prints null.
     */
    @Override
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    @Override
    public void setRemainigBalance(Double remainigBalance) {
        this.remainigBalance = remainigBalance;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void setSwPic1(boolean swPic1) {
        SwPic1 = swPic1;
    }

    @Override
    public void setSwPic2(boolean swPic2) {
        SwPic2 = swPic2;
    }

    @Override
    public void setSwPic3(boolean swPic3) {
        SwPic3 = swPic3;
    }

    @Override
    public void setSw_pic(boolean sw_pic) {
        this.sw_pic = sw_pic;
    }

    @Override
    public void setTo_supply(Double to_supply) {
        this.to_supply = to_supply;
    }

    @Override
    public void setTotalbalance(Double totalbalance) {
        this.totalbalance = totalbalance;
    }

    @Override
    public void setcmtAmr_N(String cmtAmr_N) {
        this.cmtAmr_N = cmtAmr_N;
    }

    @Override
    public void setmidaAmrIn_N(String midaAmrIn_N) {
        this.midaAmrIn_N = midaAmrIn_N;
    }

    /**
     * Builds a flat object from this class's getters, not a copy of the record that was read, and
     * nothing from super is added. JSONObject.put with a null value drops the key, so null fields
     * such as an unset Mhr or Remark are left out, while ItemC is swapped to "" to keep its key.
     * Quantity and Cmt are always written because their getters turn null into 0.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject returnJObj = new JSONObject();
        JSONObject mainObj = new JSONObject();

        mainObj.put("C", getCode());
        mainObj.put("ItemC", getItemCode() != null ? getItemCode() : "");
        mainObj.put("BarKod", getBar_code());
        mainObj.put("Kod", getKod());
        mainObj.put("SwPic", isSw_pic());
        mainObj.put("Quantity", getQuantity());
        mainObj.put("CmtH", getRemainigBalance());
        // Written as toSupply, a key the JSON constructor does not read back.
        mainObj.put("toSupply", getTo_supply());
        mainObj.put("Mhr", getMhr());
        mainObj.put("AczDis", getAcz_dis());
        mainObj.put("Bonus", getBonus());
        mainObj.put("Bonos", getBonos());
        mainObj.put("Remark", getRemark());
        mainObj.put("Nm", getName());
        mainObj.put("Money", getMoney());
        mainObj.put("CmtAmr", getCmtAmr());
        mainObj.put("cmtAmr_N", getcmtAmr_N());
        // Writes 1 or 0, matching the constructor's test for SwNoVAT equal to 1.
        mainObj.put("SwNoVAT", isNoVat() ? 1 : 0);
        mainObj.put("Cmt", getCmt());
        mainObj.put("PrtKod", getPrtKod());


        return mainObj;
    }

    @Override
    public String toString() {
        // Lists the fields directly, not through the getters, so null Doubles print as null where
        // the getters would give 0. The label reads Product{, itemCode appears as itemC, and
        // bitmap and to_supply are left out.
        return new StringBuffer("Product{")
                .append("code='").append(code).append('\'')
                .append(", name='").append(name).append('\'')
                .append(", itemC='").append(itemCode).append('\'')
                .append(", line='").append(line).append('\'')
                .append(", kod='").append(kod).append('\'')
                .append(", bar_code='").append(bar_code).append('\'')
                .append(", sw_pic=").append(sw_pic)
                .append(", acz_dis='").append(acz_dis).append('\'')
                .append(", Mhr='").append(Mhr).append('\'')
                .append(", min_mhr='").append(min_mhr).append('\'')
                .append(", money='").append(money).append('\'')
                .append(", quantity=").append(quantity)
                .append(", mida='").append(mida).append('\'')
                .append(", cmtAmr='").append(cmtAmr).append('\'')
                .append(", cmtAmr_N='").append(cmtAmr_N).append('\'')
                .append(", midaAmrIn='").append(midaAmrIn).append('\'')
                .append(", midaAmrIn_N='").append(midaAmrIn_N).append('\'')
                .append(", midaAmr='").append(midaAmr).append('\'')
                .append(", amara2_N='").append(amara2_N).append('\'')
                .append(", remark='").append(remark).append('\'')
                .append(", itemRemarks='").append(itemRemarks).append('\'')
                .append(", bonus=").append(bonus)
                .append(", bonos=").append(bonos)
                .append(", alternateId='").append(alternateId).append('\'')
                .append(", balance=").append(balance)
                .append(", orderFrom=").append(orderFrom)
                .append(", orderByCustomer=").append(orderByCustomer)
                .append(", totalbalance=").append(totalbalance)
                .append(", cmt=").append(cmt)
                .append(", prtName='").append(prtName).append('\'')
                .append(", prtKod=").append(prtKod)
                .append(", lastEntry='").append(lastEntry).append('\'')
                .append(", noVat=").append(noVat)
                .append(", SwPic1=").append(SwPic1)
                .append(", SwPic2=").append(SwPic2)
                .append(", SwPic3=").append(SwPic3)
                .append(", remainigBalance=").append(remainigBalance)
                .append(", departementCode=").append(departementCode)
                .append(", groupCode=").append(groupCode)
                .append('}').toString();
    }
}

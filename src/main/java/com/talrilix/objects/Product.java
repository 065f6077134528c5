/*
 * Holds one product line with every value the order screens read and change. A row comes in
 * through the JSONObject constructor, which formats prices, discounts and amounts as two-decimal
 * text and tries a second key where the first is missing. Screens then change the line through the
 * setters, copy it with the copy constructor and write it back with toJSON. toJSON writes the keys
 * the constructor reads, with amounts as text, and org.json's getDouble parses numeric text, so a
 * written line parses back to the same values. The status and selection flags, multiPlyBy and the
 * bitmap are set only through setters or copying.
 */
package com.talrilix.objects;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product line: an item of the order screens (Erp/Prt.aspx rows) and of the documents built
 * from them. Prices, discounts and amounts are kept as text already formatted to two decimals,
 * quantities and balances as Double. toJSON writes every key the JSON constructor reads, so a
 * product stored with a draft reads back the same.
 */
public class Product {
    private String code = null;
    private String itemCode = null;
    private String name = null;
    private String line = null;
    private String kod = null;
    private String bar_code = null;
    private boolean sw_pic = false;
    /**
     * acz_dis, Mhr, min_mhr, money, cmtAmr and cmtAmr_N hold text formatted with %.2f in
     * Locale.US, so 12.5 is stored as "12.50" with a dot and no grouping; parse them before doing
     * arithmetic.
     */
    private String acz_dis = null;
    private String Mhr = null;
    private String min_mhr = null;
    /**
     * Unlike acz_dis, minAcz stays a Double as read, with no rounding.
     */
    private Double minAcz = null;
    private String money = null;
    /**
     * The JSON constructor never leaves this null, since any failure sets 0; the no-argument
     * constructor and setQuantity(Double) can.
     */
    private Double quantity = null;
    private String mida = null;
    private String cmtAmr = null;
    private String cmtAmr_N = null;
    private String midaAmrIn = null;
    private String midaAmrIn_N = null;
    private String midaAmr = null;
    private String amara2_N = null;
    private String remark = null;
    private String itemRemarks = null;
    private Long bonus = null;
    private String alternateId = null;
    /**
     * The boxed Double fields from here on stay null when their key is missing, and unboxing one
     * without a check throws NullPointerException.
     */
    private Double balance = null;
    private Double innerProductBalance = null;
    private Double orderFrom = null;
    private Double orderByCustomer = null;
    private Double orderTo = null;
    private Double totalbalance = null;
    private Double remainigBalance = null;
    private Double cmt = null;
    private String prtName = null;
    /**
     * Primitive, so a missing PrtKod reads as 0.
     */
    private double prtKod;
    /**
     * Starts at 0 rather than null, so a row without toSupply gives 0 to supply.
     */
    private Double to_supply = 0D;
    private String lastEntry = null;
    private Long departementCode = null;
    private Long groupCode = null;
    private boolean noVat = false;
    private boolean SwPic1 = false;
    private boolean SwPic2 = false;
    private boolean SwPic3 = false;
    private Long lastOrder = null;
    /**
     * lastOrderCmt, sellBan and sizeC are primitives, so each reads as 0 when its key is missing,
     * and toJSON always writes them.
     */
    private double lastOrderCmt;
    private String lastOrderDate = null;
    private Integer capacity = null;
    private Integer prtNew = null;
    private Integer prtOld = null;
    private int sellBan;
    private Integer swChosenForTablet = null;
    private String camercial_Code = null;
    private String size = null;
    private long sizeC;
    private Long prtCmoduleItem = null;
    private int status;
    /**
     * alreadyChecked, lastModuleItem, status, multiPlyBy and bitmap are never read from a row;
     * they keep their defaults until a setter or the copy constructor sets them.
     */
    private boolean alreadyChecked = false;
    private boolean lastModuleItem = false;
    private int multiPlyBy;
    private Bitmap bitmap = null;
    /**
     * null when the row had no ModelItems array; an empty array gives an empty list, not null.
     */
    private ArrayList<ModelItem> modelItems = null;

    public Product() {
    }

    /**
     * Copies other through its getters, so a subclass's values are copied too. The model item list
     * is a new list holding the same items.
     */
    public Product(Product other) {
        // other must not be null. The Bitmap and each ModelItem are the same objects other holds,
        // so changing one of those objects shows in both products; every other field is an
        // immutable value.
        this.code = other.getCode();
        this.itemCode = other.getItemCode();
        this.name = other.getName();
        this.line = other.getLine();
        this.kod = other.getKod();
        this.bar_code = other.getBar_code();
        this.sw_pic = other.isSw_pic();
        this.acz_dis = other.getAcz_dis();
        this.Mhr = other.getMhr();
        this.min_mhr = other.getMin_mhr();
        this.minAcz = other.getMinAcz();
        this.money = other.getMoney();
        this.quantity = other.getQuantity();
        this.mida = other.getMida();
        this.cmtAmr = other.getCmtAmr();
        this.cmtAmr_N = other.getcmtAmr_N();
        this.midaAmrIn = other.getMidaAmrIn();
        this.midaAmrIn_N = other.getmidaAmrIn_N();
        this.midaAmr = other.getMidaAmr();
        this.amara2_N = other.getAmara2_N();
        this.remark = other.getRemark();
        this.itemRemarks = other.getItemRemarks();
        this.bonus = other.getBonus();
        this.alternateId = other.getAlternateId();
        this.balance = other.getBalance();
        this.innerProductBalance = other.getInnerProductBalance();
        this.orderFrom = other.getOrderFrom();
        this.orderByCustomer = other.getOrderByCustomer();
        this.orderTo = other.getOrderTo();
        this.totalbalance = other.getTotalbalance();
        this.remainigBalance = other.getRemainigBalance();
        this.cmt = other.getCmt();
        this.prtName = other.getPrtName();
        this.prtKod = other.getPrtKod();
        this.to_supply = other.getTo_supply();
        this.lastEntry = other.getLastEntry();
        this.departementCode = other.getDepartementCode();
        this.groupCode = other.getGroupCode();
        this.noVat = other.isNoVat();
        this.SwPic1 = other.isSwPic1();
        this.SwPic2 = other.isSwPic2();
        this.SwPic3 = other.isSwPic3();
        this.lastOrder = other.getLastOrder();
        this.lastOrderCmt = other.getLastOrderCmt();
        this.lastOrderDate = other.getLastOrderDate();
        this.capacity = other.getCapacity();
        this.prtNew = other.getPrtNew();
        this.prtOld = other.getPrtOld();
        this.sellBan = other.getSellBan();
        this.swChosenForTablet = other.getSwChosenForTablet();
        this.camercial_Code = other.getCamercial_Code();
        this.size = other.getSize();
        this.sizeC = other.getSizeC();
        this.prtCmoduleItem = other.getPrtCmoduleItem();
        this.status = other.getStatus();
        this.alreadyChecked = other.isAlreadyChecked();
        this.lastModuleItem = other.isLastModuleItem();
        this.multiPlyBy = other.multiPlyBy;
        this.bitmap = other.getBitmap();
        this.modelItems = other.getModelItems() != null ? new ArrayList<ModelItem>(other.getModelItems()) : null;
    }

    /**
     * Each key is read on its own, so a missing or wrongly typed key leaves only that field at its
     * default. The keys and formats are those of ProductExistingOrder: prices, discounts and
     * amounts become text with two decimals, the barcode is printed without decimals, and a
     * missing Quantity becomes 0.
     */
    public Product(JSONObject jobj) {
        // getBoolean accepts JSON booleans and the text "true" or "false"; a number such as 1
        // throws and leaves the flag false.
        try { SwPic1 = jobj.getBoolean("SwPic1"); } catch (Exception e) { }
        try { SwPic2 = jobj.getBoolean("SwPic2"); } catch (Exception e) { }
        try { SwPic3 = jobj.getBoolean("SwPic3"); } catch (Exception e) { }
        // C and ItemC are read as text, while the Long keys DepKod, GrpKod and Bonus go through
        // getLong.
        try { code = jobj.getString("C"); } catch (Exception e) { }
        try { itemCode = jobj.getString("ItemC"); } catch (Exception e) { }
        try { balance = jobj.getDouble("Balance"); } catch (Exception e) { }
        try { innerProductBalance = jobj.getDouble("InnerProductBalance"); } catch (Exception e) { }
        // Some keys differ from their field names, e.g. lastEntry comes from LastEntryDate,
        // itemRemarks from Remarks and remainigBalance from CmtH.
        try { lastEntry = jobj.getString("LastEntryDate"); } catch (Exception e) { }
        try { prtName = jobj.getString("PrtNm"); } catch (Exception e) { }
        try { prtKod = jobj.getDouble("PrtKod"); } catch (Exception e) { }
        try { line = jobj.getString("Line"); } catch (Exception e) { }
        // Remark goes to remark and Remarks to itemRemarks, and toJSON writes them back under the
        // same two keys.
        try { remark = jobj.getString("Remark"); } catch (Exception e) { }
        try { itemRemarks = jobj.getString("Remarks"); } catch (Exception e) { }
        try { alternateId = jobj.getString("AlternateId"); } catch (Exception e) { }
        // DepKod and GrpKod are Long and stay null when missing.
        try { departementCode = jobj.getLong("DepKod"); } catch (Exception e) { }
        try { groupCode = jobj.getLong("GrpKod"); } catch (Exception e) { }
        // Bonus is read with getLong, so a bonus of 2.0 in the row gives 2.
        try { bonus = jobj.getLong("Bonus"); } catch (Exception e) { }
        // Trims and collapses runs of spaces, e.g. "  Red   box " becomes "Red box".
        try { name = jobj.getString("Nm").trim().replaceAll(" +", " "); } catch (Exception e) { }
        try { kod = jobj.getString("Kod"); } catch (Exception e) { }
        // Printed with no decimals so long codes never come out in exponent form.
        try { bar_code = String.format("%.0f", jobj.getDouble("BarKod")); } catch (Exception e) { }
        // SwPic is read like the three model flags: a JSON boolean or its text, else false.
        try { sw_pic = jobj.getBoolean("SwPic"); } catch (Exception e) { }
        // AczDis is preferred, Discount is the fallback; the same holds for Mhr and Price, and for
        // Money and Total.
        try {
            // A row like {"AczDis":"x","Discount":5} fails on AczDis and falls back, giving
            // acz_dis "5.00"; a JSON null AczDis also throws and falls back. If both keys fail,
            // acz_dis stays null.
            acz_dis = String.format(Locale.US, "%.2f", jobj.getDouble("AczDis"));
        } catch (Exception e) {
            try { acz_dis = String.format(Locale.US, "%.2f", jobj.getDouble("Discount")); } catch (Exception e1) { }
        }
        try {
            // String.format rounds half up, so a Mhr of 19.999 becomes "20.00" and 7 becomes
            // "7.00".
            Mhr = String.format(Locale.US, "%.2f", jobj.getDouble("Mhr"));
        } catch (Exception e) {
            try { Mhr = String.format(Locale.US, "%.2f", jobj.getDouble("Price")); } catch (Exception e1) { }
        }
        // MinMhr has no fallback key, so on failure min_mhr stays null.
        try { min_mhr = String.format(Locale.US, "%.2f", jobj.getDouble("MinMhr")); } catch (Exception e) { }
        // A MinAcz of 7.5 stays 7.5, while an AczDis of 7.5 becomes "7.50".
        try { minAcz = jobj.getDouble("MinAcz"); } catch (Exception e) { }
        try { midaAmrIn = jobj.getString("MidaAmrIn"); } catch (Exception e) { }
        // The key midaAmrIn_N starts in lower case, unlike its neighbours, and toJSON writes the
        // same spelling, so change both together.
        try { midaAmrIn_N = jobj.getString("midaAmrIn_N"); } catch (Exception e) { }
        try { midaAmr = jobj.getString("MidaAmr"); } catch (Exception e) { }
        try { amara2_N = jobj.getString("Amara2_N"); } catch (Exception e) { }
        try { mida = jobj.getString("Mida"); } catch (Exception e) { }
        // cmtAmr and cmtAmr_N become two-decimal text as the prices do, while remainigBalance
        // between them stays a Double.
        try { cmtAmr = String.format(Locale.US, "%.2f", jobj.getDouble("CmtAmr")); } catch (Exception e) { }
        try { remainigBalance = jobj.getDouble("CmtH"); } catch (Exception e) { }
        try { cmtAmr_N = String.format(Locale.US, "%.2f", jobj.getDouble("CmtAmr_N")); } catch (Exception e) { }
        try {
            quantity = jobj.getDouble("Quantity");
        } catch (Exception e) {
            // Any failure gives 0, not only a missing key: a Quantity of "abc" or JSON null also
            // reads as 0.
            quantity = 0D;
        }
        try {
            money = String.format(Locale.US, "%.2f", jobj.getDouble("Money"));
        } catch (Exception e) {
            // Money wins over Total; e.g. {"Total":40} alone gives money "40.00".
            try { money = String.format(Locale.US, "%.2f", jobj.getDouble("Total")); } catch (Exception e1) { }
        }
        // Cmt stays a Double, unlike CmtAmr, so it keeps every decimal the row gave.
        try { cmt = jobj.getDouble("Cmt"); } catch (Exception e) { }
        // Only the value 1 means no VAT.
        try { noVat = jobj.getInt("SwNoVAT") == 1; } catch (Exception e) { }
        try { orderFrom = jobj.getDouble("OrderFromSupp"); } catch (Exception e) { }
        try { orderByCustomer = jobj.getDouble("OrderByCust"); } catch (Exception e) { }
        try { orderTo = jobj.getDouble("OrderTo"); } catch (Exception e) { }
        try { totalbalance = jobj.getDouble("TotalBalance"); } catch (Exception e) { }
        // The key is toSupply with a lower-case t; on failure to_supply keeps its 0.
        try { to_supply = jobj.getDouble("toSupply"); } catch (Exception e) { }
        // LastOrder is a Long and stays null when missing, while LastOrderCmt is a primitive and
        // reads 0.
        try { lastOrder = jobj.getLong("LastOrder"); } catch (Exception e) { }
        try { lastOrderCmt = jobj.getDouble("LastOrderCmt"); } catch (Exception e) { }
        try { lastOrderDate = jobj.getString("LastOrderDate"); } catch (Exception e) { }
        // Capacity, PrtNew, PrtOld and SwChosenForTablet are Integer and stay null when missing,
        // while SellBan is an int and reads as 0.
        try { capacity = jobj.getInt("Capacity"); } catch (Exception e) { }
        try { prtNew = jobj.getInt("PrtNew"); } catch (Exception e) { }
        try { prtOld = jobj.getInt("PrtOld"); } catch (Exception e) { }
        try { sellBan = jobj.getInt("SellBan"); } catch (Exception e) { }
        try { swChosenForTablet = jobj.getInt("SwChosenForTablet"); } catch (Exception e) { }
        try { camercial_Code = jobj.getString("Camercial_Code"); } catch (Exception e) { }
        try { size = jobj.getString("Size"); } catch (Exception e) { }
        // SizeC goes to the primitive sizeC, which is 0 when missing; PrtCmoduleItem is a Long and
        // stays null.
        try { sizeC = jobj.getLong("SizeC"); } catch (Exception e) { }
        try { prtCmoduleItem = jobj.getLong("PrtCmoduleItem"); } catch (Exception e) { }
        // The colour/size items of a model product, in the rows of Erp/Models_Doc.aspx item.
        try {
            // If ModelItems is missing or not an array, getJSONArray throws before the list exists
            // and modelItems stays null. If an element fails partway, the catch ends the loop but
            // keeps the list with the items added so far.
            JSONArray items = jobj.getJSONArray("ModelItems");
            modelItems = new ArrayList<ModelItem>();
            for (int i = 0; i < items.length(); i++) {
                modelItems.add(new ModelItem(items.getJSONObject(i)));
            }
        } catch (Exception e) { }
    }

    public String getCode() {
        return code;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getName() {
        return name;
    }

    public String getLine() {
        return line;
    }

    public String getKod() {
        return kod;
    }

    public String getBar_code() {
        return bar_code;
    }

    public boolean isSw_pic() {
        return sw_pic;
    }

    public String getAcz_dis() {
        return acz_dis;
    }

    public String getMhr() {
        return Mhr;
    }

    public String getMin_mhr() {
        return min_mhr;
    }

    public Double getMinAcz() {
        return minAcz;
    }

    public String getMoney() {
        // Text like "40.00", or null when neither Money nor Total was readable.
        return money;
    }

    public Double getQuantity() {
        // Null only when set so through setQuantity(Double) or left by the no-argument
        // constructor.
        return quantity;
    }

    public String getMida() {
        return mida;
    }

    public String getCmtAmr() {
        return cmtAmr;
    }

    public String getcmtAmr_N() {
        return cmtAmr_N;
    }

    public String getMidaAmrIn() {
        return midaAmrIn;
    }

    public String getmidaAmrIn_N() {
        return midaAmrIn_N;
    }

    public String getMidaAmr() {
        return midaAmr;
    }

    public String getAmara2_N() {
        return amara2_N;
    }

    public String getRemark() {
        return remark;
    }

    public String getItemRemarks() {
        return itemRemarks;
    }

    public Long getBonus() {
        return bonus;
    }

    public String getAlternateId() {
        return alternateId;
    }

    public Double getBalance() {
        return balance;
    }

    public Double getInnerProductBalance() {
        return innerProductBalance;
    }

    public Double getOrderFrom() {
        return orderFrom;
    }

    public Double getOrderByCustomer() {
        return orderByCustomer;
    }

    public Double getOrderTo() {
        return orderTo;
    }

    public Double getTotalbalance() {
        return totalbalance;
    }

    public Double getRemainigBalance() {
        return remainigBalance;
    }

    public Double getCmt() {
        return cmt;
    }

    public String getPrtName() {
        return prtName;
    }

    public double getPrtKod() {
        return prtKod;
    }

    public Double getTo_supply() {
        return to_supply;
    }

    public String getLastEntry() {
        return lastEntry;
    }

    public Long getDepartementCode() {
        return departementCode;
    }

    public Long getGroupCode() {
        return groupCode;
    }

    public boolean isNoVat() {
        return noVat;
    }

    public boolean isSwPic1() {
        return SwPic1;
    }

    public boolean isSwPic2() {
        return SwPic2;
    }

    public boolean isSwPic3() {
        return SwPic3;
    }

    public Long getLastOrder() {
        return lastOrder;
    }

    public double getLastOrderCmt() {
        return lastOrderCmt;
    }

    public String getLastOrderDate() {
        return lastOrderDate;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public Integer getPrtNew() {
        return prtNew;
    }

    public Integer getPrtOld() {
        return prtOld;
    }

    public int getSellBan() {
        return sellBan;
    }

    public Integer getSwChosenForTablet() {
        return swChosenForTablet;
    }

    public String getCamercial_Code() {
        return camercial_Code;
    }

    public String getSize() {
        return size;
    }

    public long getSizeC() {
        return sizeC;
    }

    public Long getPrtCmoduleItem() {
        return prtCmoduleItem;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAlreadyChecked() {
        return alreadyChecked;
    }

    public boolean isLastModuleItem() {
        return lastModuleItem;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ArrayList<ModelItem> getModelItems() {
        return modelItems;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public void setSw_pic(boolean sw_pic) {
        this.sw_pic = sw_pic;
    }

    public void setAcz_dis(String acz_dis) {
        this.acz_dis = acz_dis;
    }

    public void setMhr(String mhr) {
        this.Mhr = mhr;
    }

    public void setMin_mhr(String min_mhr) {
        this.min_mhr = min_mhr;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * toJSON leaves out a null set here, and the JSON constructor then reads the missing Quantity
     * back as 0.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    /**
     * Same as setQuantity(Double), for whole quantities such as the 0 a sent order resets to.
     */
    public void setQuantity(int quantity) {
        // Boxes through Double.valueOf, so 3 becomes 3.0.
        setQuantity(Double.valueOf(quantity));
    }

    public void setMida(String mida) {
        this.mida = mida;
    }

    public void setCmtAmr(String cmtAmr) {
        this.cmtAmr = cmtAmr;
    }

    public void setcmtAmr_N(String cmtAmr_N) {
        this.cmtAmr_N = cmtAmr_N;
    }

    public void setMidaAmrIn(String midaAmrIn) {
        this.midaAmrIn = midaAmrIn;
    }

    public void setmidaAmrIn_N(String midaAmrIn_N) {
        this.midaAmrIn_N = midaAmrIn_N;
    }

    public void setMidaAmr(String midaAmr) {
        this.midaAmr = midaAmr;
    }

    public void setAmara2_N(String amara2_N) {
        this.amara2_N = amara2_N;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setItemRemarks(String itemRemarks) {
        this.itemRemarks = itemRemarks;
    }

    public void setBonus(Long bonus) {
        this.bonus = bonus;
    }

    public void setAlternateId(String alternateId) {
        this.alternateId = alternateId;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setInnerProductBalance(Double innerProductBalance) {
        this.innerProductBalance = innerProductBalance;
    }

    public void setOrderFrom(Double orderFrom) {
        this.orderFrom = orderFrom;
    }

    public void setOrderByCustomer(Double orderByCustomer) {
        this.orderByCustomer = orderByCustomer;
    }

    public void setOrderTo(Double orderTo) {
        this.orderTo = orderTo;
    }

    public void setTotalbalance(Double totalbalance) {
        this.totalbalance = totalbalance;
    }

    public void setRemainigBalance(Double remainigBalance) {
        this.remainigBalance = remainigBalance;
    }

    public void setCmt(Double cmt) {
        this.cmt = cmt;
    }

    public void setPrtName(String prtName) {
        this.prtName = prtName;
    }

    public void setPrtKod(double prtKod) {
        this.prtKod = prtKod;
    }

    public void setTo_supply(Double to_supply) {
        // A null set here replaces the 0 default; toJSON then leaves toSupply out and the
        // constructor reads 0 again.
        this.to_supply = to_supply;
    }

    public void setLastEntry(String lastEntry) {
        this.lastEntry = lastEntry;
    }

    public void setDepartementCode(Long departementCode) {
        this.departementCode = departementCode;
    }

    public void setGroupCode(Long groupCode) {
        this.groupCode = groupCode;
    }

    public void setNoVat(boolean noVat) {
        this.noVat = noVat;
    }

    public void setSwPic1(boolean swPic1) {
        this.SwPic1 = swPic1;
    }

    public void setSwPic2(boolean swPic2) {
        this.SwPic2 = swPic2;
    }

    public void setSwPic3(boolean swPic3) {
        this.SwPic3 = swPic3;
    }

    /**
     * Takes a primitive long, so this setter can't set the Long field back to null.
     */
    public void setLastOrder(long lastOrder) {
        this.lastOrder = lastOrder;
    }

    public void setLastOrderCmt(double lastOrderCmt) {
        this.lastOrderCmt = lastOrderCmt;
    }

    public void setLastOrderDate(String lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSizeC(long sizeC) {
        this.sizeC = sizeC;
    }

    public void setPrtCmoduleItem(Long prtCmoduleItem) {
        this.prtCmoduleItem = prtCmoduleItem;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAlreadyChecked(boolean alreadyChecked) {
        this.alreadyChecked = alreadyChecked;
    }

    public void setLastModuleItem(boolean lastModuleItem) {
        this.lastModuleItem = lastModuleItem;
    }

    public void setMultiPlyBy(int multiPlyBy) {
        // There is no getter; only the copy constructor reads this value, straight from the field.
        this.multiPlyBy = multiPlyBy;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setModelItems(ArrayList<ModelItem> modelItems) {
        // Keeps the caller's list itself, so later changes to that list show in this product and
        // in toJSON.
        this.modelItems = modelItems;
    }

    /**
     * True if any of the three model picture flags is set. sw_pic is a separate flag.
     */
    public boolean hasModelImage() {
        // e.g. SwPic2 true alone gives true, while sw_pic true with all three false gives false.
        return SwPic1 || SwPic2 || SwPic3;
    }

    /**
     * Writes, through the getters, every key the JSON constructor reads. org.json leaves out a key
     * whose value is null. The bitmap, the status and the selection flags are not written.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // Each value goes through its getter, so a subclass that overrides a getter changes what
        // is written.
        obj.put("C", getCode());
        obj.put("ItemC", getItemCode());
        obj.put("Nm", getName());
        obj.put("Line", getLine());
        obj.put("Kod", getKod());
        // BarKod goes out as the digit text the constructor made; getDouble parses it back and
        // %.0f prints it again with no decimals.
        obj.put("BarKod", getBar_code());
        obj.put("SwPic", isSw_pic());
        obj.put("SwPic1", isSwPic1());
        obj.put("SwPic2", isSwPic2());
        obj.put("SwPic3", isSwPic3());
        // Amounts go out as JSON strings such as "12.50"; the constructor's getDouble parses that
        // text and formats it back to "12.50".
        obj.put("AczDis", getAcz_dis());
        obj.put("Mhr", getMhr());
        obj.put("MinMhr", getMin_mhr());
        obj.put("MinAcz", getMinAcz());
        obj.put("Money", getMoney());
        // getQuantity returns a Double, so put(String, Object) is used and a null quantity removes
        // the key.
        obj.put("Quantity", getQuantity());
        obj.put("Mida", getMida());
        obj.put("CmtAmr", getCmtAmr());
        obj.put("CmtAmr_N", getcmtAmr_N());
        obj.put("MidaAmrIn", getMidaAmrIn());
        obj.put("midaAmrIn_N", getmidaAmrIn_N());
        obj.put("MidaAmr", getMidaAmr());
        obj.put("Amara2_N", getAmara2_N());
        obj.put("Remark", getRemark());
        obj.put("Remarks", getItemRemarks());
        obj.put("Bonus", getBonus());
        obj.put("AlternateId", getAlternateId());
        // The same holds for every boxed getter below: a null value drops its key, and the
        // constructor leaves that field at its default.
        obj.put("Balance", getBalance());
        obj.put("InnerProductBalance", getInnerProductBalance());
        obj.put("OrderFromSupp", getOrderFrom());
        obj.put("OrderByCust", getOrderByCustomer());
        obj.put("OrderTo", getOrderTo());
        obj.put("TotalBalance", getTotalbalance());
        obj.put("CmtH", getRemainigBalance());
        obj.put("Cmt", getCmt());
        obj.put("PrtNm", getPrtName());
        // getPrtKod is a primitive double, so put(String, double) is used; org.json throws
        // JSONException for NaN or infinity there.
        obj.put("PrtKod", getPrtKod());
        obj.put("toSupply", getTo_supply());
        // LastEntryDate and the other text keys go out as read, with no reformatting.
        obj.put("LastEntryDate", getLastEntry());
        obj.put("DepKod", getDepartementCode());
        obj.put("GrpKod", getGroupCode());
        // Written as 1 or 0 because the constructor reads SwNoVAT with getInt and compares with 1;
        // a JSON boolean would fail getInt and read back as false.
        obj.put("SwNoVAT", isNoVat() ? 1 : 0);
        obj.put("LastOrder", getLastOrder());
        // lastOrderCmt, SellBan and SizeC are primitives and are always written, as 0 when never
        // set.
        obj.put("LastOrderCmt", getLastOrderCmt());
        obj.put("LastOrderDate", getLastOrderDate());
        obj.put("Capacity", getCapacity());
        obj.put("PrtNew", getPrtNew());
        obj.put("PrtOld", getPrtOld());
        obj.put("SellBan", getSellBan());
        obj.put("SwChosenForTablet", getSwChosenForTablet());
        obj.put("Camercial_Code", getCamercial_Code());
        obj.put("Size", getSize());
        obj.put("SizeC", getSizeC());
        obj.put("PrtCmoduleItem", getPrtCmoduleItem());
        // A null list writes no ModelItems key and reads back as null; an empty list writes an
        // empty array and reads back as an empty list.
        if (getModelItems() != null) {
            JSONArray items = new JSONArray();
            for (ModelItem item : getModelItems()) {
                // The constructor hands each of these objects to new ModelItem, so for the items
                // to come back, these eight keys must be the ones that constructor reads.
                JSONObject itemObj = new JSONObject();
                itemObj.put("SizeC", item.getSizeC());
                itemObj.put("SizeKod", item.getSizeKod());
                itemObj.put("ColorNm", item.getColorNm());
                itemObj.put("Mhr", item.getMhr());
                itemObj.put("AczDis", item.getAczDis());
                itemObj.put("ColorC", item.getColorC());
                itemObj.put("PrtC", item.getPrtC());
                itemObj.put("Quantity", item.getQuantity());
                // Items are added to the array in list order, so the constructor rebuilds them in
                // the same order.
                items.put(itemObj);
            }
            obj.put("ModelItems", items);
        }
        return obj;
    }
}

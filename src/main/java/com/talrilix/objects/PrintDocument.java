/*
 * Holds the values for one document as plain mutable fields: company and customer details,
 * amounts, products, payments, remarks and a signature image. No method computes or checks
 * anything. Each setter stores its argument and each getter returns what is stored. So amounts
 * such as beforeDiscount, discount, beforeVat, vat and total must be filled in by the caller, and
 * they agree with each other only if the caller keeps them so.
 */
package com.talrilix.objects;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrintDocument {
    private Bitmap signature;
    private String companyName;
    /**
     * Declared as a primitive double, so it starts at 0.0 and can never hold null, even though its
     * getter and setter use the boxed Double type.
     */
    private double taxId;
    private String phoneNumber;
    private String customerName;
    private String streetNo;
    private String street;
    private String cityNm;
    private double registeredBusiness;
    private double totalItems;
    private String docType;
    /**
     * Starts false, as toPrintCopy does, until a setter changes it.
     */
    private boolean isOriginal;
    private boolean toPrintCopy;
    private String printCounter;
    private String timeDoc;
    private String dateDoc;
    private double documentNumber;
    private double companyStoreId;
    private double customerId;
    private double total;
    private double discountPercent;
    private double beforeDiscount;
    private double discount;
    private double beforeVat;
    private double vat;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter hands back that same
     * object, so later changes to the list show up here.
     */
    private ArrayList<Product> productsList;
    private Integer terminal;
    /**
     * Kept apart from dateDoc; the two strings are set and read independently and nothing here
     * keeps them in step.
     */
    private String date = null;
    private String companyId;
    private String customerAddress;
    private String companyStoreName;
    /**
     * A boxed Double, unlike total or vat, so it stays null until set; callers must check for null
     * before doing arithmetic on it.
     */
    private Double customerBalance;
    private List<PaymentDetails> paymentDetails;
    private String remark;
    private Integer IgulAfterMaam;
    private String prmDoc_Remark;
    /**
     * Null until set; unboxing the getter's result without a check throws NullPointerException.
     */
    private Double vatPercent = null;

    /**
     * After construction, terminal is 0 and both remark fields are empty strings, so their getters
     * return non-null values until a setter stores null. The null assignments match the values
     * those fields already start with.
     */
    public PrintDocument() {
        cityNm = null;
        docType = null;
        customerName = null;
        vatPercent = null;
        terminal = 0;
        remark = "";
        prmDoc_Remark = "";
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public List<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(List<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * The primitive field is boxed on return, so this getter never yields null; an unset value
     * comes back as 0.0.
     */
    public Double getTaxId() {
        return taxId;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws
     * NullPointerException; setTaxId(12.0) simply stores 12.0.
     */
    public void setTaxId(Double taxId) {
        this.taxId = taxId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public double getRegisteredBusiness() {
        return registeredBusiness;
    }

    public void setRegisteredBusiness(double registeredBusiness) {
        this.registeredBusiness = registeredBusiness;
    }

    public double getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(double totalItems) {
        this.totalItems = totalItems;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    /**
     * The field is named isOriginal, so this setter needs no this prefix; the getter of the same
     * name reads that field.
     */
    public void setOriginal(boolean original) {
        isOriginal = original;
    }

    public boolean isToPrintCopy() {
        return toPrintCopy;
    }

    public void setToPrintCopy(boolean toPrintCopy) {
        this.toPrintCopy = toPrintCopy;
    }

    /**
     * No default is set, so getPrintCounter returns null until this is called.
     */
    public void setPrintCounter(String printCounter) {
        this.printCounter = printCounter;
    }

    public String getPrintCounter() {
        return this.printCounter;
    }

    public String getTimeDoc() {
        return timeDoc;
    }

    public void setTimeDoc(String timeDoc) {
        this.timeDoc = timeDoc;
    }

    public String getDateDoc() {
        return dateDoc;
    }

    public void setDateDoc(String dateDoc) {
        this.dateDoc = dateDoc;
    }

    public double getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(double documentNumber) {
        this.documentNumber = documentNumber;
    }

    public double getCompanyStoreId() {
        return companyStoreId;
    }

    public void setCompanyStoreId(double companyStoreId) {
        this.companyStoreId = companyStoreId;
    }

    public double getCustomerId() {
        return customerId;
    }

    public void setCustomerId(double customerId) {
        this.customerId = customerId;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public double getBeforeDiscount() {
        return beforeDiscount;
    }

    public void setBeforeDiscount(double beforeDiscount) {
        this.beforeDiscount = beforeDiscount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getBeforeVat() {
        return beforeVat;
    }

    public void setBeforeVat(double beforeVat) {
        this.beforeVat = beforeVat;
    }

    public double getVat() {
        return vat;
    }

    public void setVat(double vat) {
        this.vat = vat;
    }

    /**
     * Returns the stored list itself, or null if setProductsList was never called.
     */
    public ArrayList<Product> getProductsList() {
        return productsList;
    }

    /**
     * Keeps the given reference without copying it or checking for null.
     */
    public void setProductsList(ArrayList<Product> productsList) {
        this.productsList = productsList;
    }

    public Bitmap getSignature() {
        return signature;
    }

    public void setSignature(Bitmap signature) {
        this.signature = signature;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCityNm() {
        return cityNm;
    }

    public void setCityNm(String cityNm) {
        this.cityNm = cityNm;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    /**
     * Returns null when no rate was set, since the field starts null.
     */
    public Double getVatPercent() {
        return vatPercent;
    }

    public void setVatPercent(Double vatPercent) {
        this.vatPercent = vatPercent;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns 0 by default from the constructor, but may return null if setTerminal was given
     * null.
     */
    public Integer getTerminal() {
        return terminal;
    }

    /**
     * Accepts null, which later replaces the 0 default.
     */
    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public String getPrmDoc_Remark() {
        return prmDoc_Remark;
    }

    public void setPrmDoc_Remark(String prmDoc_Remark) {
        this.prmDoc_Remark = prmDoc_Remark;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public Integer getIgulAfterMaam() {
        return IgulAfterMaam;
    }

    /**
     * The parameter name differs from the field only in its first letter's case, so the assignment
     * needs no this prefix.
     */
    public void setIgulAfterMaam(Integer igulAfterMaam) {
        IgulAfterMaam = igulAfterMaam;
    }

    public String getCompanyStoreName() {
        return companyStoreName;
    }

    public void setCompanyStoreName(String companyStoreName) {
        this.companyStoreName = companyStoreName;
    }

    /**
     * Null until a balance is set; any Double, including negative values, is stored as given.
     */
    public Double getCustomerBalance() {
        return customerBalance;
    }

    public void setCustomerBalance(Double customerBalance) {
        this.customerBalance = customerBalance;
    }
}

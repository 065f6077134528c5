/*
 * Mutable holder for one payment record, keeping the amount, the card transaction fields and the
 * bank or cheque fields side by side. Nothing links or validates these groups, so callers fill in
 * whichever group applies. Every field starts at zero or an empty string, so a getter returns a
 * non-null value unless a setter was given null.
 */
package com.talrilix.objects;

public class PaymentDetails {
	/**
	 * Numeric code only; this class attaches no meaning to any value.
	 */
	private Integer payType = 0;			//סוג תשלום
	/**
	 * Stored as a Double, so sums built from it carry binary rounding, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private Double money = 0.0;					//סכום
	private Integer creditCompany = 0;	//קוד חברת אשראי
	private String creditCompanyNm = ""; //שם חברת אשראי
	private Integer transactionType = 0; //סוג עסקה
	private String transactionTypeNm = ""; //שם עסקה
	/**
	 * Card number and expiry are plain strings, so leading zeros survive but no format or length
	 * is checked.
	 */
	private String cardNumber = "";			//מספר כרטיס
	private Integer confirmNumber = 0;	//מספר אישור
	private String validDate = "";				//תוקף
	/**
	 * Nothing here ties the installment fields to money or paymenNum; e.g. money 1000 over 3
	 * payments could be stored as 334 then 333, but a mismatching split is stored just as readily.
	 */
	private Double firstPayment = 0.0;			//תשלום ראשון
	private Double eachPayment = 0.0;			//תשלום כל אחד
	private Integer paymenNum = 0;		//מספר תשלומים		
	private Integer bank = 0;					//בנק
	private String bankNm = "";					//שם בנק
	private Integer bankBranch = 0;			//סניף בנק
	private String bankBranchNm = "";			//שם סניף
	/**
	 * Long rather than Integer, so account numbers above 2147483647 fit.
	 */
	private Long bankAccount = 0L;				//חשבון בנק
	/**
	 * Cheque number and due date are kept as strings, with no parsing or date check.
	 */
	private String bankCheck = "";		//מספר צ'ק
	private String paymentDate = "";	//תאריך פירעון
	public Integer getBank() {
		return bank;
	}
	public Long getBankAccount() {
		return bankAccount;
	}
	public Integer getBankBranch() {
		return bankBranch;
	}
	public String getBankBranchNm() {
		return bankBranchNm;
	}
	public String getBankCheck() {
		return bankCheck;
	}
	public String getBankNm() {
		return bankNm;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public Integer getConfirmNumber() {
		return confirmNumber;
	}
	public Integer getCreditCompany() {
		return creditCompany;
	}
	public String getCreditCompanyNm() {
		return creditCompanyNm;
	}
	public Double getEachPayment() {
		return eachPayment;
	}
	public Double getFirstPayment() {
		return firstPayment;
	}
	public Double getMoney() {
		return money;
	}
	public Integer getPayType() {
		return payType;
	}
	public Integer getPaymenNum() {
		return paymenNum;
	}
	public String getPaymentDate() {
		return paymentDate;
	}
	public Integer getTransactionType() {
		return transactionType;
	}
	public String getTransactionTypeNm() {
		return transactionTypeNm;
	}
	public String getValidDate() {
		return validDate;
	}
	/**
	 * Setters store the argument as given, including null, which then replaces the non-null
	 * default and is returned by the matching getter.
	 */
	public void setBank(Integer bank) {
		this.bank = bank;
	}
	public void setBankAccount(Long bankAccount) {
		this.bankAccount = bankAccount;
	}
	public void setBankBranch(Integer bankBranch) {
		this.bankBranch = bankBranch;
	}
	public void setBankBranchNm(String bankBranchNm) {
		this.bankBranchNm = bankBranchNm;
	}
	public void setBankCheck(String bankCheck) {
		this.bankCheck = bankCheck;
	}
	public void setBankNm(String bankNm) {
		this.bankNm = bankNm;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public void setConfirmNumber(Integer confirmNumber) {
		this.confirmNumber = confirmNumber;
	}
	public void setCreditCompany(Integer creditCompany) {
		this.creditCompany = creditCompany;
	}
	public void setCreditCompanyNm(String creditCompanyNm) {
		this.creditCompanyNm = creditCompanyNm;
	}
	public void setEachPayment(Double eachPayment) {
		this.eachPayment = eachPayment;
	}
	public void setFirstPayment(Double firstPayment) {
		this.firstPayment = firstPayment;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public void setPayType(Integer payType) {
		this.payType = payType;
	}
	public void setPaymenNum(Integer paymenNum) {
		this.paymenNum = paymenNum;
	}
	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}
	public void setTransactionType(Integer transactionType) {
		this.transactionType = transactionType;
	}
	public void setTransactionTypeNm(String transactionTypeNm) {
		this.transactionTypeNm = transactionTypeNm;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

}

/*
 * Mutable holder with the same three fields and accessors as Bank; fields stay null until set,
 * with no checks.
 */
package com.talrilix.objects;

public class BankBranch {
	private Long Kod;
	private Long C;
	private String Nm;
	
	public Long getC() {
		return C;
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
	public void setKod(Long kod) {
		Kod = kod;
	}
	public void setNm(String nm) {
		Nm = nm;
	}
	
}

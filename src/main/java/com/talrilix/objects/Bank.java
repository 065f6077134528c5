/*
 * Mutable holder for Kod, C and Nm, each null until its setter runs; setters store values
 * unchecked.
 */
package com.talrilix.objects;

public class Bank {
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
		this.C = c;
	}

	public void setKod(Long kod) {
		Kod = kod;
	}

	public void setNm(String nm) {
		this.Nm = nm;
	}
}

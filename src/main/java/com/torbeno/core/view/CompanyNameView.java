package com.torbeno.core.view;

import java.io.Serializable;

/**
 * A company the user may work in, as the company spinner shows it and the activities keep it as
 * the current company.
 */
public class CompanyNameView implements Serializable {
	private static final long serialVersionUID = -7349813658823574025L;
	private int companyID;
	private String companyNM;
	private String telNo;
	/** decimal places of quantities */
	private int bsqtyDecimal;
	/** date pattern, e.g. "yyyy/MM/dd" */
	private String dateFormat;

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public String getCompanyNM() {
		return companyNM;
	}

	public void setCompanyNM(String companyNM) {
		this.companyNM = companyNM;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public int getBsqtyDecimal() {
		return bsqtyDecimal;
	}

	public void setBsqtyDecimal(int bsqtyDecimal) {
		this.bsqtyDecimal = bsqtyDecimal;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
}

/*
 * Holds one transfer row for the query list: record keys, warehouse IDs and the date copied from
 * the stored transfer, plus display text for both warehouses taken from warehouse lookups. The
 * adapter changes inwareID, inwareName, inware and allotDT in place when the user edits a row, and
 * the activated flag only drives the row highlight.
 */
package com.torbeno.android.allot.view;

import java.io.Serializable;
import java.util.Date;

public class QueryAllotView implements Serializable {
	
	/**
	 * Kept fixed so that serialized instances stay readable after the class changes, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -267264132793497089L;
	
	private long serialID;
	private int companyID;
	private int pdaID;
	private int allotID;
	private int outwareID;
	private int inwareID;
	private Date allotDT;
	
	/**
	 * Filled from the warehouse found by outwareID; outwareNO is compared with the chosen incoming
	 * number to refuse the same warehouse on both sides.
	 */
	private String outwareNO;
	private String outwareName;
	private String inwareName;
	/**
	 * The incoming warehouse as "number name", compared as a whole string against the spinner
	 * entries to choose the selected one.
	 */
	private String inware;
	
	private boolean isActivated;
	
	public long getSerialID() {
		return serialID;
	}
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getPdaID() {
		return pdaID;
	}
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}
	public int getAllotID() {
		return allotID;
	}
	public void setAllotID(int allotID) {
		this.allotID = allotID;
	}
	public int getOutwareID() {
		return outwareID;
	}
	public void setOutwareID(int outwareID) {
		this.outwareID = outwareID;
	}
	public int getInwareID() {
		return inwareID;
	}
	public void setInwareID(int inwareID) {
		this.inwareID = inwareID;
	}
	public Date getAllotDT() {
		return allotDT;
	}
	public void setAllotDT(Date allotDT) {
		this.allotDT = allotDT;
	}
	public String getOutwareNO() {
	
		return outwareNO;
	}
	public void setOutwareNO(String outwareNO) {
	
		this.outwareNO = outwareNO;
	}
	public String getOutwareName() {
	
		return outwareName;
	}
	public void setOutwareName(String outwareName) {
	
		this.outwareName = outwareName;
	}
	public String getInwareName() {
	
		return inwareName;
	}
	public void setInwareName(String inwareName) {
	
		this.inwareName = inwareName;
	}
	public String getInware() {
	
		return inware;
	}
	public void setInware(String inware) {
	
		this.inware = inware;
	}
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}

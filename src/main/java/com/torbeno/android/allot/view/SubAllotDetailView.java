/*
 * Carries one allot line for display: the line's keys (company, device id, allot id and sequence),
 * its item with three unit names and quantities, and values taken from the allot header and the
 * two warehouses. Getters and setters pass values through without checks or derived fields.
 */
package com.torbeno.android.allot.view;

import java.util.Date;

/** SubAllotDetailView is one AllotDetail row of SubAllotDetailFragment, with its product and allot **/
public class SubAllotDetailView {
	private long serialID;
	private int companyID;
	/**
	 * Together with companyID these identify the line; as plain ints they default to 0, so an
	 * unset row shows allot 0, sequence 0.
	 */
	private int pdaID;
	private int allotID;
	private int allotSEQ;
	private int itemID;
	private String unit1;
	private String unit2;
	private String unit3;
	/**
	 * The three quantities are separate doubles that default to 0.0; the qty text below is set on
	 * its own and is not rebuilt when they change.
	 */
	private double qty1;
	private double qty2;
	private double qty3;
	private String qty;	// display text, e.g. "2BX/ "
	private String itemNO;
	private String itemNM;
	// -- Allot --
	private Date allotDT;
	private String uploadFlag;
	// -- Warehouses --
	private String outwareName;
	private String inwareName;
	private boolean isActivated;	// display state only
	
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
	public int getAllotSEQ() {
		return allotSEQ;
	}
	public void setAllotSEQ(int allotSEQ) {
		this.allotSEQ = allotSEQ;
	}
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	public String getUnit1() {
		return unit1;
	}
	public void setUnit1(String unit1) {
		this.unit1 = unit1;
	}
	public String getUnit2() {
		return unit2;
	}
	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}
	public String getUnit3() {
		return unit3;
	}
	public void setUnit3(String unit3) {
		this.unit3 = unit3;
	}
	public double getQty1() {
		return qty1;
	}
	public void setQty1(double qty1) {
		this.qty1 = qty1;
	}
	public double getQty2() {
		return qty2;
	}
	public void setQty2(double qty2) {
		this.qty2 = qty2;
	}
	public double getQty3() {
		return qty3;
	}
	public void setQty3(double qty3) {
		this.qty3 = qty3;
	}
	public String getQty() {
		return qty;
	}
	public void setQty(String qty) {
		this.qty = qty;
	}
	public String getItemNO() {
		return itemNO;
	}
	public void setItemNO(String itemNO) {
		this.itemNO = itemNO;
	}
	public String getItemNM() {
		return itemNM;
	}
	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}
	/**
	 * Returns the stored Date object itself, not a copy, and the setter keeps the caller's
	 * reference, so changing that Date elsewhere changes this row too.
	 */
	public Date getAllotDT() {
		return allotDT;
	}
	public void setAllotDT(Date allotDT) {
		this.allotDT = allotDT;
	}
	public String getUploadFlag() {
		return uploadFlag;
	}
	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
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
	/**
	 * False on a new row; it changes only through setActivated.
	 */
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}

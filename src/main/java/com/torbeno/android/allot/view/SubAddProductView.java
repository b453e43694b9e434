/*
 * Plain holder for one product row: each setter stores its value as given and each getter returns
 * it unchanged, with no checks or conversion between fields, so a row carries only what the code
 * filling it copies in.
 */
package com.torbeno.android.allot.view;

/** SubAddProductView is one product row of SubAddProductFragment, copied from Products **/
public class SubAddProductView {
	/**
	 * Until set, the numeric fields stay 0 and the text fields null (Java defaults), so an
	 * unfilled row reads as item 0 with no number, name or barcode.
	 */
	private long serialID;
	private int companyID;
	private int itemID;
	private String itemNO;
	private String itemNM;
	private String dimension;
	private String classify;
	private double piece;
	private String barCode;
	private String newProduct;
	private String suplNO;
	private String unit;
	private String unit1;
	private String unit2;
	private String unit3;
	/**
	 * The three ratios are independent doubles; nothing here ties them to unit1 to unit3 or checks
	 * them, and a ratio that was never set reads 0.0.
	 */
	private double ratio1;
	private double ratio2;
	private double ratio3;
	private boolean isActivated;	// display state only
	
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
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
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public void setPiece(double piece) {
		this.piece = piece;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public void setNewProduct(String newProduct) {
		this.newProduct = newProduct;
	}
	public void setSuplNO(String suplNO) {
		this.suplNO = suplNO;
	}
	public void setUnit(String unit) {
		this.unit = unit;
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
	public void setRatio1(double ratio1) {
		this.ratio1 = ratio1;
	}
	public void setRatio2(double ratio2) {
		this.ratio2 = ratio2;
	}
	public void setRatio3(double ratio3) {
		this.ratio3 = ratio3;
	}
	/**
	 * False for a new row until setActivated(true); the flag lives only in this object.
	 */
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}

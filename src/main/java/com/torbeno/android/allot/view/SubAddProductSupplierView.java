package com.torbeno.android.allot.view;

/** SubAddProductSupplierView is one supplier in the supplier spinner of SubAddProductFragment **/
public class SubAddProductSupplierView {
	// supplier number, null for the blank first row
	private String supplierNO;
	// supplier name
	private String supplierNM;

	public String getSupplierNO() {
		return supplierNO;
	}
	public void setSupplierNO(String supplierNO) {
		this.supplierNO = supplierNO;
	}
	public String getSupplierNM() {
		return supplierNM;
	}
	public void setSupplierNM(String supplierNM) {
		this.supplierNM = supplierNM;
	}
}

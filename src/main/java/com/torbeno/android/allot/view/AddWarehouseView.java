/*
 * Holds one warehouse row for the add-warehouse list: its identifiers plus the number and name
 * shown in its two columns. The activated flag is not copied from the database; it starts false
 * and controls whether the row is drawn highlighted.
 */
package com.torbeno.android.allot.view;

public class AddWarehouseView {

	/**
	 * Copied from the warehouse record but not shown in the row.
	 */
	private long serialID;
	private int companyID;
	private int warehouseID;
	private String warehouseNO;
	private String warehouseName;
	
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
	public int getWarehouseID() {
	
		return warehouseID;
	}
	public void setWarehouseID(int warehouseID) {
	
		this.warehouseID = warehouseID;
	}
	public String getWarehouseNO() {
	
		return warehouseNO;
	}
	public void setWarehouseNO(String warehouseNO) {
	
		this.warehouseNO = warehouseNO;
	}
	public String getWarehouseName() {
	
		return warehouseName;
	}
	public void setWarehouseName(String warehouseName) {
	
		this.warehouseName = warehouseName;
	}
	public boolean isActivated() {
		
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		
		this.isActivated = isActivated;
	}
}

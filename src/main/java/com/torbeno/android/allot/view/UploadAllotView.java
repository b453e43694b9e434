/*
 * Holds one allot's serial ID with the IDs and names of its out and in warehouses, and renders the
 * two names as a single label.
 */
package com.torbeno.android.allot.view;

/** UploadAllot contains the Allot and the In/Out warehouse of UploadAllot **/
public class UploadAllotView {
	
	private long serialID;
	// -- Allot --
	
	private int outwareID; //調出倉ID
	
	private int inwareID; //調入倉ID
	
	// -- Warehouses --
	private String outwareName; //調出倉名稱
	
	private String inwareName; //調入倉名稱

	public long getSerialID() {
		return serialID;
	}

	public void setSerialID(long serialID) {
		this.serialID = serialID;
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
	
	//顯示的名稱
	@Override
	public String toString(){
		// Builds "撥出倉:<out name>;撥入倉:<in name>"; a name that was never set appears as "null"
		// through string concatenation.
		return "撥出倉:"+this.outwareName+";撥入倉:"+this.inwareName;
	}
}

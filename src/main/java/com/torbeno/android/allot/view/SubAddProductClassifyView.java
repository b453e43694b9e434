package com.torbeno.android.allot.view;

/** SubAddProductClassifyView contains the Product Classify in Product and default Product Classify **/
public class SubAddProductClassifyView {
	// classify name
	private String classify;
	// display classify name in UI
	private String display;
	
	/**
	 * classify keeps the unpadded name. display is the tab-padded copy built by
	 * SubAddProductClassifyDataAdapter.
	 */
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	
}

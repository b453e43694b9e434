/*
 * Supplies the title, subtitle, date, in and out ware names, form type and keyed record lists that
 * a printer lays out.
 */
package com.torbeno.core.printer;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PrinterInterface {
	public String getTitle();

	public String getSubTitle();

	public Date getAllotDT();

	public String getInwareName();
	
	public String getOutwareName();

	public int getFormType();

	public Map<String, List<Record>> getData();

}

// Stand-in for the printer maker's SDK (a device): the printer models; T9 is an 80 mm printer.
package com.printer.bluetooth.android;

public enum PrinterType {
	T9(576);

	/** Printable width in dots. */
	final int width;

	PrinterType(int width) {
		this.width = width;
	}
}

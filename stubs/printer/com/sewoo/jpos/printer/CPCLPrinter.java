// Stand-in for the printer maker's SDK (a device): a CPCL label printer reached through the
// BluetoothPort singleton. A form is built in CPCL lines and, on printForm, "printed" into
// CPCLPrinter.printed when the port is connected.
package com.sewoo.jpos.printer;

import android.util.Log;

import com.sewoo.port.android.BluetoothPort;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CPCLPrinter {
	private static final String TAG = CPCLPrinter.class.getName();
	private static final String[] JUSTIFICATION = { "LEFT", "CENTER", "RIGHT" };

	/** CPCL lines of every printed form, in order; cleared by nobody but a caller. */
	public static final List<String> printed = new ArrayList<String>();

	private final String charset;
	private final List<String> form = new ArrayList<String>();

	public CPCLPrinter(String charset) {
		this.charset = charset;
	}

	/** -1 when no printer is connected, 0 when it is ready. */
	public int printerCheck() {
		return BluetoothPort.getInstance().isConnected() ? 0 : -1;
	}

	/** Starts a new form. */
	public void setForm(int offset, int hRes, int vRes, int height, int qty) {
		form.clear();
		form.add("! " + offset + " " + hRes + " " + vRes + " " + height + " " + qty);
	}

	public void setMedia(int media) {
		form.add("MEDIA " + media);
	}

	/** 0 left, 1 center, 2 right. */
	public void setJustification(int justification) {
		form.add(JUSTIFICATION[justification]);
	}

	/** Adds a text at (x, y); the text goes out in the printer's charset. */
	public void printCPCLText(int rotation, int fontName, int fontSize, int x, int y, String data, int count)
			throws UnsupportedEncodingException {
		String cmd = "TEXT " + fontName + " " + fontSize + " " + x + " " + y + " " + data;
		form.add(new String(cmd.getBytes(charset), charset));
	}

	public void printLine(int x0, int y0, int x1, int y1, int width) {
		form.add("LINE " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + width);
	}

	/** Sends the form to the connected printer. */
	public void printForm() {
		form.add("FORM");
		form.add("PRINT");
		if (!BluetoothPort.getInstance().isConnected()) {
			Log.w(TAG, "no printer connected, form dropped");
		} else {
			printed.addAll(form);
		}
		form.clear();
	}
}

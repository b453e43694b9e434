// Stand-in for the printer maker's SDK (a device): a Bluetooth receipt printer. It reports its
// connection through the Handler (101 connected, 102 failed, 103 closed) and keeps each printed
// line in BluetoothPrinter.printed.
package com.printer.bluetooth.android;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class BluetoothPrinter {
	private static final String TAG = BluetoothPrinter.class.getName();
	private static final int CONNECTED = 101;
	private static final int CONNECT_FAILED = 102;
	private static final int CLOSED = 103;

	/** Lines printed by any printer, in order; cleared by nobody but a caller. */
	public static final List<String> printed = new ArrayList<String>();

	private final BluetoothDevice device;
	private Handler handler;
	private PrinterType type;
	private boolean connected;
	private Charset encoding;
	private int widthMultiple;
	private int heightMultiple;
	private boolean[] printModel;
	private int lastCommand;
	private int lastValue;

	public BluetoothPrinter(BluetoothDevice device) {
		this.device = device;
	}

	/** Resets the text settings to the printer defaults. */
	public void init() {
		encoding = Charset.defaultCharset();
		widthMultiple = 0;
		heightMultiple = 0;
		printModel = new boolean[4];
	}

	public void setCurrentPrintType(PrinterType type) {
		this.type = type;
	}

	public PrinterType getCurrentPrintType() {
		return type;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Connects to the device and reports 101, or 102 when there is no device. */
	public void openConnection() {
		connected = device != null;
		Log.i(TAG, "openConnection " + (connected ? device.getAddress() : "no device"));
		report(connected ? CONNECTED : CONNECT_FAILED);
	}

	public void closeConnection() {
		if (connected) {
			connected = false;
			report(CLOSED);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void setEncoding(String encoding) {
		this.encoding = Charset.forName(encoding);
	}

	public void setCharacterMultiple(int width, int height) {
		widthMultiple = width;
		heightMultiple = height;
	}

	public void setPrintModel(boolean smallFont, boolean bold, boolean doubleHeight, boolean doubleWidth) {
		printModel = new boolean[] { smallFont, bold, doubleHeight, doubleWidth };
	}

	public void setPrinter(int command, int value) {
		lastCommand = command;
		lastValue = value;
	}

	public void setPrinter(int command) {
		lastCommand = command;
		lastValue = 0;
	}

	/** Prints the title and subtitle lines. */
	public void setTitle(String title, String subTitle, Bitmap logo) {
		print(title);
		if (subTitle != null) {
			print(subTitle);
		}
	}

	public void printImage(Bitmap image) {
		print("[image " + image.getWidth() + "x" + image.getHeight() + "]");
	}

	public void printText(String text) {
		for (String line : text.split("\n")) {
			print(line);
		}
	}

	public void printTable(Table table) {
		for (String line : table.lines()) {
			print(line);
		}
	}

	public void cutPaper() {
		print("[cut]");
	}

	/** Writes raw bytes; 0 when the printer took them. */
	public int printByteData(byte[] data) {
		return connected ? 0 : -1;
	}

	private void print(String line) {
		if (!connected) {
			Log.w(TAG, "not connected, dropped: " + line);
			return;
		}
		printed.add(new String(line.getBytes(encoding), encoding));
	}

	private void report(int what) {
		if (handler != null) {
			handler.obtainMessage(what).sendToTarget();
		}
	}
}

// Stand-in for the printer maker's SDK (a device): the Bluetooth port of a CPCL printer.
// It drives only its vendor's printers (address prefixes below) and keeps the device it was
// connected to; CPCLPrinter writes through it.
package com.sewoo.port.android;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BluetoothPort {
	private static final String TAG = BluetoothPort.class.getName();
	private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
	private static final BluetoothPort instance = new BluetoothPort();

	/** Addresses of the devices this port was connected to, in order; cleared by nobody but a caller. */
	public static final List<String> connections = new ArrayList<String>();

	private BluetoothDevice device;

	private BluetoothPort() {
	}

	public static BluetoothPort getInstance() {
		return instance;
	}

	/** Address prefixes (OUIs) of this vendor's printers, the only devices this port drives. */
	private static final String[] VENDOR_PREFIXES = { "00:13:7B" };

	/** True for a Bluetooth MAC address, XX:XX:XX:XX:XX:XX, of one of this vendor's printers. */
	public boolean isValidAddress(String address) {
		if (address == null || !MAC.matcher(address).matches()) {
			return false;
		}
		for (String prefix : VENDOR_PREFIXES) {
			if (address.toUpperCase().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public boolean isConnected() {
		return device != null;
	}

	public void connect(BluetoothDevice device) throws IOException {
		if (device == null || !isValidAddress(device.getAddress())) {
			throw new IOException("no device to connect");
		}
		this.device = device;
		connections.add(device.getAddress());
		Log.i(TAG, "connected to " + device.getAddress());
	}

	public void disconnect() {
		device = null;
	}
}

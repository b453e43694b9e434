// Stand-in for the printer maker's SDK (a device): the loop that serves the CPCL printer's
// requests while the Bluetooth port is open.
package com.sewoo.request.android;

import com.sewoo.port.android.BluetoothPort;

public class RequestHandler implements Runnable {

	/** Runs while the port is connected; ends when interrupted or when the port is closed. */
	@Override
	public void run() {
		BluetoothPort port = BluetoothPort.getInstance();
		while (port.isConnected() && !Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

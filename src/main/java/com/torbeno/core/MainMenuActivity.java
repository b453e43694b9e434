package com.torbeno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbeno.android.allot.R;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.printer.LikBasePrinter;
import com.torbeno.core.view.CompanyNameView;
import com.torbeno.core.view.LikEditText;

/**
 * The main window: a top bar with the company name, status text, progress and icons, and a
 * frame that shows one MainMenuFragment at a time. It reads a keyboard barcode scanner (keys up to
 * ENTER make one code) and follows the scanner's Bluetooth link.
 */
public abstract class MainMenuActivity extends Activity {
	protected static final String TAG = MainMenuActivity.class.getName();

	public static LikDBAdapter DBAdapter;
	public CompanyNameView currentCompany;
	public SysProfile omCurrentSysProfile;
	public Account omCurrentAccount;
	public TextView gtv;
	public ProgressBar gbar;
	public ImageView giv;
	public ImageView giv2;
	public ImageView iv3;
	public ImageView ivBT4;
	public ImageView ivBT5;
	public LikBasePrinter ivPrinter;
	public ProgressDialog gDialog;
	public boolean isStopCalled = false;
	protected VerifyApkVersionTask verifyApkVersionTask;

	private StringBuilder barCode = new StringBuilder();
	private boolean isBluetoothRegistered = false;

	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device == null ? "" : device.getName();
			Log.i(TAG, intent.getAction() + " " + name);
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
				ivBT4.setVisibility(View.VISIBLE);
				ivBT5.setVisibility(View.GONE);
				doForConnectBluetooth();
			} else {
				ivBT4.setVisibility(View.GONE);
				ivBT5.setVisibility(View.VISIBLE);
				doForDisconnectBluetooth();
				getAlertDialogForDisconnectBluetooth(getResources().getString(R.string.Message35),
						name + getResources().getString(R.string.Message37)).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (currentCompany == null)
			currentCompany = (CompanyNameView) intent.getSerializableExtra("KEY_COMPANYID");
		omCurrentSysProfile = (SysProfile) intent.getSerializableExtra("KEY_SYSPROFILE");
		omCurrentAccount = (Account) intent.getSerializableExtra("KEY_ACCOUNT");

		setContentView(R.layout.main);
		((TextView) findViewById(R.id.global_textView1)).setText(currentCompany.getCompanyNM());
		gtv = (TextView) findViewById(R.id.global_textView2);
		gbar = (ProgressBar) findViewById(R.id.global_progressBar1);
		giv = (ImageView) findViewById(R.id.global_imageView1);
		giv2 = (ImageView) findViewById(R.id.global_imageView2);
		iv3 = (ImageView) findViewById(R.id.global_imageView3);
		ivBT4 = (ImageView) findViewById(R.id.global_imageView4);
		ivBT5 = (ImageView) findViewById(R.id.global_imageView5);
		ivPrinter = (LikBasePrinter) findViewById(R.id.global_imageViewPrinter);
		gDialog = new ProgressDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStopCalled = false;
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(bluetoothReceiver, filter);
		isBluetoothRegistered = true;
	}

	@Override
	protected void onStop() {
		isStopCalled = true;
		doUnregister();
		super.onStop();
	}

	/**
	 * Drops the scanner's Bluetooth receiver; the printer calls this before its own discovery.
	 */
	public void doUnregister() {
		if (isBluetoothRegistered) {
			unregisterReceiver(bluetoothReceiver);
			isBluetoothRegistered = false;
		}
	}

	/**
	 * Shows the fragment in the main frame, in place of the one there.
	 */
	public void showMainMenuFragment(MainMenuFragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.main_frameLayout1, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	/**
	 * A keyboard scanner types the code and ends it with ENTER: the characters are gathered and
	 * the whole code handed to doAddByBarCode. A key aimed at a field that the user types into
	 * reaches that field; a LikEditText whose keyboard is kept shut is the scanner's.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View focus = getWindow().getCurrentFocus();
		if (focus instanceof EditText && !(focus instanceof LikEditText && ((LikEditText) focus).isHideSoftKeyBoard()))
			return super.dispatchKeyEvent(event);
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && barCode.length() > 0) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				String code = barCode.toString();
				barCode.setLength(0);
				Log.i(TAG, "barcode=" + code);
				doAddByBarCode(code);
			}
			return true;
		}
		int c = event.getUnicodeChar();
		if (c > ' ') {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				barCode.append((char) c);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** The dialog shown when the scanner's Bluetooth link drops. */
	protected abstract AlertDialog getAlertDialogForDisconnectBluetooth(String title, String message);

	/** Handles one scanned code. */
	protected abstract void doAddByBarCode(String barCode);

	protected abstract void doForDisconnectBluetooth();

	protected abstract void doForConnectBluetooth();
}

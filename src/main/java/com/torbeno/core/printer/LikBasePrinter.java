/*
 * A printer icon view that asks for confirmation on a tap, then either finds and connects a
 * Bluetooth printer or prints the data of the fragment on screen. Both click listeners open a
 * dialog whose positive button runs doProcess, which branches on the static state. With no printer
 * it lists paired printers, or starts discovery whose receivers fill remoteDevices, bond the first
 * device and call doConnect. Connecting, checking and printing are handed to chosenPrinter, a
 * LikCPCLPrinter or LikSPRTPrinter picked from the first printer listed. While attached, a
 * background thread polls printerCheck, stores the result in the static state and swaps the icon
 * through mHandler.
 */
package com.torbeno.core.printer;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbeno.android.allot.R;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.MainMenuFragment;
import com.sewoo.port.android.BluetoothPort;

import java.util.Set;
import java.util.Vector;

/**
 * Base of the printer classes that chosenPrinter holds; doPrint(PrinterInterface) is empty here,
 * so printing itself comes from the instance that chosenPrinter holds.
 */
public class LikBasePrinter extends ImageView {

    public final static String TAB_KEY1 = "LikBasePrinter.TabKey1";
    public final static String TAB_KEY2 = "LikBasePrinter.TabKey2";

    public final static String TAB_KEY3 = "LikBasePrinter.TabKey3";
	public final static String TAB_KEY4 = "LikBasePrinter.TabKey4";
	public final static String TAB_KEY5 = "LikBasePrinter.TabKey5";
	public final static String TAB_KEY6 = "LikBasePrinter.TabKey6";
	
	/**
	 * Delay between printer polls in milliseconds: 1000 * 60 = 60000, one minute.
	 */
	protected static final int THREAD_WAIT_INTERVAL = 1000 * 60;
    /**
     * Set by init to the first instance built; later instances, including the printers created as
     * chosenPrinter, leave it unchanged.
     */
    public static LikBasePrinter base;
    
    public final static int MESSAGE_STATE_PRINTERREADY = 1;
    public final static int MESSAGE_STATE_PRINTING = 2;
    public final static int MESSAGE_STATE_NOPRINTER = -1;
    
    protected static boolean printAmt = true;
    
    /**
     * Starts equal to MESSAGE_STATE_NOPRINTER, so the first confirmed tap begins the printer
     * search. The polling thread and this class's code set it only to NOPRINTER or PRINTERREADY.
     */
    protected static int state = -1; // not found
    
    /**
     * Static, so each instance's init overwrites it with the activity's private preferences.
     */
    protected static SharedPreferences settings;
    /**
     * Holds the first entry of remoteDevices when a connect starts; shared by all instances.
     */
    protected static BluetoothDevice device;
    public static final int FORM_TYPE_1 = 1;
    
    protected Vector<BluetoothDevice> remoteDevices;
    protected BluetoothAdapter mBluetoothAdapter;
    protected BluetoothPort bluetoothPort;
    protected MainMenuActivity context;
    private static final String TAG =  LikBasePrinter.class.getName();
    private boolean isAlive=true;
    protected Thread liveThread;
    /**
     * The polling that liveThread runs while this view is attached to a window.
     */
    protected Runnable polling;
    /**
     * Static and shared by all instances. While it is null, doConnect, doDisConnect and doPrint
     * return at once, printerCheck reports no printer and isValidAddress rejects every device.
     */
    protected static LikBasePrinter chosenPrinter;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	printAmt = true;
            String title = getResources().getString(R.string.Message37a);
            String text = getResources().getString(R.string.printer_confirm);
        	// The long press shows the same dialog with a different message; in both, the positive
        	// button runs doProcess.
        	getAlertDialogForPrint(title, text).show();
        }
    };
    
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
            String title = getResources().getString(R.string.Message37a);
            String text = getResources().getString(R.string.printer_printConfirm);
        	getAlertDialogForPrint(title, text).show();
			// Returning true consumes the long press, so the click listener does not run as well
			// when the press ends.
			return true;
		}
	};

    public LikBasePrinter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast needs the view to sit in a MainMenuActivity; any other context throws
        // ClassCastException here.
        this.context = (MainMenuActivity) context;
        init();
    }

    public LikBasePrinter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (MainMenuActivity) context;
        init();
    }

    public LikBasePrinter(Context context) {
        super(context);
        this.context = (MainMenuActivity) context;
        init();
    }
     
    protected void init() {
    	if (base == null) {
    		base = this;
    	}
    	settings = this.context.getPreferences(MainMenuActivity.MODE_PRIVATE);
    	
    	this.setOnClickListener(onClickListener);
    	this.setOnLongClickListener(onLongClickListener);
    	// Polls the printer once per interval, with the first check only after a full wait. The
    	// result goes to the static state, and the icon changes through mHandler on its thread.
    	// The polling runs from onAttachedToWindow until onDetachedFromWindow, so a printer object
    	// that is never shown polls nothing.
    	polling = new Runnable() {
        	public void run() {
        		int status;
            	while (isAlive) {

            		// An interrupt, sent when the view is detached, ends the polling.
            		try {
						Thread.sleep(THREAD_WAIT_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
            		
            		Log.d(TAG, "checking printer isConnected...");
            		
            		status = printerCheck();
                    Log.d(TAG, "printer status=" + status);
                    // Any status other than MESSAGE_STATE_NOPRINTER counts as ready.
                    if (status == LikBasePrinter.MESSAGE_STATE_NOPRINTER) {
                        LikBasePrinter.state = LikBasePrinter.MESSAGE_STATE_NOPRINTER;
                        // mHandler was created with the thread that built this view, so
                        // setImageResource runs on that thread and not on the polling thread.
                        Message msg = mHandler.obtainMessage(LikBasePrinter.MESSAGE_STATE_NOPRINTER);
                        mHandler.sendMessage(msg);
                    } else {
                    	LikBasePrinter.state = LikBasePrinter.MESSAGE_STATE_PRINTERREADY;
                        Message msg = mHandler.obtainMessage(LikBasePrinter.MESSAGE_STATE_PRINTERREADY);
                        mHandler.sendMessage(msg);
                    }
            	}
        	}
        };
    	
        discoveryResult = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (remoteDevice != null) {
                    String key;
                    if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        // The key is only logged; bonded devices get a "[Paired]" suffix.
                        key = remoteDevice.getName() + "\n[" + remoteDevice.getAddress() + "]";
                    } else {
                        key = remoteDevice.getName() + "\n[" + remoteDevice.getAddress() + "] [Paired]";
                    }
                    Log.d(TAG, "key=" + key);
                    // The printer type is picked from the first printer found, the one searchFinish
                    // connects: CPCL when the port accepts the address, else SPRT when the name
                    // starts with "T9 BT". The name is null while it is not yet resolved.
                    if (remoteDevices.isEmpty() && bluetoothPort.isValidAddress(remoteDevice.getAddress())) {
                		chosenPrinter = new LikCPCLPrinter(LikBasePrinter.this.context);
                	} else {
                		if (remoteDevices.isEmpty() && remoteDevice.getName() != null && remoteDevice.getName().startsWith("T9 BT")) {
                			chosenPrinter = new LikSPRTPrinter(LikBasePrinter.this.context);
                		}
                	}
                    
                    // Only printers are collected.
                    if (isValidAddress(remoteDevice)) {
                        remoteDevices.add(remoteDevice);
                    }
                }
            }
        };
        
        searchStart = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	Toast.makeText(context, getResources().getString(R.string.printer_searchStarted), Toast.LENGTH_SHORT).show();
            	// The activity's shared dialog serves as the scanning progress indicator until
            	// searchFinish dismisses it.
            	LikBasePrinter.this.context.gDialog.setTitle(getResources().getString(R.string.printer_scanning));
                if (!LikBasePrinter.this.context.gDialog.isShowing()) {
                	LikBasePrinter.this.context.gDialog.show();
                }
            }
        };      
        
        searchFinish = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	Toast.makeText(context, getResources().getString(R.string.printer_searchFinished), Toast.LENGTH_SHORT).show();
            	LikBasePrinter.this.context.gDialog.dismiss();   
                boolean result = false;
                // Nothing valid was found: the activity's text view shows the message and the icon
                // shows no printer.
                if (remoteDevices.size() == 0) {
                    String mode = getResources().getText(R.string.Message23p).toString();
                    LikBasePrinter.this.context.gtv.setText(mode);
                    LikBasePrinter.this.setImageResource(R.drawable.noprinter);
                } else {
                	device = remoteDevices.get(0);
                    try {
                        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                            // createBond is called through reflection, and only on unbonded
                            // devices; its result is only logged. Bonding completes later, and the
                            // bounded receiver connects once BOND_BONDED arrives.
                            result = (Boolean) BluetoothDevice.class.getMethod("createBond").invoke(device);
                        }
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                    
                    Log.d(TAG, "bound=" + result);
                    // A device that is already bonded connects right away, without waiting for a
                    // bond-state broadcast.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                		doConnect();
                }
            }
        };   
        
        bounded = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Fires for a bond change of any device, so reaching BOND_BONDED calls doConnect,
                // which uses chosenPrinter and the list and not this intent's device.
                switch (device.getBondState()){
                    case BluetoothDevice.BOND_NONE:
                        Log.i(TAG, "bound none......");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.i(TAG, "bounding......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i(TAG, "bound success");
                        doConnect();
                        break;
                }
            }
        };  
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new thread starts on each attach; the interrupt sent by onDetachedFromWindow wakes its
        // sleep and ends it.
        liveThread = new Thread(polling);
        liveThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        liveThread.interrupt();
        super.onDetachedFromWindow();
    }

    /**
     * Receivers are registered on the activity; doProcess calls doUnregister first so none is
     * registered twice.
     */
    public void doRegister() {
        context.registerReceiver(discoveryResult,
                new IntentFilter(BluetoothDevice.ACTION_FOUND));
        context.registerReceiver(searchStart,
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        context.registerReceiver(searchFinish, 
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        context.registerReceiver(bounded, 
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public void doUnregister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is ignored, and the calls after the failing one are skipped.
        try {
            context.unregisterReceiver(discoveryResult);
            context.unregisterReceiver(searchStart);
            context.unregisterReceiver(searchFinish);
            context.unregisterReceiver(bounded);
        } catch (IllegalArgumentException e) {
        }
    }
    
    protected BroadcastReceiver discoveryResult;
    protected BroadcastReceiver searchStart;
    protected BroadcastReceiver searchFinish;
    protected BroadcastReceiver bounded;
    
    protected void doPrint() {
    	Log.i(TAG, "doPrint...");
    	// Printing needs the fragment in main_frameLayout1 to implement PrinterInterface; any
    	// other fragment gets the no-data alert instead.
    	MainMenuFragment frg = (MainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
    	if (frg instanceof PrinterInterface) {
    		if (chosenPrinter == null)
    			return;
    		chosenPrinter.doPrint((PrinterInterface) frg);
    	} else {
			(new AlertView()).showAlert(
					getResources().getString(R.string.printer_tab),
					getResources().getString(R.string.printer_printNoData),
					LikBasePrinter.this.context);
    		
    	}
    }
    
    protected int printerCheck() {
    	if (chosenPrinter == null) {
			return MESSAGE_STATE_NOPRINTER;
		}
    	// Delegates the status check to the chosen printer, whose result the polling thread stores
    	// in state.
    	return chosenPrinter.printerCheck();
    }
    
    protected void doConnect() {
    	Log.i(TAG, "doConnect...");
		if (chosenPrinter == null)
			return;
		// The chosen printer connects through this view's device list, adapter and port.
		chosenPrinter.remoteDevices = remoteDevices;
		chosenPrinter.mBluetoothAdapter = mBluetoothAdapter;
		chosenPrinter.bluetoothPort = bluetoothPort;
		// Called from both the paired-device path and the discovery path; the subclass opens the
		// connection.
		chosenPrinter.doConnect();
    }
    
    public void doDisConnect() {
    	Log.i(TAG, "doDisConnect...");
		if (chosenPrinter == null)
			return;
		chosenPrinter.doDisConnect();
    }
    
    private void clearBtDevData() {
        // Builds a new list instead of clearing the old one, so a list already handed to
        // chosenPrinter in doConnect keeps its entries.
        remoteDevices = new Vector<BluetoothDevice>();
    }
    
    private void addPairedDevices() {
    	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice pairedDevice : pairedDevices) {
            Log.d(TAG, "pairedDevice.getName():" + pairedDevice.getName());
            // The printer type is picked from the first paired printer, the one doProcess connects.
            if (remoteDevices.isEmpty() && bluetoothPort.isValidAddress(pairedDevice.getAddress())) {
        		chosenPrinter = new LikCPCLPrinter(LikBasePrinter.this.context);
        	} else {
        		// Only the first paired printer sets the type; later ones are just listed, since
        		// the list is no longer empty.
        		if (remoteDevices.isEmpty() && pairedDevice.getName() != null && pairedDevice.getName().startsWith("T9 BT")) {
        			chosenPrinter = new LikSPRTPrinter(LikBasePrinter.this.context);
        		}
        	}
        	
            // Paired devices are listed when they are a CPCL or an SPRT printer.
            if (isValidAddress(pairedDevice)) {
                remoteDevices.add(pairedDevice);
            }
        }    	
    }
    
    private boolean bluetoothSetup() {
    	Log.d(TAG, "bluetoothSetup...");
    	
    	clearBtDevData();
    	
        bluetoothPort = BluetoothPort.getInstance();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A device without Bluetooth gets false, so doProcess does nothing further.
        if (mBluetoothAdapter == null) {
        	return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // ask the user to turn Bluetooth on
        	Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
        	// Asks the user to enable Bluetooth with request code 2 and returns false; the search
        	// runs only on a later tap once Bluetooth is on.
        	context.startActivityForResult(turnOn, 2);
        	return false;
        }
        return true;
    }
    
    /**
     * True for a printer: a CPCL printer whose address the port accepts, or an SPRT printer whose
     * name starts with "T9 BT".
     */
    protected boolean isValidAddress(BluetoothDevice remoteDevice) {
		// Returns false until discoveryResult or addPairedDevices has picked a printer type, so
		// the first accepted device is the one that set the type.
		if (chosenPrinter == null)
			return false;
		return bluetoothPort.isValidAddress(remoteDevice.getAddress())
				|| (remoteDevice.getName() != null && remoteDevice.getName().startsWith("T9 BT"));
    }
    
	public void doProcess() {
		Log.d(TAG, "doProcess...");
		this.context.gtv.setText("");
		// No printer known: a paired printer is connected at once; otherwise discovery starts, and
		// a tap during discovery cancels it.
		if (state == MESSAGE_STATE_NOPRINTER) {
			if (bluetoothSetup()) {
				addPairedDevices();
				if (remoteDevices.size() == 0) {
					Log.i(TAG, "Discovering Devices...");
					// A second tap while discovery is running cancels it and hides the scanning
					// dialog, instead of starting a new search.
					if (!mBluetoothAdapter.isDiscovering()) {
						clearBtDevData();
						// The activity's receivers and this view's own are dropped and these
						// re-registered before discovery, so the same receiver is not registered twice.
						this.context.doUnregister();
						doUnregister();
						doRegister();
						mBluetoothAdapter.startDiscovery();
					} else {
						this.context.gDialog.dismiss();
						mBluetoothAdapter.cancelDiscovery(); 
					} 
					return;
				}
				// The first listed paired printer is connected directly, and no discovery runs.
				device = remoteDevices.get(0);
				doConnect();
			}
		} else if (state == MESSAGE_STATE_PRINTING) {
        	(new AlertView()).showAlert(getResources().getString(R.string.printer_tab), 
        			getResources().getString(R.string.printer_printing_try_later), LikBasePrinter.this.context);
		} else {
			// Any other state, such as MESSAGE_STATE_PRINTERREADY, prints.
			doPrint();
		}
	}
    
	private AlertDialog getAlertDialogForPrint(String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// A null text gives a dialog with a title and buttons only.
		if (text != null) {
			builder.setMessage(text);
		}
		builder.setPositiveButton(getResources().getString(R.string.Button1), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doProcess();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.Button2), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		return builder.create();
	}
	
	protected void doPrint(PrinterInterface frg) {
		
	}

	   /**
	    * Maps the polling results to the icon: no printer shows the noprinter drawable and ready
	    * shows the printer drawable; other message codes change nothing.
	    */
	   private final Handler mHandler = new Handler() {
		   @Override
		   public void handleMessage(Message msg) {
			   switch (msg.what) {
			   case MESSAGE_STATE_NOPRINTER:
				   LikBasePrinter.this.setImageResource(R.drawable.noprinter);
				   break;
			   case MESSAGE_STATE_PRINTERREADY:
				   LikBasePrinter.this.setImageResource(R.drawable.printer);
			   }
		   }
	   };


	public View.OnClickListener getOrgOnClickListener() {
		return onClickListener;
	}


	public void setOrgOnClickListener(View.OnClickListener onClickListener) {
		// Replaces only the stored field; the listener set on the view in init stays in effect,
		// since setOnClickListener is not called again.
		this.onClickListener = onClickListener;
	}


	public View.OnLongClickListener getOrgOnLongClickListener() {
		return onLongClickListener;
	}


	public void setOrgOnLongClickListener(
			View.OnLongClickListener onLongClickListener) {
		// Like setOrgOnClickListener, this does not re-register the long-click listener on the
		// view.
		this.onLongClickListener = onLongClickListener;
	}
	
	/**
	 * Shows a simple dialog with one positive button that only closes it; showError and the
	 * two-argument showAlert supply fixed titles.
	 */
	class AlertView {
		public void showError(String message, Context context) {
			showAlert("Error", message, context);
		}

		public void showAlert(String message, Context context) {
			showAlert("Alert", message, context);
		}

		public void showAlert(String title, String message, Context context) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(LikBasePrinter.this.context.getResources().getString(R.string.Button1), null);
			AlertDialog alert = builder.create();

			// No dialog is shown while the activity is finishing, because showing one on a
			// finishing activity can fail.
			if (!LikBasePrinter.this.context.isFinishing()) {
				alert.show();
			}
		}
	}	
}

/*
 * Drives a Bluetooth CPCL receipt printer from a clickable image view whose icon shows whether a
 * printer is reachable. Each click is routed by the shared state field. With no printer, it checks
 * the adapter, loads the saved address, gathers bonded printer devices and runs ConnectTask. While
 * a job is printing, it shows an alert. Otherwise it prints. ConnectTask tries the saved address,
 * then each collected device, then falls back to Bluetooth discovery, whose receivers refill the
 * device list and call doConnect again. A successful connection saves the address, starts a
 * RequestHandler thread and prints at once, while a polling loop keeps rewriting state and the
 * icon.
 */
package com.torbeno.core.printer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torbeno.android.allot.R;
import com.torbeno.core.MainMenuActivity;
import com.sewoo.jpos.printer.CPCLPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 藍芽印表機伴隨視覺元件
 */
public class LikCPCLPrinter extends LikBasePrinter {

    private final static String TAG = LikCPCLPrinter.class.getName();

    // 表單每行高度
    public final static int FORM_LINE_HEIGHT = 30;

    // 狀態檢查執行緒是否持續執行
    private boolean isAlive = true;
    /**
     * loadSetting fills this from preferences, and it is overwritten after every successful
     * connect. When it is null, ConnectTask goes straight to the device list.
     */
    private String lastConnAddr; // 上次連接成功藍芽位址, 用來做自動重連
    // Set when discovery has finished with devices, so ConnectTask does not start another one
    private boolean searched;
    /**
     * Runs the RequestHandler that onPostExecute starts after each successful connect, and each
     * connect replaces this reference. doDisConnect interrupts it only if it is still alive.
     */
    private Thread hThread;

    /**
     * Created in init with the "Big5" charset name. The text calls in doPrint can throw
     * UnsupportedEncodingException, which is caught there.
     */
    private CPCLPrinter cpclPrinter;

    /**
     * Preferences key under which ConnectTask stores the address that last connected and
     * loadSetting reads it back.
     */
    private static final String ADDRESS_KEY = "LikCPCLPrinter.AddressKey";

    // 連接藍芽 listener
    private final OnClickListener bluetoothConnectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click does exactly what an external doProcess call does, so the current state
            // decides between connecting, warning and printing.
            doProcess();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so
     * handleMessage runs there and may change the icon. The polling thread only posts the two
     * state codes, and any other what value falls through the switch unchanged.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_PRINTERREADY:
                    LikCPCLPrinter.this.setImageResource(R.drawable.printer);
                    break;
                case MESSAGE_STATE_NOPRINTER:
                    LikCPCLPrinter.this.setImageResource(R.drawable.noprinter);
                    break;
            }
        }
    };

    /**
     * Every constructor casts the context to MainMenuActivity, so the view can only be created
     * inside that activity. Any other context throws ClassCastException before init runs.
     */
    public LikCPCLPrinter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = (MainMenuActivity) context;
        init();

    }

    public LikCPCLPrinter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (MainMenuActivity) context;
        init();
    }

    public LikCPCLPrinter(Context context) {
        super(context);
        this.context = (MainMenuActivity) context;
        init();
    }

    @Override
    public void doProcess() {
        Log.d(TAG, "doProcess...");

        // Clears the activity's status text so a message from an earlier attempt does not stay
        // visible.
        context.gtv.setText("");
        // Setup runs only in the no-printer state. If bluetoothSetup returns false, nothing else
        // happens, and the user must click again.
        if (state == MESSAGE_STATE_NOPRINTER) { // 藍芽檢查
            if (bluetoothSetup()) {
                // Order matters: the saved address must be loaded and the bonded devices collected
                // before ConnectTask reads both.
                loadSetting();
                addPairedDevices();
                doConnect();
            }
        } else if (state == MESSAGE_STATE_PRINTING) {
            // 表示在列印當中, 重複執行就告警, 不要重送
            AlertView av = new AlertView();
            av.showAlert(this.getResources().getString(R.string.printer_tab)
                    , this.getResources().getString(R.string.printer_printing_try_later), context);
        } else { // state == IDLE
            // 表示沒有在列印, 可以執行列印
            doPrint();
        }

    }

    @Override
    protected void init() {
        this.cpclPrinter = new CPCLPrinter("Big5");

        // 讀取設定檔
        settings = context.getPreferences(Context.MODE_PRIVATE);
        // All clicks go through doProcess, so tapping this view starts the whole connect or print
        // flow.
        setOnClickListener(bluetoothConnectListener);

        // 依據 CPCLPrinter 的狀態來設定圖片狀態
        this.polling = new Runnable() {
            @Override
            public void run() {
                // Polls every 60 s and overwrites state with -1 or 1 from printerCheck, whatever
                // the current state is. The icon is changed through mHandler because
                // setImageResource must run on the UI thread. LikBasePrinter runs this while the
                // view is attached to a window; its interrupt at detach ends the polling.
                while (isAlive) {
                    try {
                        Thread.sleep(THREAD_WAIT_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the polling loop by returning from
                        // run.
                        return;
                    }
                    Log.d(TAG, "checking printer isConnected...");
                    int status = cpclPrinter.printerCheck();
                    Log.d(TAG, "printer status=" + status);
                    // Any status other than MESSAGE_STATE_NOPRINTER is treated as ready.
                    if (status == MESSAGE_STATE_NOPRINTER) {
                        state = MESSAGE_STATE_NOPRINTER;
                        Message msg = mHandler.obtainMessage(MESSAGE_STATE_NOPRINTER);
                        mHandler.sendMessage(msg);
                    } else {
                        state = MESSAGE_STATE_PRINTERREADY;
                        Message msg = mHandler.obtainMessage(MESSAGE_STATE_PRINTERREADY);
                        mHandler.sendMessage(msg);
                    }
                }
            }

        };

        // Discovery Devices 執行成功會跑的事件 , 新增可用裝置後， 繼續Discovery
        this.discoveryResult = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_DEVICE is read from ACTION_FOUND broadcasts, the only action doRegister
                // binds this receiver to.
                BluetoothDevice remoteDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (remoteDevice != null) {
                    // key is only used for the log line below. Bonded devices get a "[Paired]"
                    // suffix, for example "Name\n[address] [Paired]".
                    String key;
                    if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        key = remoteDevice.getName() + "\n[" + remoteDevice.getAddress() + "]";
                    } else {
                        key = remoteDevice.getName() + "\n[" + remoteDevice.getAddress() + "] [Paired]";
                    }
                    Log.d(TAG, "key=" + key);

                    // 檢查藍芽裝置只能是 Printer
                    if (isValidAddress(remoteDevice)) {
                        // There is no duplicate check, so a device reported twice is added twice
                        // and ConnectTask simply tries it again.
                        remoteDevices.add(remoteDevice);
                    }
                }
            }
        };

        this.searchStart = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(context,
                        getResources().getString(R.string.printer_searchStarted),
                        Toast.LENGTH_SHORT).show();
            }
        };

        this.searchFinish = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(context,
                        getResources().getString(R.string.printer_searchFinished),
                        Toast.LENGTH_SHORT).show();
                // An empty list ends the search with a message and the no-printer icon. Otherwise
                // connecting is retried once against the devices just found; if none accepts,
                // ConnectTask shows the failure instead of starting discovery again.
                if (remoteDevices.size() == 0) {
                    String title = getResources().getText(R.string.Message23p).toString();
                    LikCPCLPrinter.this.context.gtv.setText(title);
                    LikCPCLPrinter.this.setImageResource(R.drawable.noprinter);
                    // Receivers are dropped because this search ended with nothing to try, and no
                    // retry follows.
                    doUnregister();
                } else {
                    searched = true;
                    // onPostExecute clears searched again, so a later manual click may start a
                    // fresh discovery.
                    doConnect();
                }
            }
        };

    }

    @Override
    protected boolean isValidAddress(BluetoothDevice remoteDevice) {
        // Uses bluetoothPort, which bluetoothSetup assigns in doProcess before any device is
        // checked.
        return bluetoothPort.isValidAddress(remoteDevice.getAddress());
    }

    private void addPairedDevices() {
        // Bonded devices are listed without a radio search, so known printers are tried before any
        // discovery starts.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice remoteDevice : pairedDevices) {
            // 檢查藍芽裝置只能是 Printer
            if (isValidAddress(remoteDevice)) {
                remoteDevices.add(remoteDevice);
            }
        }
    }

    @Override
    protected int printerCheck() {
        // Passes the Sewoo printer's own status value through unchanged, the same check the
        // polling loop makes.
        return cpclPrinter.printerCheck();
    }

    // 連接印表機
    @Override
    protected void doConnect() {
        try {
            // doInBackground runs off the UI thread. An IllegalArgumentException raised while
            // creating or starting the task is logged and shown in an alert.
            new ConnectTask().execute();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
            AlertView av = new AlertView();
            av.showAlert(e.getMessage(), context);
        }
    }

    @Override
    public void doDisConnect() {
        try {
            // Disconnect errors are only logged. state is still forced to no-printer, so the next
            // click runs the full setup again.
            bluetoothPort.disconnect();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        state = MESSAGE_STATE_NOPRINTER;

        // The request thread only exists after a successful connect, hence the null and alive
        // checks.
        if (null != hThread && hThread.isAlive()) {
            hThread.interrupt();
        }
    }

    /**
     * 連接與等待超過 N秒 的礙事動畫
     */
    class ConnectTask extends
            AsyncTask<String, Void, Integer> {

        // 繼承  android.os.AsyncTask
        // 第 1 個泛型的功能: doInBackground(Params... params)方法中參數需要指定的型別
        // 第 2 個泛型的功能: onProgressUpdate(Progress... progresses)方法參數所指定的型別
        // 第 3 個泛型的功能: doInBackground(Params... params)方法返回需要指定的型別

        private final ProgressDialog dialog = new ProgressDialog(context);

        /**
         * Runs on the UI thread before the blocking connect attempts, so the dialog stays up while
         * they run. Every handled result code in onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            // 此方法在主執行緒執行，任務執行的前置作業
            // 此方法在主編緒執行，任務執行前動作

            dialog.setTitle(getResources().getString(R.string.printer_tab));
            dialog.setMessage(getResources().getString(R.string.printer_connecting));
            dialog.show();

            super.onPreExecute();
        }

        // doInBackground 的回傳值, 就是給 onPostExecute 用的
        @Override
        protected Integer doInBackground(String... params) {
            // 執行完就放在 AsyncTask.onPostExecute
            // 此方法在子執行緒執行，可以執行comsuming operations
            // 去執行連線檢查---------------

            Integer flag = 0; // 依據是否可連接印表機, -1: 表示 失敗 1: 表示Discovery 0:成功

            // 依據是否可連接印表機
            if (lastConnAddr != null) {
                // If the port is already connected, flag stays 0 and the task reports success
                // without reconnecting.
                if (!bluetoothPort.isConnected()) {
                    try {
                        Log.i(TAG, "connect to lastConnAddr=" + lastConnAddr);
                        BluetoothDevice remoteDevice = mBluetoothAdapter
                                .getRemoteDevice(lastConnAddr);
                        bluetoothPort.connect(remoteDevice);
                        lastConnAddr = remoteDevice.getAddress();

                        // 儲存設定檔
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(ADDRESS_KEY, lastConnAddr);
                        // commit writes synchronously, which is acceptable here because this code
                        // runs on the background thread.
                        editor.commit();

                        flag = 0;
                    } catch (IOException e) {
                        flag = -1;
                    }
                }
            } else {
                flag = -1;
            }

            // Example: the saved address fails and the list holds A and B. A throws IOException, B
            // connects, so flag ends at 0, B's address is saved and the loop stops.
            if (flag == -1) {
                Log.i(TAG, "connect to remoteDevices...");
                // An empty list leaves flag at -1, which leads to the discovery branch below.
                for (BluetoothDevice remoteDevice : remoteDevices) {
                    try {
                        bluetoothPort.connect(remoteDevice);
                        lastConnAddr = remoteDevice.getAddress();

                        // 儲存設定檔
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(ADDRESS_KEY, lastConnAddr);
                        editor.commit();

                        flag = 0;
                        break;
                    } catch (IOException e) {
                        flag = -1;
                    }
                }
            }

            // 沒辦法藍芽可以通訊, Discovering Devices
            if (flag == -1) {
                Log.i(TAG, "Discovering Devices...");
                // Receivers are re-registered before startDiscovery so that ACTION_FOUND and
                // ACTION_DISCOVERY_FINISHED are not missed. searchFinish then calls doConnect
                // again with the new list. If discovery is already running, it is cancelled, and
                // then, as after a finished discovery, flag stays -1, which shows the failure
                // alert.
                if (!searched && !mBluetoothAdapter.isDiscovering()) {
                    // A new list is started so that devices found by discovery replace the bonded
                    // ones already tried.
                    clearBtDevData();
                    context.doUnregister();
                    doRegister();
                    // 必須 registerReceiver()
                    mBluetoothAdapter.startDiscovery();
                    // Flag 1 tells onPostExecute to close the dialog quietly and leave the outcome
                    // to the discovery receivers.
                    flag = 1;
                } else {
                    mBluetoothAdapter.cancelDiscovery();
                }
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 此方法在主執行緒執行，任務執行的結果作顯示
            // 任務執行後動作
            searched = false;

            // Success starts the RequestHandler on its own thread and then prints immediately, so
            // one click both connects and prints.
            if (result == 0) {

                RequestHandler rh = new RequestHandler();
                hThread = new Thread(rh);
                hThread.start();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                String message = getResources().getString(R.string.printer_connected);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                LikCPCLPrinter.this.setImageResource(R.drawable.printer);
                // Also removes any receivers left over from the discovery that led to this
                // connection.
                doUnregister();
                state = MESSAGE_STATE_PRINTERREADY;

                // 印出表單1
                doPrint();

            } else if (result == 1) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Discovery is still running at this point, and searchFinish will call doConnect
                // again once it ends.
                state = MESSAGE_STATE_NOPRINTER;
            } else if (result == -1) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertView av = new AlertView();
                av.showAlert(getResources().getString(R.string.printer_tab)
                        , getResources().getString(R.string.printer_connectfailed), context);
                LikCPCLPrinter.this.setImageResource(R.drawable.noprinter);
                // Unregistering on failure stops discovery callbacks from triggering further
                // retries.
                doUnregister();
                state = MESSAGE_STATE_NOPRINTER;
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Builds simple one-button dialogs. The button text comes from the outer activity's resources,
     * and the dialog is shown in the context that is passed in.
     */
    class AlertView {
        public void showError(String error, Context context) {
            showAlert("Error", error, context);
        }

        public void showAlert(String error, Context context) {
            showAlert("Alert", error, context);
        }

        public void showAlert(String title, String error, Context context) {
            // 簡單的錯誤訊息框
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(error);
            String button1 = LikCPCLPrinter.this.context.getResources()
                    .getString(R.string.Button1);
            // A null listener means the button only closes the dialog.
            alert.setPositiveButton(button1, null);
            alert.create().show();
        }

    }

    @Override
    protected void doPrint(PrinterInterface form) {
        Log.i(TAG, "doPrint...");

        // Set first so that doProcess turns away clicks while the form is built and sent.
        state = MESSAGE_STATE_PRINTING;

        // 表單1
        if (form.getFormType() == FORM_TYPE_1) {
            String tabTitle = getResources().getString(R.string.printer_form1);

            try {
                Map<String, List<Record>> data = form.getData();
                // Precondition: all five keys must map to a list, which may be empty. A missing
                // key yields null, and the size() call below then fails.
                List<Record> records1 = data.get(TAB_KEY1);
                List<Record> records2 = data.get(TAB_KEY2);
                List<Record> records3 = data.get(TAB_KEY3);
                List<Record> records4 = data.get(TAB_KEY4);
                List<Record> records5 = data.get(TAB_KEY5);

                // Example: 3, 2, 1, 0 and 4 records make N = 10, so the height is (10 + 6) * 30 =
                // 480. Records fill rows 2 to 11, the footer sits at row 13 (y = 390), and the
                // underline at y = 419 stays inside the form.
                int form1Height = (records1.size() + records2.size()
                        + records3.size() + records4.size() + records5.size() + 6) * FORM_LINE_HEIGHT;
                this.cpclPrinter.setForm(0, 200, 200, form1Height, 0);
                // 設定貼紙或收據
                this.cpclPrinter.setMedia(2);
                // 印出標題文字(行開始, 行結束, 字體名稱, 字體高度資料, 字體寬度資料, 文字來源, VSPACE)
                this.cpclPrinter.setJustification(1);
                // The fifth argument carries the vertical position. The title goes at the top, the
                // header one line height below it, and record rows follow from row 2.
                cpclPrinter.printCPCLText(0, 0, 1, 1, 1, form.getTitle(), 0);


                // 印出表頭文字(行開始, 行結束, 字體名稱, 字體高度資料, 字體寬度資料, 文字來源, VSPACE)
                this.cpclPrinter.printCPCLText(0, 0, 1, 1, FORM_LINE_HEIGHT, tabTitle, 0);

                // row counts lines of FORM_LINE_HEIGHT dots. Rows 0 and 1 hold the title and the
                // header.
                int row = 2;
                // 印表格第一區段
                for (Record record : records1) {
                    this.cpclPrinter.setJustification(0);
                    // Both columns are printed at the same y, so they share one printed line and
                    // differ only in justification. The next record resets the justification to 0
                    // before printing.
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn1(), 0);

                    this.cpclPrinter.setJustification(1);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn2(), 0);

                    this.cpclPrinter.setJustification(2);
                    row++;
                }

                // 印表格第二區段
                for (Record record : records2) {
                    this.cpclPrinter.setJustification(0);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn1(), 0);

                    this.cpclPrinter.setJustification(1);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn2(), 0);

                    this.cpclPrinter.setJustification(2);
                    row++;
                }

                // 印表格第三區段
                for (Record record : records3) {
                    this.cpclPrinter.setJustification(0);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn1(), 0);

                    // Sections three to five print column 2 with justification 2 instead of the 1
                    // used in the first two sections.
                    this.cpclPrinter.setJustification(2);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn2(), 0);
                    row++;
                }

                // 印表格第四區段
                for (Record record : records4) {
                    this.cpclPrinter.setJustification(0);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn1(), 0);

                    this.cpclPrinter.setJustification(2);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn2(), 0);
                    row++;
                }

                // 印表格第五區段
                for (Record record : records5) {
                    this.cpclPrinter.setJustification(0);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn1(), 0);

                    this.cpclPrinter.setJustification(2);
                    this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, record.getColumn2(), 0);
                    row++;
                }

                // Leaves one empty row between the last section and the footer text.
                row++; //Blank Line
                // 印表格結尾
                this.cpclPrinter.setJustification(0);
                String word8 = getResources().getString(R.string.printer_form1_word8);
                this.cpclPrinter.printCPCLText(0, 0, 1, 0, row*FORM_LINE_HEIGHT, word8, 0);

                // 印出底線(開始X座標, 開始Y座標, 結束X座標, 結束Y座標, 粗細寬度)
                row++;
                // Runs from x = 150 to x = 450, one dot above the next row's top, so it sits at
                // the bottom of the footer row.
                this.cpclPrinter.printLine(150, row*FORM_LINE_HEIGHT - 1, 450, row*FORM_LINE_HEIGHT - 1, 1);

                // 完成列印
                this.cpclPrinter.printForm();

                String success = getResources().getString(R.string.printer_printFinished);
                // Shown only after printForm returns without an encoding error.
                Toast.makeText(context, success, Toast.LENGTH_LONG).show();

            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only logged. No toast appears, and the state is still
                // reset below.
                Log.e(TAG, "UnsupportedEncodingException:" + e.getMessage());
            }

        }

        // Reached after a caught encoding error as well as for form types other than FORM_TYPE_1,
        // which print nothing.
        state = MESSAGE_STATE_PRINTERREADY;

    }

    @Override
    public void doRegister() {
        // The receivers are registered on the activity context, and doUnregister removes them from
        // the same context.
        context.registerReceiver(discoveryResult, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        context.registerReceiver(searchStart,
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        context.registerReceiver(searchFinish,
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Override
    public void doUnregister() {
        // Safe to call repeatedly. unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered, and that exception is swallowed, which skips the
        // remaining calls in the block.
        try {
            context.unregisterReceiver(discoveryResult);
            context.unregisterReceiver(searchStart);
            context.unregisterReceiver(searchFinish);
        } catch (java.lang.IllegalArgumentException ex) {
            // do nothing
        }
    }

    private void clearBtDevData() {
        // Replaces the list with a fresh empty one instead of clearing the old one.
        remoteDevices = new Vector<>();
    }

    private void loadSetting() {
        // The value is null when nothing has been saved yet.
        lastConnAddr = settings.getString(ADDRESS_KEY, null);
    }

    private boolean bluetoothSetup() {

        clearBtDevData();

        bluetoothPort = BluetoothPort.getInstance();
        // BluetoothAdapter
        // Local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // Returning false leaves state unchanged, so doProcess stops without any connect
            // attempt.
            return false;
        }

        // If BT is not on, request that it be enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the user to enable Bluetooth with request code 2. This click then does nothing
            // more, and a later click repeats the setup.
            context.startActivityForResult(enableIntent, 2);
            return false;
        }
        return true;
    }

}

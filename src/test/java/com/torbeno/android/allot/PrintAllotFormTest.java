/*
 * Tests printing the allot form. Each test starts with no printer chosen, no connection and empty
 * print records. pair makes devices the tablet's bonded set, and found and finishDiscovery
 * simulate a running search. openCollect logs in, stores an allot through storeAllot and opens it.
 * tapPrinterAndConfirm taps the printer icon and accepts its question. Output is checked through
 * the lines each printer class records: CPCL commands ending in PRINT, or text lines ending in
 * [cut].
 */
package com.torbeno.android.allot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.printer.bluetooth.android.BluetoothPrinter;
import com.sewoo.jpos.printer.CPCLPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.om.PrdtUnits;
import com.torbeno.android.allot.om.Products;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.printer.LikBasePrinter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrintAllotFormTest extends AllotTestSupport {

	/** The printer views keep the chosen printer in static fields; each test starts with none. */
	@Before
	public void noPrinterChosen() throws Exception {
		// The fields are private statics, so reflection resets them. Otherwise a printer chosen in
		// one test would carry over into the next.
		Field state = LikBasePrinter.class.getDeclaredField("state");
		state.setAccessible(true);
		state.setInt(null, LikBasePrinter.MESSAGE_STATE_NOPRINTER);
		Field chosenPrinter = LikBasePrinter.class.getDeclaredField("chosenPrinter");
		chosenPrinter.setAccessible(true);
		chosenPrinter.set(null, null);
		BluetoothPort.getInstance().disconnect();
		// Both records are cleared so each test sees only its own output.
		CPCLPrinter.printed.clear();
		BluetoothPrinter.printed.clear();
	}

	@Test
	public void cpclPrinterPrintsTheFormAgainAfterTheScreenWasLeft() throws Exception {
		pair("00:13:7B:5C:01:02", "MLP 2");
		AllotMainMenuActivity main = openCollect();
		tapPrinterAndConfirm(main);
		// PRINT is the command that ends a CPCL form, so its presence means the whole form was
		// sent.
		waitFor(() -> CPCLPrinter.printed.contains("PRINT"));
		List<String> texts = new ArrayList<String>();
		for (String line : CPCLPrinter.printed)
			if (line.startsWith("TEXT "))
				texts.add(line);
		// TEXT commands hold a y position, and each row is 30 lower. Lines with the same item are
		// added up in the base unit. A100 is 2 箱 × 24 + 3 + 1 箱 × 24 = 75 瓶, B200 is 1.5 箱 × 12 =
		// 18 瓶, and the total row shows 93.00.
		assertEquals(Arrays.asList("TEXT 0 1 1 1 北區物流股份有限公司", "TEXT 0 1 1 30 調撥單",
				"TEXT 0 1 0 60 礦泉水", "TEXT 0 1 0 60 75.00瓶", "TEXT 0 1 0 90 綠茶", "TEXT 0 1 0 90 18.00瓶",
				"TEXT 0 1 0 120 93.00**", "TEXT 0 1 0 120 ", "TEXT 0 1 0 150 電話:02-2345-6789", "TEXT 0 1 0 150 調撥日期:2024/05/06",
				"TEXT 0 1 0 180 撥出倉:台北總倉", "TEXT 0 1 0 180 撥入倉:桃園分倉", "TEXT 0 1 0 240 簽收"), texts);

		// leaving the screen disconnects the printer; the next print connects again
		chooseMenu(main, R.id.mainmenu_item32);
		openAllot(main);
		// Clears the old dialogs so the printer question found next is the new one.
		ShadowAlertDialog.reset();
		tapPrinterAndConfirm(main);
		// A second PRINT shows the reconnect succeeded.
		waitFor(() -> Collections.frequency(CPCLPrinter.printed, "PRINT") == 2);
	}

	@Test
	public void sprtPrinterPrintsTheForm() throws Exception {
		pair("66:12:0A:33:44:55", "T9 BT Printer");
		AllotMainMenuActivity main = openCollect();
		tapPrinterAndConfirm(main);
		// [cut] is the last item of this printer's output.
		waitFor(() -> BluetoothPrinter.printed.contains("[cut]"));
		List<String> lines = new ArrayList<String>();
		for (String line : BluetoothPrinter.printed)
			if (!line.trim().isEmpty() && !line.startsWith("="))
				lines.add(line.trim().replaceAll("\\s+", " "));
		assertEquals(Arrays.asList("北區物流股份有限公司", "電話:02-2345-6789", "[image 576x100]", "調撥日期:2024/05/06",
				"撥出倉:台北總倉", "撥入倉:桃園分倉", "序 品名 數量", "1 礦泉水 75.00瓶", "2 綠茶 18.00瓶", "備註 93.00**", "[cut]"), lines);
	}

	@Test
	public void withNoPrinterDiscoveryRunsAndTheListScreenHasNothingToPrint() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		AllotMainMenuActivity main = login("A001", "1234");
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof QueryAllotFragment);
		tapPrinterAndConfirm(main);
		// With no bonded printer, tapping starts a Bluetooth discovery.
		assertTrue(adapter.isDiscovering());
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// A discovery that finishes with nothing found shows this status.
		waitFor(() -> main.gtv.getText().toString().equals("找不到印表機"));

		pair("66:12:0A:33:44:55", "T9 BT Printer");
		tapPrinterAndConfirm(main);
		// Once a printer is paired, the allot list screen reports that it has nothing to print,
		// and no output is recorded.
		waitFor(() -> "此畫面沒有可列印的資料".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(BluetoothPrinter.printed.isEmpty());
	}

	@Test
	public void longPressOnThePrinterShowsOnlyTheReconnectQuestion() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		waitFor(() -> shadowOf(main).getNextStartedActivity() != null); // the update's installer; starting it cancels a press
		View printer = main.findViewById(R.id.global_imageViewPrinter);
		// Holding for one second of looper time passes the long-press timeout before the finger
		// lifts.
		printer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		printer.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertEquals("是否重新連線印表機並列印?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void theFirstPairedPrinterPrintsThroughItsOwnDriver() throws Exception {
		// The first device has no name and is passed over. The next is the CPCL printer, so only
		// the CPCL driver prints.
		pair("5C:F3:70:00:00:01", null, "00:13:7B:5C:01:02", "MLP 2", "66:12:0A:33:44:55", "T9 BT Printer");
		AllotMainMenuActivity main = openCollect();
		tapPrinterAndConfirm(main);
		waitFor(() -> CPCLPrinter.printed.contains("PRINT"));
		assertTrue(BluetoothPrinter.printed.isEmpty());
	}

	@Test
	public void aNewSearchConnectsTheFoundPrinterNotAPhone() throws Exception {
		AllotMainMenuActivity main = openCollect();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// the first search finds the printer before it is paired, so nothing connects
		tapPrinterAndConfirm(main);
		// The printer is found unbonded, so nothing connects.
		found(main, "66:12:0A:33:44:55", "T9 BT Printer", BluetoothDevice.BOND_NONE);
		finishDiscovery(main);
		// the next search hears a phone and a device whose name is not resolved yet before the printer
		tapPrinterAndConfirm(main);
		found(main, "5C:F3:70:00:00:01", "Phone", BluetoothDevice.BOND_NONE);
		found(main, "5C:F3:70:00:00:02", null, BluetoothDevice.BOND_NONE);
		// The phone and the device with no name come first; only the bonded printer may connect.
		found(main, "66:12:0A:33:44:55", "T9 BT Printer", BluetoothDevice.BOND_BONDED);
		finishDiscovery(main);
		waitFor(() -> BluetoothPrinter.printed.contains("[cut]"));
		// Leaves time for a second print, if any, to appear before the count is checked.
		Thread.sleep(500);
		idle();
		assertEquals(1, Collections.frequency(BluetoothPrinter.printed, "[cut]"));
	}

	@Test
	public void onlyTheShownPrinterPollsAndOnlyTillItsActivityEnds() throws Exception {
		// Counts threads whose names contain this text, so the printer's polling thread can be
		// told apart from others already running.
		long before = threadsIn("core.printer.Lik");
		pair("00:13:7B:5C:01:02", "MLP 2", "66:12:0A:33:44:55", "T9 BT Printer");
		ActivityController<AllotMainMenuActivity> main = loginWindow("A001", "1234");
		tapPrinterAndConfirm(main.get());
		waitFor(() -> BluetoothPort.getInstance().isConnected());
		// With two printers paired, exactly one polling thread is added.
		waitFor(() -> threadsIn("core.printer.Lik") == before + 1);
		main.destroy();
		// Destroying the activity ends that thread.
		waitFor(() -> threadsIn("core.printer.Lik") == before);
	}

	/** Makes the devices with these addresses and names (address, name, address, name, ...) the paired devices of the tablet. */
	private static void pair(String... addressesAndNames) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// A LinkedHashSet keeps the pairing order, which decides the first paired printer.
		Set<BluetoothDevice> paired = new LinkedHashSet<BluetoothDevice>();
		for (int i = 0; i < addressesAndNames.length; i += 2) {
			BluetoothDevice device = adapter.getRemoteDevice(addressesAndNames[i]);
			shadowOf(device).setName(addressesAndNames[i + 1]);
			shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
			paired.add(device);
		}
		// Replaces the whole bonded set, so only the listed devices count as paired.
		shadowOf(adapter).setBondedDevices(paired);
	}

	/** The running discovery reports this device. */
	private static void found(AllotMainMenuActivity main, String address, String name, int bondState) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	/** The running discovery ends by itself. */
	private static void finishDiscovery(AllotMainMenuActivity main) {
		// The adapter stops discovering before the finished broadcast reaches the app.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
	}

	private static void tapPrinterAndConfirm(AllotMainMenuActivity main) {
		main.findViewById(R.id.global_imageViewPrinter).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in, stores an allot with lines, picks it in the allot list and opens the collect screen. */
	private static AllotMainMenuActivity openCollect() throws Exception {
		LikSysAdvActivity login = tapLogin("A001", "1234");
		// A one-element array lets the lambda hand the started intent out of waitFor.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// The allot is stored after the login and before the main window is built, so the allot
		// list shows it.
		storeAllot(LikSysAdvActivity.DBAdapter);
		AllotMainMenuActivity main = Robolectric.buildActivity(AllotMainMenuActivity.class, next[0]).setup().get();
		openAllot(main);
		return main;
	}

	/** Picks the allot in the allot list and opens the collect screen. */
	private static void openAllot(AllotMainMenuActivity main) throws Exception {
		waitFor(() -> main.findViewById(R.id.queryallot_listView1) != null);
		ListView list = (ListView) main.findViewById(R.id.queryallot_listView1);
		// A real row view from the adapter is passed, as a tap would supply one.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		main.findViewById(R.id.queryallot_button2).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof CollectFragment);
	}

	/** Company 1: two warehouses, two products, and one allot with three lines, as download and collect store them. */
	private static void storeAllot(LikDBAdapter db) {
		// Rows go through processDownload, as in a download, so the tables match what the screens
		// read.
		new Warehouses().processDownload(db, row("CompanyID=1", "WarehouseID=1", "WarehouseNO=W01", "WarehouseName=台北總倉"), true);
		new Warehouses().processDownload(db, row("CompanyID=1", "WarehouseID=2", "WarehouseNO=W02", "WarehouseName=桃園分倉"), true);
		new Products().processDownload(db, row("CompanyID=1", "ItemID=11", "ItemNO=A100", "ItemNM=礦泉水", "Unit=瓶",
				"Unit1=箱", "Unit2=瓶", "Ratio1=24", "Ratio2=1"), true);
		new Products().processDownload(db, row("CompanyID=1", "ItemID=12", "ItemNO=B200", "ItemNM=綠茶", "Unit=瓶",
				"Unit1=箱", "Ratio1=12"), true);
		new PrdtUnits().processDownload(db, row("CompanyID=1", "ItemID=11", "Unit=箱", "Ratio=24"), true);
		new PrdtUnits().processDownload(db, row("CompanyID=1", "ItemID=12", "Unit=箱", "Ratio=12"), true);
		Allot allot = new Allot();
		allot.setCompanyID(1);
		allot.setPdaID(7);
		allot.setAllotID(1);
		allot.setDT(new Date());
		allot.setUserNO("A001");
		// The deprecated Date constructor counts years from 1900 and months from zero. This is the
		// allot date the printed forms expect.
		allot.setAllotDT(new Date(124, 4, 6));
		allot.setOutwareID(1);
		allot.setInwareID(2);
		allot.setUploadFlag("N");
		allot.doInsert(db);
		line(db, 1, 11, "A100", "箱", "瓶", 2, 3);
		line(db, 2, 12, "B200", "箱", null, 1.5, 0);
		line(db, 3, 11, "A100", "箱", null, 1, 0);
	}

	private static void line(LikDBAdapter db, int seq, int itemID, String itemNO, String unit1, String unit2, double qty1, double qty2) {
		AllotDetail line = new AllotDetail();
		line.setCompanyID(1);
		line.setPdaID(7);
		line.setAllotID(1);
		line.setAllotSEQ(seq);
		line.setItemID(itemID);
		line.setItemNO(itemNO);
		line.setUnit1(unit1);
		line.setUnit2(unit2);
		line.setQty1(qty1);
		line.setQty2(qty2);
		line.doInsert(db);
	}

	private static Map<String, String> row(String... columns) {
		Map<String, String> row = new HashMap<String, String>();
		// Splits at the first '=', so a value may contain '='. Row order does not matter here.
		for (String column : columns)
			row.put(column.substring(0, column.indexOf('=')), column.substring(column.indexOf('=') + 1));
		return row;
	}
}

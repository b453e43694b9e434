/*
 * Covers collecting goods into an allot: the product search, the keypad, the keyboard scanner,
 * detail editing, scanner connection, header drag and the calculator. Every test first calls
 * openCollect. It stores master rows, inserts allot 1 of PDA 7 and opens it, and leaves the
 * controller, the activity and the CollectFragment in fields. The helpers tab, press, scan and
 * select then read those fields, so they fail if called before openCollect. Each helper ends by
 * idling the main looper so assertions see settled state. lines() reads the stored detail rows
 * back, so quantities are checked in the database rather than only on screen.
 */
package com.torbeno.android.allot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.om.PrdtUnits;
import com.torbeno.android.allot.om.Products;
import com.torbeno.android.allot.om.Suppliers;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.android.allot.view.SubAddProductView;
import com.torbeno.android.allot.view.SubAllotDetailView;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.ProcessDownloadInterface;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collecting goods into an allot, the barcode scanner and the calculator. */
public class CollectTest extends AllotTestSupport {
	static {
		// Spinners report a selection after layout, as on a device, not inside setSelection.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * Kept so the calculator test can drive the activity through pause, stop, restart and resume.
	 */
	ActivityController<AllotMainMenuActivity> controller;
	AllotMainMenuActivity main;
	/**
	 * The fragment in main_frameLayout1; its currentSubFragment follows the selected tab and is
	 * what tab() waits on.
	 */
	CollectFragment collect;

	/** Stores company 1's master rows of the stand-in's data file (and extra rows) through processDownload, as the download does. */
	static void storeMasterData(String... extraRows) throws Exception {
		// Maps a line's first pipe field to the object that stores that table. Lines whose first
		// field is not one of these four keys are skipped.
		Map<String, ProcessDownloadInterface> tables = Map.of("Products", new Products(), "PrdtUnits", new PrdtUnits(),
				"Suppliers", new Suppliers(), "Warehouses", new Warehouses());
		// Copied into an ArrayList so the extra rows can be appended; they come after the file's
		// rows and are therefore stored last.
		List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8));
		lines.addAll(List.of(extraRows));
		for (String line : lines) {
			// String.split takes a regular expression, so the pipe must be escaped; an unescaped
			// "|" would split between every character.
			String[] fields = line.split("\\|");
			// The pipes on both sides mean "CompanyID=10" does not match. A row whose CompanyID is
			// its last field is also skipped.
			if (!tables.containsKey(fields[0]) || !line.contains("|CompanyID=1|"))
				continue;
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < fields.length; i++)
				row.put(fields[i].substring(0, fields[i].indexOf('=')), fields[i].substring(fields[i].indexOf('=') + 1));
			// Called with the same arguments the download uses, so the rows land in the same
			// tables the screens read.
			tables.get(fields[0]).processDownload(MainMenuActivity.DBAdapter, row, true);
		}
	}

	/** Logs in (keeping the main window's controller), stores the master data and an allot from W01 to W02, picks it in the list and opens collecting. */
	void openCollect(String... extraRows) throws Exception {
		// loginWindow rather than login, so the controller stays available for lifecycle calls.
		controller = loginWindow("A001", "1234");
		main = controller.get();
		storeMasterData(extraRows);
		// The keys CompanyID 1, PdaID 7 and AllotID 1 must match the query in lines(), or that
		// query finds nothing.
		Allot allot = new Allot();
		allot.setCompanyID(1);
		allot.setPdaID(7);
		allot.setAllotID(1);
		allot.setUserNO("A001");
		allot.setUploadFlag("N");
		allot.setDT(new Date());
		allot.setAllotDT(new Date());
		// Out of warehouse 1 (W01) into warehouse 2 (W02), both stored by storeMasterData.
		allot.setOutwareID(1);
		allot.setInwareID(2);
		allot.doInsert(MainMenuActivity.DBAdapter);
		main.showMainMenuFragment(QueryAllotFragment.newInstance(R.id.mainmenu_item32));
		idle();
		View list = main.getFragmentManager().findFragmentById(R.id.main_frameLayout1).getView();
		((ListView) list.findViewById(R.id.queryallot_listView1)).performItemClick(null, 0, 0);
		list.findViewById(R.id.queryallot_button2).performClick();
		// Collecting opens on the detail tab, and the scan tests rely on that when they scan
		// without switching tabs.
		waitFor(() -> main.getFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof SubAllotDetailFragment);
		collect = (CollectFragment) main.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	void tab(String tag) throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// A tab switch commits its fragment asynchronously. The test waits until the new
		// sub-fragment is attached and has a view before touching its widgets.
		waitFor(() -> main.getFragmentManager().findFragmentById(android.R.id.tabcontent) == collect.currentSubFragment
				&& collect.currentSubFragment.getView() != null);
		idle();
	}

	SubAddProductFragment addTab() throws Exception {
		tab(CollectFragment.TAB_ADD);
		return (SubAddProductFragment) collect.currentSubFragment;
	}

	static void select(Spinner spinner, int position) {
		// Because of the real-spinner-selection property, the listener fires only during the
		// layout that idle() runs, not inside setSelection.
		spinner.setSelection(position);
		idle();
	}

	/**
	 * All ids are clicked in order on the collect fragment's view, and only then does the looper
	 * idle once, as quick typing would.
	 */
	void press(int... ids) {
		for (int id : ids)
			collect.getView().findViewById(id).performClick();
		idle();
	}

	/** Types the code on the keyboard scanner, ended by ENTER. */
	void scan(String code) {
		for (char c : (code + "\n").toCharArray()) {
			// Only digits and the closing newline are mapped. A digit maps to KEYCODE_0 plus its
			// offset, so '7' becomes KEYCODE_7, and '\n' becomes ENTER, which ends the code.
			int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + c - '0';
			// Keys go through the activity's dispatchKeyEvent, where a keyboard-type scanner's
			// input arrives. Both the down and the up event are sent.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		idle();
	}

	/** The message of the dialog on top, which is then closed. */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when the latest dialog is no longer showing. The dialog is dismissed either
		// way so the next call sees a newer dialog.
		String message = dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
		dialog.dismiss();
		return message;
	}

	static List<String> itemNOs(ListView lv) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			list.add(((SubAddProductView) lv.getItemAtPosition(i)).getItemNO());
		return list;
	}

	/** The allot's lines, newest first, as "ItemNO qty1/qty2/qty3". */
	static List<String> lines() {
		AllotDetail query = new AllotDetail();
		query.setCompanyID(1);
		query.setPdaID(7);
		query.setAllotID(1);
		List<String> list = new ArrayList<>();
		// queryByAllot returns the allot's lines newest first, which is the order every expected
		// list below uses.
		for (AllotDetail line : query.queryByAllot(MainMenuActivity.DBAdapter))
			list.add(line.getItemNO() + " " + line.getQty1() + "/" + line.getQty2() + "/" + line.getQty3());
		return list;
	}

	@Test
	public void productFoundByCategoryOrSupplierIsAddedWithTheKeypadQuantities() throws Exception {
		openCollect();
		SubAddProductFragment add = addTab();
		// Position 4 is 文具 in the order given; its products are P101 to P108.
		select(add.spCategory, 4); // (快取), (新品), (全部), 五金, 文具, 食品
		assertEquals(List.of("P101", "P102", "P103", "P104", "P105", "P106", "P107", "P108"), itemNOs(add.lv));
		select(add.spCategory, 1); // (新品)
		assertEquals(List.of("P101", "P108", "P115", "P122"), itemNOs(add.lv));
		// With (全部) the list comes from the supplier spinner, so picking supplier 1 gives P109 to
		// P115.
		select(add.spCategory, 2); // (全部): the products of the supplier picked
		select(add.spSupplier, 1);
		assertEquals(List.of("P109", "P110", "P111", "P112", "P113", "P114", "P115"), itemNOs(add.lv));
		// Row 1 of that list is P110.
		add.lv.performItemClick(null, 1, 0);
		// Typing 1 and 2 then buttonB leaves 1, as the stored 1.0 shows. Focusing et2 makes the
		// next keys fill the second quantity, 3.5, and Check stores the line.
		press(R.id.collect_buttonN1, R.id.collect_buttonN2, R.id.collect_buttonB);
		collect.et2.requestFocus();
		press(R.id.collect_buttonN3, R.id.collect_buttonNDOT, R.id.collect_buttonN5, R.id.collect_buttonCheck);
		assertEquals(List.of("P110 1.0/3.5/0.0"), lines());
		tab(CollectFragment.TAB_DETAIL);
		ListView detail = ((SubAllotDetailFragment) collect.currentSubFragment).lv;
		// The detail tab shows both quantities with two decimals and their units.
		assertEquals("1.00箱/3.50個", ((SubAllotDetailView) detail.getItemAtPosition(0)).getQty());
	}

	@Test
	public void inputChecksShowTheirMessageAndAddNothing() throws Exception {
		openCollect();
		SubAddProductFragment add = addTab();
		// With no product picked, the product check fails before the quantity is looked at.
		press(R.id.collect_buttonN2, R.id.collect_buttonCheck);
		assertEquals("請先選擇商品", message());
		select(add.spCategory, 4);
		add.lv.performItemClick(null, 1, 0);
		press(R.id.collect_buttonNDOT, R.id.collect_buttonCheck);
		assertEquals("數量格式錯誤", message());
		// buttonC clears the field before each new entry. buttonNM makes the typed 2 negative.
		press(R.id.collect_buttonC, R.id.collect_buttonN2, R.id.collect_buttonNM, R.id.collect_buttonCheck);
		assertEquals("數量不可為負數", message());
		press(R.id.collect_buttonC, R.id.collect_buttonN0, R.id.collect_buttonCheck);
		assertEquals("數量不可全為零", message());
		// After 1.23 the fourth key, 4, is not accepted, because this company allows two decimals.
		press(R.id.collect_buttonC, R.id.collect_buttonN1, R.id.collect_buttonNDOT, R.id.collect_buttonN2, R.id.collect_buttonN3, R.id.collect_buttonN4);
		assertEquals("1.23", collect.et1.getText().toString()); // two decimals for this company
		// None of the refused inputs stored a line.
		assertEquals(List.of(), lines());
	}

	@Test
	public void searchFindsByItemNoNameOrBarcodeEndEvenWithoutCategory() throws Exception {
		// The extra rows add P124 with no category and a barcode ending in 0124.
		openCollect("Products|CompanyID=1|ItemID=124|ItemNO=P124|ItemNM=筆筒|BarCode=4710001000124|SuplNO=S01|Unit=個|Unit1=個|Ratio1=1",
				"PrdtUnits|CompanyID=1|ItemID=124|Unit=個|BarCode=4710001000124|Packages=1|MasterRatio=1|Ratio=1");
		SubAddProductFragment add = addTab();
		assertEquals(6, add.spCategory.getCount()); // the product with no category adds none
		add.et.setText("P12");
		// Search method 0 matches on item number; "P12" finds P120 to P124, including the product
		// without a category.
		add.getView().findViewById(R.id.sub_addproduct_left_button1).performClick();
		assertEquals(List.of("P120", "P121", "P122", "P123", "P124"), itemNOs(add.lv));
		select(add.spSearchMethod, 1);
		add.et.setText("筆");
		add.getView().findViewById(R.id.sub_addproduct_left_button1).performClick();
		assertEquals(List.of("P101", "P102", "P103", "P105", "P124"), itemNOs(add.lv));
		// Method 2 matches the end of the barcode. "0124" has four digits and finds P124; "00124"
		// has five and is refused.
		select(add.spSearchMethod, 2);
		add.et.setText("0124");
		add.getView().findViewById(R.id.sub_addproduct_left_button1).performClick();
		assertEquals(List.of("P124"), itemNOs(add.lv));
		add.et.setText("00124");
		add.getView().findViewById(R.id.sub_addproduct_left_button1).performClick();
		assertEquals("條碼末碼最多4碼", message());
		add.et.setText("");
		add.getView().findViewById(R.id.sub_addproduct_left_button1).performClick();
		assertEquals("請輸入關鍵字", message());
	}

	@Test
	public void allSearchIsRestoredWhenTheAddTabReopens() throws Exception {
		openCollect();
		SubAddProductFragment add = addTab();
		select(add.spCategory, 2);
		select(add.spSearchMethod, 1);
		add.et.setText("筆");
		// button2 searches within (全部) on name. P124 is not stored in this test, so four products
		// match.
		add.getView().findViewById(R.id.sub_addproduct_left_button2).performClick();
		assertEquals(List.of("P101", "P102", "P103", "P105"), itemNOs(add.lv));
		tab(CollectFragment.TAB_DETAIL);
		add = addTab();
		// Coming back to the add tab shows the same search result without searching again.
		assertEquals(List.of("P101", "P102", "P103", "P105"), itemNOs(add.lv));

		// a search restored on the first category still lets the next category reload the list
		select(add.spCategory, 0);
		add.et.setText("筆");
		add.getView().findViewById(R.id.sub_addproduct_left_button1).performClick();
		tab(CollectFragment.TAB_DETAIL);
		add = addTab();
		// Picking category 4 after the restored search must load that category's eight products
		// rather than keep the search result.
		select(add.spCategory, 4);
		assertEquals(List.of("P101", "P102", "P103", "P104", "P105", "P106", "P107", "P108"), itemNOs(add.lv));
	}

	@Test
	public void detailLineIsEditedThenDeletedThenAllLinesAreDeleted() throws Exception {
		openCollect();
		// On the detail tab each scan adds a line at once. This code counts 1 in the first slot of
		// P101 and the next code counts 1 in the second slot of P102.
		scan("4710002000101");
		scan("4710001000102");
		assertEquals(List.of("P102 0.0/1.0/0.0", "P101 1.0/0.0/0.0"), lines());
		SubAllotDetailFragment detail = (SubAllotDetailFragment) collect.currentSubFragment;
		// Row 1 is the older P101 line. Clicking it loads its first quantity, "1.0", for editing,
		// and C, 5 and Check change it to 5.0.
		detail.lv.performItemClick(null, 1, 0);
		assertEquals("1.0", collect.et1.getText().toString());
		press(R.id.collect_buttonC, R.id.collect_buttonN5, R.id.collect_buttonCheck);
		assertEquals(List.of("P102 0.0/1.0/0.0", "P101 5.0/0.0/0.0"), lines());
		// Item 0 of the long-click dialog deletes only that line. Item 1, confirmed with the
		// positive button, deletes every line.
		detail.lv.getOnItemLongClickListener().onItemLongClick(detail.lv, detail.lv.getChildAt(1), 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(List.of("P102 0.0/1.0/0.0"), lines());
		assertEquals(1, detail.lv.getCount());
		detail.lv.getOnItemLongClickListener().onItemLongClick(detail.lv, detail.lv.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(), lines());
		assertEquals(0, detail.lv.getCount());
	}

	@Test
	public void scanPutsTheProductOnTopOfTheScanListOrAddsALineWithTheTypedQuantity() throws Exception {
		openCollect();
		SubAddProductFragment add = addTab();
		select(add.spCategory, 4);
		// A scan on the add tab switches the list to (快取) and puts the product there.
		scan("4710001000101"); // switches to the scan list, (快取)
		add.lv.performItemClick(null, 0, 0);
		// The newer scan goes on top, giving P110 then P101, while P101 stays the selected
		// product.
		scan("4710001000110");
		assertEquals(List.of("P110", "P101"), itemNOs(add.lv));
		// The typed 2 goes to the selected P101, not to the latest scan.
		press(R.id.collect_buttonN2, R.id.collect_buttonCheck);
		assertEquals(List.of("P101 2.0/0.0/0.0"), lines());
		assertEquals(List.of("P110"), itemNOs(add.lv)); // the confirmed product leaves the scan list
		tab(CollectFragment.TAB_DETAIL);
		// A quantity typed before the scan is used for the new line instead of 1. The scan adds a
		// second P101 line rather than adding to the first.
		press(R.id.collect_buttonN3);
		scan("4710002000101");
		assertEquals(List.of("P101 3.0/0.0/0.0", "P101 2.0/0.0/0.0"), lines());
		assertEquals(2, ((SubAllotDetailFragment) collect.currentSubFragment).lv.getCount());
	}

	@Test
	public void scanCountsOneInTheSlotOfTheBarcodesUnit() throws Exception {
		openCollect();
		scan("4710001000101"); // 個, Unit2 of P101
		scan("4710003000101"); // 盒, Unit3
		// Newest first: the 盒 barcode filled slot 3 and the 個 barcode filled slot 2.
		assertEquals(List.of("P101 0.0/0.0/1.0", "P101 0.0/1.0/0.0"), lines());
	}

	@Test
	public void barcodeOfSeveralProductsAsksWhichOne() throws Exception {
		// The extra unit gives P106 the same barcode as P101's 盒 unit, so the scan shows a choice
		// of products.
		openCollect("PrdtUnits|CompanyID=1|ItemID=106|Unit=盒|BarCode=4710003000101|Packages=6|MasterRatio=6|Ratio=6");
		scan("4710003000101");
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Each choice reads item number, name and unit, in the order the products were found.
		assertEquals("[P101:原子筆 藍:盒, P106:影印紙:盒]", Arrays.toString(choice.getItems()));
		choice.clickOnItem(1);
		idle();
		assertEquals(List.of("P106 0.0/0.0/1.0"), lines());
	}

	@Test
	public void unknownBarcodeAndScanWhileEditingALineAreRefused() throws Exception {
		openCollect();
		scan("4710009999999");
		// The refusal message starts with the scanned code.
		assertEquals("4710009999999 查無此條碼", message());
		scan("4710002000102");
		((SubAllotDetailFragment) collect.currentSubFragment).lv.performItemClick(null, 0, 0);
		scan("4710002000102");
		assertEquals("修改明細中,不可掃描", message());
		assertEquals(List.of("P102 1.0/0.0/0.0"), lines());
	}

	@Test
	public void scannerConnectingResetsToScanModeAndDroppingShowsTheDialog() throws Exception {
		openCollect();
		scan("4710002000102");
		ListView detail = ((SubAllotDetailFragment) collect.currentSubFragment).lv;
		detail.performItemClick(null, 0, 0);
		assertTrue(collect.et2.isEnabled());
		BluetoothDevice scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(scanner).setName("BS-80");
		// A connect broadcast for the named device shows ivBT4 and returns to scan mode: et1 is
		// cleared and et2 disabled, ending the edit started above.
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
		idle();
		assertEquals(View.VISIBLE, main.ivBT4.getVisibility());
		assertEquals("", collect.et1.getText().toString());
		assertFalse(collect.et2.isEnabled());
		// A new edit is started so the test can check that the disconnect also ends it.
		detail.performItemClick(null, 0, 0);
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
		idle();
		assertEquals(View.VISIBLE, main.ivBT5.getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("BS-80 已斷線", shadowOf(dialog).getMessage().toString());
		// After the disconnect dialog is confirmed, et2 stays disabled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(collect.et2.isEnabled());
	}

	@Test
	public void headerDroppedOnAnotherSwapsTheColumnsOnBothTabsKeptWhenTheyOpenAgain() throws Exception {
		openCollect();
		String[] tabs = { CollectFragment.TAB_ADD, CollectFragment.TAB_DETAIL };
		int[][] headers = { { R.id.sub_addproduct_header_textView1, R.id.sub_addproduct_header_textView2 },
				{ R.id.sub_allotdetail_header_textView1, R.id.sub_allotdetail_header_textView2 } };
		// The same swap is checked on both tabs, and each tab's header ids differ.
		for (int t = 0; t < 2; t++) {
			tab(tabs[t]);
			View first = main.findViewById(headers[t][0]);
			View second = main.findViewById(headers[t][1]);
			assertTrue(first.performLongClick());
			// A view receives DROP only if it returned true for DRAG_STARTED. The local state
			// carries the dragged header.
			assertTrue(second.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(first).build()));
			assertTrue(second.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(first).build()));
			// Leaving the tab and returning rebuilds its views, so the swapped order asserted
			// below must come from saved state.
			tab(tabs[1 - t]);
			tab(tabs[t]);
			ViewGroup header = (ViewGroup) main.findViewById(headers[t][0]).getParent();
			assertEquals(headers[t][1], header.getChildAt(0).getId());
			assertEquals(headers[t][0], header.getChildAt(1).getId());
		}
	}

	@Test
	public void calculatorIsStartedAndComingBackKeepsTheTab() throws Exception {
		openCollect();
		addTab();
		ComponentName calculator = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		// The calculator activity is registered with a MAIN/LAUNCHER filter so the package manager
		// can resolve it.
		pm.addActivityIfNotPresent(calculator);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(calculator, launcher);
		main.findViewById(R.id.global_imageView_calculator).performClick();
		Intent started;
		do // the update check may have started the installer before
			started = shadowOf(main).getNextStartedActivity();
		while (started != null && !calculator.equals(started.getComponent()));
		assertNotNull(started);
		// The same lifecycle the activity goes through when returning from the calculator; the add
		// tab must still be selected afterwards.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals(CollectFragment.TAB_ADD, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertTrue(main.getFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof SubAddProductFragment);
	}
}

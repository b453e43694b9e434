/*
 * Robolectric tests that drive the allot screens as a user would. They log in through the
 * inherited helpers, switch company through the menu, add allots by searching for the outbound
 * warehouse, edit a row's inbound warehouse and date, delete by long press, and resize or reorder
 * the list columns. Most checks read the result both from the views and back from the database
 * through stored, so they test what was saved and not only what was drawn. Before touching a
 * screen's views, the helpers wait until its fragment is shown in the main frame, because screens
 * switch only after the main looper runs.
 */
package com.torbeno.android.allot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.android.allot.view.QueryAllotView;
import com.torbeno.core.MainMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Switch company, the allot list (inbound warehouse, date), delete an empty
 * allot, create an allot, and the list columns.
 */
public class AllotListTest extends AllotTestSupport {

	@Test
	public void switchCompanyStartsOnTheCurrentOneAndMakesThePickedOneCurrent() throws Exception {
		// Company 1 gets one allot, so a row is picked when the company changes; A001 sees two
		// companies in the spinner.
		AllotMainMenuActivity main = loginWithWarehouses();
		addAllot(main, "台北");
		// The company screen opens on company 1, the current one.
		main.onOptionsItemSelected(main.menu.findItem(R.id.mainmenu_item22));
		waitShown(main, SetCompanyFragment.class);
		Spinner companies = (Spinner) main.findViewById(R.id.set_company_spinner1);
		assertEquals(2, companies.getCount());
		assertEquals(1, main.currentCompany.getCompanyID());

		// Selecting position 1 makes company 2 current at once, before OK is tapped. idle lets the
		// selection listener run. The title and the table checks show the switch has taken effect.
		companies.setSelection(1);
		idle();
		assertEquals(2, main.currentCompany.getCompanyID());
		assertEquals("南港倉儲 & 配送", ((TextView) main.findViewById(R.id.global_textView1)).getText().toString());
		assertTrue(new Allot().testTableExists(MainMenuActivity.DBAdapter));
		assertTrue(new Warehouses().testTableExists(MainMenuActivity.DBAdapter));

		// OK goes back to the list, which holds only the new company's allots (none)
		main.findViewById(R.id.set_company_button1).performClick();
		waitShown(main, QueryAllotFragment.class);
		assertEquals(0, list(main).getAdapter().getCount());
		// the row picked in company 1 is not in this list, so collecting asks for one
		main.findViewById(R.id.queryallot_button2).performClick();
		// This is the message the collect button shows when no allot row is picked.
		assertEquals("請先選擇調撥單", lastMessage());

		// opened again, the screen starts on company 2 and leaves it current
		main.onOptionsItemSelected(main.menu.findItem(R.id.mainmenu_item22));
		waitShown(main, SetCompanyFragment.class);
		idle();
		// The spinner starts on the current company's position. Reopening therefore shows 1, and
		// company 2 stays current.
		assertEquals(1, ((Spinner) main.findViewById(R.id.set_company_spinner1)).getSelectedItemPosition());
		assertEquals(2, main.currentCompany.getCompanyID());
	}

	@Test
	public void okOnTheCompanyScreenWithoutACompanyOpensAnEmptyList() throws Exception {
		// D004 lands on the company screen instead of the list, and OK there still opens a list
		// with no rows.
		AllotMainMenuActivity main = login("D004", "3456");
		waitShown(main, SetCompanyFragment.class);
		main.findViewById(R.id.set_company_button1).performClick();
		waitShown(main, QueryAllotFragment.class);
		assertEquals(0, list(main).getAdapter().getCount());
	}

	@Test
	public void rowInwareAndDateAreStoredAndShownWhenTheListOpensAgain() throws Exception {
		AllotMainMenuActivity main = loginWithWarehouses();
		addAllot(main, "台中");
		// The row object is kept so the saved allot can be read back by serial ID after each
		// change.
		QueryAllotView view = (QueryAllotView) list(main).getAdapter().getItem(0);

		// the outbound warehouse itself is refused as inbound
		Spinner inware = (Spinner) list(main).getChildAt(0).findViewById(R.id.queryallot_row_textView3);
		// Five entries cover four warehouses; the assertions below show that position p is
		// warehouse ID p. Position 3 is warehouse ID 3, the outbound 台中分倉 itself, so it is refused
		// and the stored inbound ID stays 0.
		assertEquals(5, inware.getCount());
		inware.setSelection(3);
		idle();
		assertEquals("撥入倉不可與撥出倉相同", lastMessage());
		assertEquals(0, stored(view).getInwareID());

		// Position 2 is warehouse ID 2 and is stored as soon as it is selected, with no save step.
		inware.setSelection(2);
		idle();
		assertEquals(2, stored(view).getInwareID());

		// Tapping the date cell opens a DatePickerDialog. updateDate followed by the positive
		// button acts as the user's pick, and the stored AllotDT must hold that day.
		list(main).getChildAt(0).findViewById(R.id.queryallot_row_textView4).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2024, Calendar.MARCH, 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Calendar date = Calendar.getInstance();
		date.setTime(stored(view).getAllotDT());
		assertEquals(2024, date.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
		assertEquals(15, date.get(Calendar.DAY_OF_MONTH));

		// Reopening builds the rows from the database. The spinner text "W02 新竹分倉" (number and
		// name) and the date 2024/03/15 therefore prove that both values were saved.
		reopenList(main);
		View row = list(main).getChildAt(0);
		assertEquals("W02 新竹分倉", ((Spinner) row.findViewById(R.id.queryallot_row_textView3)).getSelectedItem());
		assertEquals("2024/03/15", ((TextView) row.findViewById(R.id.queryallot_row_textView4)).getText().toString());
		assertEquals(2, stored(view).getInwareID());
	}

	@Test
	public void longPressDeletesAnEmptyAllotAndRefusesOneWithLines() throws Exception {
		// The list shows the newer allot first, so 台中 is row 0 and 台北 is row 1.
		AllotMainMenuActivity main = loginWithWarehouses();
		addAllot(main, "台北");
		addAllot(main, "台中");
		// the older allot (second row) gets a line, as the collect screen stores it
		QueryAllotView withLines = (QueryAllotView) list(main).getAdapter().getItem(1);
		// The line is inserted straight into the database with the allot's company, PDA and allot
		// IDs, the keys that tie a line to its allot.
		AllotDetail line = new AllotDetail();
		line.setCompanyID(withLines.getCompanyID());
		line.setPdaID(withLines.getPdaID());
		line.setAllotID(withLines.getAllotID());
		line.setAllotSEQ(1);
		line.setItemID(101);
		line.setItemNO("P101");
		line.setQty1(2);
		line.doInsert(MainMenuActivity.DBAdapter);

		// A long press on an allot that has lines only shows a refusal; both allots stay in the
		// table.
		list(main).getChildAt(1).performLongClick();
		idle();
		assertEquals("此調撥單已有明細,不可刪除", lastMessage());
		assertEquals(2, new Allot().getCount(MainMenuActivity.DBAdapter));

		// On the empty allot, the long press asks for confirmation and names its warehouse. The
		// allot leaves both the list and the table only after the positive button.
		list(main).getChildAt(0).performLongClick();
		idle();
		assertTrue(lastMessage().contains("台中分倉"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list(main).getAdapter().getCount());
		assertEquals(1, new Allot().getCount(MainMenuActivity.DBAdapter));
		assertEquals("台北總倉", ((QueryAllotView) list(main).getAdapter().getItem(0)).getOutwareName());
	}

	@Test
	public void newAllotFindsTheOutboundWarehouseByNumberOrNameAndIsSelected() throws Exception {
		// Before any search, the pick list holds all four warehouses of company 1.
		AllotMainMenuActivity main = loginWithWarehouses();
		main.findViewById(R.id.queryallot_button1).performClick();
		waitShown(main, AddWarehouseFragment.class);
		ListView found = (ListView) main.findViewById(R.id.addwarehouse_listView1);
		assertEquals(4, found.getAdapter().getCount());

		((Spinner) main.findViewById(R.id.addwarehouse_spinner1)).setSelection(1);
		search(main, "W02");
		assertEquals(1, found.getAdapter().getCount());
		((Spinner) main.findViewById(R.id.addwarehouse_spinner1)).setSelection(0);
		search(main, "分倉");
		assertEquals(3, found.getAdapter().getCount());

		// Row 1 of the three found is 台中分倉, warehouse ID 3. button3 creates the allot and returns
		// to the list.
		found.performItemClick(found.getChildAt(1), 1, 1);
		main.findViewById(R.id.addwarehouse_button3).performClick();
		waitShown(main, QueryAllotFragment.class);
		idle();
		assertEquals(1, list(main).getAdapter().getCount());
		QueryAllotView created = (QueryAllotView) list(main).getAdapter().getItem(0);
		assertEquals("台中分倉", created.getOutwareName());
		assertEquals(3, stored(created).getOutwareID());
		// A new allot waits for upload with flag N. Its first cell is activated, which marks it as
		// the picked row.
		assertEquals("N", stored(created).getUploadFlag());
		assertTrue(list(main).getChildAt(0).findViewById(R.id.queryallot_row_textView1).isActivated());
	}

	@Test
	public void addingWithNothingPickedOrAfterAnEmptySearchIsRefused() throws Exception {
		AllotMainMenuActivity main = loginWithWarehouses();
		main.findViewById(R.id.queryallot_button1).performClick();
		waitShown(main, AddWarehouseFragment.class);
		// Tapping add before picking a row is refused.
		main.findViewById(R.id.addwarehouse_button3).performClick();
		assertEquals("請先選擇撥出倉", lastMessage());

		// a new search drops the pick, even when its list still holds that row number
		ListView found = (ListView) main.findViewById(R.id.addwarehouse_listView1);
		found.performItemClick(found.getChildAt(1), 1, 1);
		search(main, "分倉");
		// The latest alert still holds the same message from the earlier click. Resetting it makes
		// the next assertion depend on the alert that this click shows.
		ShadowDialog.reset();
		main.findViewById(R.id.addwarehouse_button3).performClick();
		assertEquals("請先選擇撥出倉", lastMessage());

		found.performItemClick(found.getChildAt(0), 0, 0);
		// A search with no match empties the list and must drop the pick too. No allot is created,
		// and the add screen stays shown.
		search(main, "不存在");
		assertEquals(0, found.getAdapter().getCount());
		ShadowDialog.reset();
		main.findViewById(R.id.addwarehouse_button3).performClick();
		assertEquals("請先選擇撥出倉", lastMessage());
		assertTrue(shown(main) instanceof AddWarehouseFragment);
		assertEquals(0, new Allot().getCount(MainMenuActivity.DBAdapter));
	}

	@Test
	public void headerTapWidensAndDropSwapsColumnsKeptWhenTheListOpensAgain() throws Exception {
		// A header tap widens its column to 10 px beyond the drawn width. The header and the same
		// cell in each row get that width.
		AllotMainMenuActivity main = loginWithWarehouses();
		addAllot(main, "台北");
		TextView outwareNO = (TextView) main.findViewById(R.id.queryallot_header_textView1);
		TextView outwareName = (TextView) main.findViewById(R.id.queryallot_header_textView2);
		int width = outwareNO.getWidth() + 10;
		outwareNO.performClick();
		idle();
		assertEquals(width, outwareNO.getLayoutParams().width);
		assertEquals(width, list(main).getChildAt(0).findViewById(R.id.queryallot_row_textView1).getLayoutParams().width);

		// long-press the first header and drop it on the second
		assertTrue(outwareNO.performLongClick());
		assertTrue(outwareName.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(outwareNO).build()));
		assertTrue(outwareName.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(outwareNO).build()));
		idle();
		assertColumns(main, width);

		// Reopening must keep both the swap and the width, so they are saved and not only applied
		// to the views on screen.
		reopenList(main);
		assertColumns(main, width);
	}

	/** Name and number columns swapped, the number column widened, in the header and the first row. */
	private static void assertColumns(AllotMainMenuActivity main, int width) {
		// Column order is read from where each view ID sits among the header's and the first row's
		// children. After the swap the name column is child 0, and the widened number column is
		// child 1.
		ViewGroup header = (ViewGroup) main.findViewById(R.id.queryallot_header_textView1).getParent();
		assertEquals(R.id.queryallot_header_textView2, header.getChildAt(0).getId());
		assertEquals(R.id.queryallot_header_textView1, header.getChildAt(1).getId());
		ViewGroup row = (ViewGroup) list(main).getChildAt(0);
		assertEquals(R.id.queryallot_row_textView2, row.getChildAt(0).getId());
		assertEquals(R.id.queryallot_row_textView1, row.getChildAt(1).getId());
		assertEquals(width, header.getChildAt(1).getLayoutParams().width);
		assertEquals(width, row.getChildAt(1).getLayoutParams().width);
	}

	/** Logs in as A001 (company 1) and stores company 1's warehouses, as the download would. */
	private static AllotMainMenuActivity loginWithWarehouses() throws InterruptedException {
		// The warehouses are inserted through the static DBAdapter. setDeviceId sets it to null
		// before each test, so the insert comes only after the login has opened the list.
		AllotMainMenuActivity main = login("A001", "1234");
		waitShown(main, QueryAllotFragment.class);
		addWarehouses();
		return main;
	}

	/** New allot: searches the outbound warehouse by name, picks the first found and adds. */
	private static void addAllot(AllotMainMenuActivity main, String name) throws InterruptedException {
		main.findViewById(R.id.queryallot_button1).performClick();
		waitShown(main, AddWarehouseFragment.class);
		search(main, name);
		ListView found = (ListView) main.findViewById(R.id.addwarehouse_listView1);
		// The first match is picked, so callers pass a name whose warehouse comes first.
		found.performItemClick(found.getChildAt(0), 0, 0);
		main.findViewById(R.id.addwarehouse_button3).performClick();
		waitShown(main, QueryAllotFragment.class);
		// The final idle lets pending main-looper work finish before callers read the list rows.
		idle();
	}

	private static void search(AllotMainMenuActivity main, String key) {
		((EditText) main.findViewById(R.id.addwarehouse_editText1)).setText(key);
		main.findViewById(R.id.addwarehouse_button1).performClick();
		idle();
	}

	/** Opens the list again: new allot, then cancel. */
	private static void reopenList(AllotMainMenuActivity main) throws InterruptedException {
		// Opening the add screen and cancelling with button4 creates no allot but shows the list
		// again, built anew.
		main.findViewById(R.id.queryallot_button1).performClick();
		waitShown(main, AddWarehouseFragment.class);
		main.findViewById(R.id.addwarehouse_button4).performClick();
		waitShown(main, QueryAllotFragment.class);
		idle();
	}

	/**
	 * Reads the allot back by serial ID, so assertions see what the database holds and not the
	 * list's copy.
	 */
	private static Allot stored(QueryAllotView view) {
		Allot allot = new Allot();
		allot.setSerialID(view.getSerialID());
		return allot.queryBySerialID(MainMenuActivity.DBAdapter);
	}

	private static ListView list(AllotMainMenuActivity main) {
		return (ListView) main.findViewById(R.id.queryallot_listView1);
	}

	private static Object shown(AllotMainMenuActivity main) {
		// The fragment in the main frame is the screen currently shown.
		return main.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	private static void waitShown(AllotMainMenuActivity main, Class<?> fragment) throws InterruptedException {
		// waitFor keeps running the looper until the fragment is shown or 30 seconds pass.
		waitFor(() -> fragment.isInstance(shown(main)));
	}

	private static String lastMessage() {
		// Returns the message of the most recent alert, even one shown earlier. Tests reset
		// ShadowDialog where an earlier alert could carry the same text.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}

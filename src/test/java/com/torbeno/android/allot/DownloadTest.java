/*
 * Tests menu 23, the master data download. openDownload opens the download fragment. download taps
 * the button, builds the IntentService from the intent the activity started, runs it until it
 * stops itself, and collects the RESULT extra of each broadcast sent since the tap. Tests then
 * check those reports, the status text in gtv, the rows left in the fragment's list and the row
 * counts of the company-numbered tables. CompanyServer settings such as round size and corrected
 * fields change what the server returns.
 */
package com.torbeno.android.allot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.SiteIPList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stub.server.CompanyServer;

/** Menu 23 downloads the master data through the service, prosody and the server stand-in. */
public class DownloadTest extends AllotTestSupport {

	static AllotDownloadFragment openDownload(AllotMainMenuActivity main) throws InterruptedException {
		main.menu.performIdentifierAction(R.id.mainmenu_item23, 0);
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof AllotDownloadFragment);
		return (AllotDownloadFragment) main.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	/** Taps Download and runs the service it starts as the system does, until it stops itself; returns its reports. */
	static List<String> download(AllotMainMenuActivity main, AllotDownloadFragment f) throws InterruptedException {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The broadcast list keeps growing across calls, so only broadcasts after this index
		// belong to this download.
		int first = sent.size();
		f.btnDownload.performClick();
		IntentServiceController<AllotDataDownloadIntentService> service = Robolectric
				.buildIntentService(AllotDataDownloadIntentService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		// The service works off the test thread, so the test waits until it stops itself.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Idling the main looper delivers the queued broadcasts to the screen before the reports
		// and views are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> reports = new ArrayList<>();
		for (Intent it : sent.subList(first, sent.size()))
			reports.add(it.getStringExtra(AllotDataDownloadIntentService.RESULT));
		return reports;
	}

	static List<String> rows(AllotDownloadFragment f) {
		List<String> rows = new ArrayList<>();
		// With no adapter set yet, the list counts as empty.
		for (int i = 0; f.lv.getAdapter() != null && i < f.lv.getCount(); i++)
			rows.add((String) f.lv.getItemAtPosition(i));
		return rows;
	}

	static long count(String table) {
		return DatabaseUtils.queryNumEntries(MainMenuActivity.DBAdapter.getdb(), table);
	}

	static List<String> finished(List<String> reports) {
		List<String> done = new ArrayList<>();
		for (String r : reports)
			if (r.endsWith("下載完成"))
				done.add(r);
		return done;
	}

	@Test
	public void downloadStoresEveryTableRoundByRoundAndReportsEachOne() throws Exception {
		// With rounds of 10, the 23 products arrive as 10, 10 and 3.
		CompanyServer.setRoundSize(10);
		AllotMainMenuActivity main = login("A001", "1234");
		AllotDownloadFragment f = openDownload(main);
		assertEquals(List.of("商品", "廠商", "倉庫"), rows(f));

		List<String> reports = download(main, f);
		assertEquals(3, Collections.frequency(reports, "Products下載中"));	// 23 products in rounds of 10
		// After the first round, 10 of 23 is 43.47 percent, reported as 43.
		assertTrue(reports.contains("Progress:43"));	// 10 of 23
		// Tables finish in this order, and the final 0000 report follows the last one.
		assertEquals(List.of("Products下載完成", "PrdtUnits下載完成", "Suppliers下載完成", "Warehouses下載完成",
				"Company下載完成", "Phrase下載完成", "0000:下載完成"), finished(reports));
		assertEquals("全部資料下載完成", main.gtv.getText().toString());
		// The button stays disabled once everything is downloaded.
		assertFalse(f.btnDownload.isEnabled());

		assertEquals(23, count("Products_1"));
		assertEquals(51, count("PrdtUnits_1"));
		assertEquals(3, count("Suppliers_1"));
		assertEquals(4, count("Warehouses_1"));
		assertEquals(3, count("Phrase_1"));
		// A name with quotes and an ampersand is stored unchanged.
		assertEquals("Pliers \"6\" & cutter", DatabaseUtils.stringForQuery(MainMenuActivity.DBAdapter.getdb(),
				"SELECT ItemNM FROM Products_1 WHERE ItemNO=?", new String[] { "P123" }));
	}

	@Test
	public void countMismatchStopsTheDownloadAndDownloadAgainFetchesOnlyTheTablesLeft() throws Exception {
		AllotMainMenuActivity main = login("C003", "9012");
		AllotDownloadFragment f = openDownload(main);
		// The second warehouse's id "2O" cannot be stored: the round comes short of its footer.
		List<String> reports = download(main, f);
		// The download stops at Warehouses. The three earlier tables stay done, and only 倉庫 is
		// left to tick.
		assertEquals(List.of("Products下載完成", "PrdtUnits下載完成", "Suppliers下載完成"), finished(reports));
		assertEquals("Warehouses筆數不符,下載中斷", main.gtv.getText().toString());
		assertEquals(List.of("倉庫"), rows(f));
		// One warehouse row was stored before the short round was found.
		assertEquals(1, count("Warehouses_3"));

		CompanyServer.correct("Warehouses", "WarehouseID", "2O", "20");
		// The finally block restores the server data even if the download throws, so other tests
		// see the original rows.
		try {
			reports = download(main, f);
		} finally {
			CompanyServer.correct("Warehouses", "WarehouseID", "20", "2O");
		}
		// The second run fetches only the tables left in the list.
		assertFalse(reports.contains("Products下載中") || reports.contains("PrdtUnits下載中") || reports.contains("Suppliers下載中"));
		assertEquals(List.of("Warehouses下載完成", "Company下載完成", "Phrase下載完成", "0000:下載完成"), finished(reports));
		assertEquals("全部資料下載完成", main.gtv.getText().toString());
		assertEquals(3, count("Warehouses_3"));
		// The counts of the earlier tables are still 1, so they were neither fetched again nor
		// cleared.
		assertEquals(1, count("Products_3"));
		assertEquals(1, count("Suppliers_3"));
	}

	@Test
	public void anEmptyTableIsPassedOverWithoutFinishing() throws Exception {
		AllotMainMenuActivity main = login("B002", "5678");
		List<String> reports = download(main, openDownload(main));
		// An empty table is announced through UpdateTableList but sends no completion report.
		assertTrue(reports.contains("UpdateTableList:Phrase"));
		assertEquals(List.of("Products下載完成", "PrdtUnits下載完成", "Suppliers下載完成", "Warehouses下載完成",
				"Company下載完成", "0000:下載完成"), finished(reports));
		assertEquals(3, count("Products_2"));
		assertEquals(0, count("Phrase_2"));
	}

	@Test
	public void nothingTickedOrAllotsWaitingForUploadRefuseTheDownload() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		AllotDownloadFragment f = openDownload(main);
		// With nothing ticked, the refusal appears both as a toast and as a dialog.
		f.btnDeselectAll.performClick();
		f.btnDownload.performClick();
		assertEquals("請先勾選資料", ShadowToast.getTextOfLatestToast());
		assertEquals("請先勾選資料", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Allot allot = new Allot();
		allot.setCompanyID(1);
		allot.setUserNO("A001");
		allot.setPdaID(7);
		allot.setUploadFlag("N");
		allot.setDT(new Date());
		allot.setAllotDT(new Date());
		// An allot still flagged N for upload must block the download even when every table is
		// ticked.
		allot.doInsert(MainMenuActivity.DBAdapter);
		f.btnSelectAll.performClick();
		f.btnDownload.performClick();
		assertEquals("尚有調撥單未上傳,請先上傳", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No service was started.
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void noCurrentCompanyRefusesTheDownload() throws Exception {
		AllotMainMenuActivity main = login("D004", "3456");
		openDownload(main).btnDownload.performClick();
		assertEquals("請先設定公司", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void unreachableServerShowsTheConnectErrorAndTheScreenIsUsableAgain() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		SiteIPList where = new SiteIPList();
		where.setSiteName("HQ");
		where.setType("D");
		SiteIPList server = where.getSiteIPListBySiteNameAndType(MainMenuActivity.DBAdapter).get(0);
		// Port 1 makes both connections fail, so the service reports only the connect error.
		server.setWebPort(1);
		server.setQueuePort(1);
		server.doUpdate(MainMenuActivity.DBAdapter);
		AllotDownloadFragment f = openDownload(main);

		assertEquals(List.of("INFO:CONNECT ERROR"), download(main, f));
		assertEquals("CONNECT ERROR", main.gtv.getText().toString());
		// All three tables stay in the list.
		assertEquals(List.of("倉庫", "商品", "廠商"), rows(f));
		assertTrue(f.btnStop.isEnabled());
		f.btnDownload.performClick();
		// The screen accepts a new download after the failure.
		assertTrue(shadowOf(main).getNextStartedService() != null);
	}
}

/*
 * Robolectric tests of the allot upload screen. The screen lists the allots waiting for upload by
 * outbound and inbound warehouse names, and its upload button starts AllotUploadService for the
 * checked rows. runUploadService runs that service on a worker thread while waitFor keeps the main
 * looper running, so the progress and status texts it posts can be captured. record must be
 * attached before the upload, because it sees only later changes. The upload bodies received by
 * CompanyServer and the stored upload flags show which allots were sent.
 */
package com.torbeno.android.allot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.torbeno.android.allot.om.Allot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.CompanyServer;

public class AllotUploadTest extends AllotTestSupport {

	@Test
	public void uploadsTheCheckedAllotsAndListsWhatIsLeft() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		addWarehouses();
		Allot a1 = addAllot(main, 1, 2, 2);
		Allot a2 = addAllot(main, 3, 4, 1);
		Allot a3 = addAllot(main, 4, 1, 1);
		// The fourth allot has no lines and is left out of the list, so three rows show, in the
		// order they were added.
		addAllot(main, 2, 3, 0);
		AllotUploadFragment upload = (AllotUploadFragment) chooseMenu(main, R.id.mainmenu_item24);
		assertEquals(Arrays.asList("撥出倉:台北總倉;撥入倉:新竹分倉", "撥出倉:台中分倉;撥入倉:高雄分倉", "撥出倉:高雄分倉;撥入倉:台北總倉"),
				Arrays.asList(upload.uploadList));
		List<String> shown = record(main.gtv);
		List<String> progress = record(upload.tvProgress);
		int before = CompanyServer.uploads().size();

		// Select all checks every row, and clicking position 2 unchecks the third. Only a1 and a2
		// are sent.
		upload.btnSelectAll.performClick();
		upload.lv.performItemClick(null, 2, 2);
		upload.btnUpload.performClick();
		runUploadService();

		// before counts the bodies from earlier tests, so subList keeps only this test's two.
		List<String> bodies = CompanyServer.uploads().subList(before, CompanyServer.uploads().size());
		assertEquals(2, bodies.size());
		assertTrue(bodies.get(0).contains("<AllotID>" + a1.getAllotID() + "</AllotID>") && bodies.get(0).contains("<DetailSize>2</DetailSize>"));
		assertTrue(bodies.get(1).contains("<AllotID>" + a2.getAllotID() + "</AllotID>") && bodies.get(1).contains("<InwareID>4</InwareID>"));
		assertTrue(shown.contains("撥出倉:台北總倉;撥入倉:新竹分倉上傳完成"));
		assertEquals("上傳完成", main.gtv.getText().toString());
		// Two allots give the steps 0%, 50% and 100%; distinct drops repeated texts.
		assertEquals(Arrays.asList("0%", "50%", "100%"), progress.stream().distinct().collect(Collectors.toList()));
		assertEquals(Arrays.asList("Y", "Y", "N"), Arrays.asList(flag(a1), flag(a2), flag(a3)));
		// Sent allots get flag Y and leave the list, so only a3 remains.
		assertEquals(Arrays.asList("撥出倉:高雄分倉;撥入倉:台北總倉"), Arrays.asList(upload.uploadList));
		assertEquals(1, upload.lv.getCount());
	}

	@Test
	public void anAllotWithoutInboundWarehouseIsRefusedAndStaysWaiting() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		addWarehouses();
		// Inbound ID 0 means no inbound warehouse, so the upload is refused before any body is
		// sent.
		Allot allot = addAllot(main, 1, 0, 1);
		AllotUploadFragment upload = (AllotUploadFragment) chooseMenu(main, R.id.mainmenu_item24);
		List<String> shown = record(main.gtv);
		int before = CompanyServer.uploads().size();

		upload.btnSelectAll.performClick();
		upload.btnUpload.performClick();
		runUploadService();

		assertEquals(before, CompanyServer.uploads().size());
		// The status text shows "-" for the missing inbound warehouse, while the list entry leaves
		// it empty.
		assertTrue(shown.contains("撥出倉:台北總倉;撥入倉:-上傳失敗"));
		assertEquals("部分調撥單上傳失敗", main.gtv.getText().toString());
		assertEquals("N", flag(allot));
		assertEquals(Arrays.asList("撥出倉:台北總倉;撥入倉:"), Arrays.asList(upload.uploadList));
	}

	@Test
	public void nothingWaitingOrNothingCheckedSaysSoAndStartsNothing() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		AllotUploadFragment upload = (AllotUploadFragment) chooseMenu(main, R.id.mainmenu_item24);
		// With nothing waiting, upload only shows an alert.
		upload.btnUpload.performClick();
		assertEquals("沒有待上傳的調撥單", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		addWarehouses();
		addAllot(main, 1, 2, 1);
		// Going to another menu and back rebuilds the upload screen, so it lists the allot added
		// after it first opened.
		chooseMenu(main, R.id.mainmenu_item32);
		upload = (AllotUploadFragment) chooseMenu(main, R.id.mainmenu_item24);
		upload.btnSelectAll.performClick();
		upload.btnDeselectAll.performClick();
		upload.btnUpload.performClick();
		assertEquals("請先勾選資料", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refused click started a service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	/** Runs the service the screen started, with the app's own service code, on a worker thread. */
	static void runUploadService() throws InterruptedException {
		// The intent that the screen passed to startService is taken and checked to name
		// AllotUploadService.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AllotUploadService.class.getName(), it.getComponent().getClassName());
		AllotUploadService service = Robolectric.buildIntentService(AllotUploadService.class, it).create().get();
		// onHandleIntent runs on a separate thread, so the main looper stays free for waitFor to
		// apply the UI updates posted meanwhile.
		Thread worker = new Thread(() -> service.onHandleIntent(it));
		worker.start();
		waitFor(() -> !worker.isAlive());
		// A final idle applies the updates posted just before the worker ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text the view shows, in order. */
	static List<String> record(TextView view) {
		List<String> texts = new ArrayList<String>();
		// afterTextChanged fires on every text change. Each status is kept even if a later one
		// replaces it before the test reads it.
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		return texts;
	}

	static String flag(Allot allot) {
		Allot stored = new Allot();
		stored.setSerialID(allot.getSerialID());
		// Reads the stored flag fresh from the database by serial ID, not from the passed object.
		stored.queryBySerialID(AllotMainMenuActivity.DBAdapter);
		return stored.getUploadFlag();
	}
}

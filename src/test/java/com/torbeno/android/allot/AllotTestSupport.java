package com.torbeno.android.allot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.DailySequence;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stub.server.CompanyServer;

/**
 * Starts the server stand-in and prosody once, gives the device its id, and logs in the way a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AllotTestSupport {
	static final String DEVICE_ID = "5a1c9e0b7d3f2468";

	@BeforeClass
	public static void startStubs() throws Exception {
		CompanyServer.startAll();
	}

	@Before
	public void setDeviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		MainMenuActivity.DBAdapter = null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Threads whose stack passes through code whose name contains this text. */
	static long threadsIn(String code) {
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains(code)).count();
	}

	/** Types the user and password on the log-in screen and taps log in. */
	static LikSysAdvActivity tapLogin(String userNo, String password) {
		LikSysAdvActivity login = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_editText1)).setText(userNo);
		((EditText) login.findViewById(R.id.login_editText2)).setText(password);
		login.findViewById(R.id.login_button1).performClick();
		return login;
	}

	/** Logs in and opens the main window that the log-in starts. */
	static AllotMainMenuActivity login(String userNo, String password) throws InterruptedException {
		return loginWindow(userNo, password).get();
	}

	/** Logs in and starts the main window that the log-in starts; returns the window's controller. */
	static ActivityController<AllotMainMenuActivity> loginWindow(String userNo, String password) throws InterruptedException {
		LikSysAdvActivity login = tapLogin(userNo, password);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(AllotMainMenuActivity.class, next[0]).setup();
	}

	/** Chooses the menu item and returns the screen it shows. */
	static AllotMainMenuFragment chooseMenu(AllotMainMenuActivity main, int itemId) {
		main.onOptionsItemSelected(main.menu.findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
		return (AllotMainMenuFragment) main.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	/** The four warehouses of company 1, as a download stores them. */
	static void addWarehouses() {
		String[] names = { "台北總倉", "新竹分倉", "台中分倉", "高雄分倉" };
		for (int i = 0; i < names.length; i++) {
			Warehouses w = new Warehouses();
			w.setCompanyID(1);
			w.setWarehouseID(i + 1);
			w.setWarehouseNO("W0" + (i + 1));
			w.setWarehouseName(names[i]);
			w.doInsert(AllotMainMenuActivity.DBAdapter);
		}
	}

	/** An allot waiting for upload, made as the collect screens make one, with the given number of lines. */
	static Allot addAllot(AllotMainMenuActivity main, int outwareID, int inwareID, int lines) {
		Allot allot = new Allot();
		allot.setCompanyID(1);
		allot.setPdaID(main.omCurrentSysProfile.getPdaId());
		allot.setUserNO(main.omCurrentAccount.getAccountNo());
		allot.setDT(new Date());
		allot.setAllotDT(new Date());
		allot.setViewOrder(new DailySequence("test.ViewOrder").getSequence(AllotMainMenuActivity.DBAdapter));
		allot.setAllotID(new DailySequence("test.AllotID").getSequence(AllotMainMenuActivity.DBAdapter));
		allot.setOutwareID(outwareID);
		allot.setInwareID(inwareID);
		allot.setUploadFlag("N");
		allot.doInsert(AllotMainMenuActivity.DBAdapter);
		allot.findByKey(AllotMainMenuActivity.DBAdapter);
		for (int i = 1; i <= lines; i++) {
			AllotDetail line = new AllotDetail();
			line.setCompanyID(1);
			line.setPdaID(allot.getPdaID());
			line.setAllotID(allot.getAllotID());
			line.setAllotSEQ(i);
			line.setItemID(100 + i);
			line.setItemNO("P10" + i);
			line.setUnit1("箱");
			line.setQty1(i);
			line.doInsert(AllotMainMenuActivity.DBAdapter);
		}
		return allot;
	}
}

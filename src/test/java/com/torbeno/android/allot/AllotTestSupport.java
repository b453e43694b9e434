package com.torbeno.android.allot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.torbeno.core.MainMenuActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		LikSysAdvActivity login = tapLogin(userNo, password);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(AllotMainMenuActivity.class, next[0]).setup().get();
	}
}

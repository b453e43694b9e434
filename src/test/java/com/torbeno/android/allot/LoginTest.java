/*
 * Tests logging in through the shared tapLogin and login helpers. A good login opens the allot
 * list of the first company, with its name and PDA id 7. A wrong password leaves the login screen
 * showing the server's reason and starts nothing. A password with signs and a space is accepted. A
 * login still succeeds after a different port is saved in menu 21.
 */
package com.torbeno.android.allot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AllotTestSupport {

	@Test
	public void logInOpensTheAllotListOfTheFirstCompany() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof QueryAllotFragment);
		assertEquals("北區物流股份有限公司", ((TextView) main.findViewById(R.id.global_textView1)).getText().toString());
		assertEquals(7, main.omCurrentSysProfile.getPdaId());
	}

	@Test
	public void wrongPasswordKeepsTheLoginScreenWithTheServersReason() throws Exception {
		LikSysAdvActivity login = tapLogin("A001", "0000");
		TextView message = (TextView) login.findViewById(R.id.login_textView1);
		// The reply comes asynchronously, so the test waits for the message text before reading
		// it.
		waitFor(() -> message.getText().length() > 0);
		assertEquals("wrong password", message.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The login activity is still running and started no next activity.
		assertTrue(!login.isFinishing());
	}

	@Test
	public void aPasswordWithSignsAndASpaceLogsIn() throws Exception {
		assertEquals("Q017", login("Q017", "a&b c%1").omCurrentAccount.getAccountNo());
	}

	@Test
	public void logInReachesTheBuiltInServerWhateverPortIsSaved() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		waitFor(() -> shadowOf(main).getNextStartedActivity() != null); // the update's installer
		chooseMenu(main, R.id.mainmenu_item21);
		((EditText) main.findViewById(R.id.uir001_editText2)).setText("18099");
		main.findViewById(R.id.uir001_button1).performClick();
		login("A001", "1234");
	}
}

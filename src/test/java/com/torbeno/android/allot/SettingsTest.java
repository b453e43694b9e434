package com.torbeno.android.allot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.view.QueryAllotView;
import com.torbeno.android.allot.view.SetupBackupDirDataView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stub.server.CompanyServer;

public class SettingsTest extends AllotTestSupport {

	@Test
	public void savedServerSettingsAreWhatTheNextDownloadUses() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		chooseMenu(main, R.id.mainmenu_item21);
		assertEquals("127.0.0.1 18080 5222", ipAndPorts(main));
		((EditText) main.findViewById(R.id.uir001_editText1)).setText("10.0.0.5");
		((EditText) main.findViewById(R.id.uir001_editText2)).setText("18081");
		((EditText) main.findViewById(R.id.uir001_editText3)).setText("5223");
		main.findViewById(R.id.uir001_button1).performClick();
		assertEquals("已儲存", ShadowToast.getTextOfLatestToast());

		AllotDownloadFragment download = (AllotDownloadFragment) chooseMenu(main, R.id.mainmenu_item23);
		download.btnDownload.performClick();
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("10.0.0.5 18081 5223", it.getStringExtra("ip") + " " + it.getStringExtra("http_port") + " " + it.getStringExtra("xmpp_port"));
	}

	@Test
	public void aKeyTypedIntoThePortFieldLandsThere() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		chooseMenu(main, R.id.mainmenu_item21);
		EditText port = main.findViewById(R.id.uir001_editText2);
		port.requestFocus();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
		assertEquals("118080", port.getText().toString()); // typed at the cursor, at the start
	}

	@Test
	public void aPortThatIsNotANumberIsRefused() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		chooseMenu(main, R.id.mainmenu_item21);
		((EditText) main.findViewById(R.id.uir001_editText2)).setText("18o80");
		main.findViewById(R.id.uir001_button1).performClick();
		assertEquals("埠號必須是數字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		chooseMenu(main, R.id.mainmenu_item32);
		chooseMenu(main, R.id.mainmenu_item21);
		assertEquals("127.0.0.1 18080 5222", ipAndPorts(main));
	}

	@Test
	public void theChosenBackupFolderGetsTheBackupAfterEachChange() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "backups/daily");
		dir.mkdirs();
		AllotMainMenuActivity main = login("A001", "1234");
		addWarehouses();
		Allot kept = addAllot(main, 1, 2, 1);
		Allot empty = addAllot(main, 3, 4, 0);

		chooseMenu(main, R.id.mainmenu_item25);
		ListView folders = main.findViewById(R.id.main_setup_backupdir_listView1);
		folders.performItemClick(null, 0, 0);
		folders.performItemClick(null, folderRow(folders, "backups"), 0);
		folders.getOnItemLongClickListener().onItemLongClick(folders, null, folderRow(folders, "daily"), 0);
		confirm();
		assertEquals(dir.getPath(), main.getPreferences(Context.MODE_PRIVATE).getString("SetupBackupDirFragment.BackupDirKey", null));

		// Deleting the empty allot (long press, confirm) is a change to the allots.
		chooseMenu(main, R.id.mainmenu_item32);
		ListView rows = main.findViewById(R.id.queryallot_listView1);
		int row = 0;
		while (((QueryAllotView) rows.getItemAtPosition(row)).getSerialID() != empty.getSerialID())
			row++;
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(row, null, rows), row, row);
		confirm();

		File backup = new File(dir, "ALLOT_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
		waitFor(() -> read(backup).contains("<AllotID>" + kept.getAllotID() + "</AllotID>"));
		assertFalse(read(backup).contains("<AllotID>" + empty.getAllotID() + "</AllotID>"));
	}

	@Test
	public void stoppingTheMainWindowEndsItsBackupThreadAndStartingItRunsOneAgain() throws Exception {
		ActivityController<AllotMainMenuActivity> window = loginWindow("A001", "1234");
		long running = threadsIn(AllotMainMenuActivity.class.getName() + "$");
		window.stop();
		waitFor(() -> threadsIn(AllotMainMenuActivity.class.getName() + "$") == running - 1);
		window.start();
		waitFor(() -> threadsIn(AllotMainMenuActivity.class.getName() + "$") == running);
	}

	@Test
	public void backupsOlderThanTheKeptDaysArePurgedWhenTheMainWindowStarts() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "AllotBackup");
		dir.mkdirs();
		long day = TimeUnit.DAYS.toMillis(1);
		File old = new File(dir, "ALLOT_old.txt");
		File recent = new File(dir, "ALLOT_recent.txt");
		old.createNewFile();
		recent.createNewFile();
		old.setLastModified(System.currentTimeMillis() - 8 * day);
		recent.setLastModified(System.currentTimeMillis() - 6 * day);
		login("A001", "1234");
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void serialNumberAndDeveloperInfoAreShown() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		chooseMenu(main, R.id.mainmenu_item31);
		assertEquals(DEVICE_ID, text(main, R.id.main_show_tablet_serail_no_textView1));
		chooseMenu(main, R.id.mainmenu_item33);
		assertEquals("開發者 Torbeno", text(main, R.id.main_show_develop_info_textView11) + " " + text(main, R.id.main_show_develop_info_textView12));
		assertEquals("電話", text(main, R.id.main_show_develop_info_textView21));
		assertEquals("版本 1.0.2", text(main, R.id.main_show_develop_info_textView51) + " " + text(main, R.id.main_show_develop_info_textView52));
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		AllotMainMenuActivity main = login("A001", "1234");
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/allot-3.apk").toPath()),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void theSameVersionDoesNothingAndWaitingAllotsRefuseTheUpdate() throws Exception {
		AllotMainMenuActivity main;
		CompanyServer.correct("Apk", "VersionCode", "3", String.valueOf(BuildConfig.VERSION_CODE));
		try {
			main = login("A001", "1234");
			updateChecksDone();
		} finally {
			CompanyServer.correct("Apk", "VersionCode", String.valueOf(BuildConfig.VERSION_CODE), "3");
		}
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("", main.gtv.getText().toString());

		addAllot(main, 1, 2, 1);
		AllotMainMenuActivity again = Robolectric.buildActivity(AllotMainMenuActivity.class, main.getIntent()).setup().get();
		updateChecksDone();
		assertEquals("尚有調撥單未上傳,暫不更新程式", again.gtv.getText().toString());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** Waits for the update checks started so far: execute() runs AsyncTasks one after another. */
	static void updateChecksDone() throws Exception {
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps OK on the dialog shown last. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String ipAndPorts(AllotMainMenuActivity main) {
		return text(main, R.id.uir001_editText1) + " " + text(main, R.id.uir001_editText2) + " " + text(main, R.id.uir001_editText3);
	}

	static String text(AllotMainMenuActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static int folderRow(ListView folders, String name) {
		for (int i = 0; i < folders.getCount(); i++) {
			if (((SetupBackupDirDataView) folders.getItemAtPosition(i)).getName().equals(name))
				return i;
		}
		throw new AssertionError("no folder " + name);
	}

	/** The file's text, "" while there is none. */
	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}

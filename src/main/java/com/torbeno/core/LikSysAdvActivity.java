package com.torbeno.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbeno.android.allot.R;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Company;
import com.torbeno.core.om.ProcessDownloadInterface;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;
import com.torbeno.core.util.OmUtil;
import com.torbeno.core.view.CompanyNameView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The log-in screen. The server checks the user, the password and this tablet (its device id),
 * and answers with the tablet's profile, its sites and the user's companies, which are stored;
 * the user's first company becomes the current one, its tables are made, and
 * startMainMenuActivity opens the next screen.
 */
public abstract class LikSysAdvActivity extends Activity {
	private static final String TAG = LikSysAdvActivity.class.getName();
	private static final String RECORD_SEPERATOR = "---seperate_line---";

	public static LikDBAdapter DBAdapter;
	protected SysProfile omCurrentSysProfile;
	protected Account omCurrentAccount;
	protected CompanyNameView currentCompany;
	private String DEVICEID;
	private EditText etUserNo;
	private EditText etPassword;
	private TextView tvMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		DEVICEID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		etUserNo = (EditText) findViewById(R.id.login_editText1);
		etPassword = (EditText) findViewById(R.id.login_editText2);
		tvMessage = (TextView) findViewById(R.id.login_textView1);
		((Button) findViewById(R.id.login_button1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvMessage.setText("");
				// Always the built-in server: wrong saved settings can be mended after logging in.
				new LoginTask().execute(getBuiltInServerURL(LikSysAdvActivity.this) + getResources().getString(R.string.verifyUserURI)
						+ "?userNo=" + Uri.encode(etUserNo.getText().toString().trim())
						+ "&password=" + Uri.encode(etPassword.getText().toString())
						+ "&siteName=" + DEVICEID
						+ "&systemNo=" + getResources().getString(R.string.app_code));
			}
		});
		((Button) findViewById(R.id.login_button2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Opens the screen that follows a log-in.
	 */
	public abstract void startMainMenuActivity();

	/**
	 * The server of the tablet's parent site (type D) once it is known, else the built-in one.
	 */
	static String getServerURL(Context context, LikDBAdapter db) {
		if (new SiteIPList().testTableExists(db)) {
			SiteIPList omSIP = SiteIPList.getParentServer(db, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			if (omSIP != null)
				return "http://" + omSIP.getIp() + ":" + omSIP.getWebPort();
		}
		return getBuiltInServerURL(context);
	}

	/**
	 * The server that the app is built with, LikHostURL:http_port.
	 */
	static String getBuiltInServerURL(Context context) {
		return "http://" + context.getResources().getString(R.string.LikHostURL) + ":" + context.getResources().getString(R.string.http_port);
	}

	/**
	 * Stores the records of a log-in reply; SysProfile is kept in memory only.
	 */
	private void storeRecords(String records) throws IOException {
		BaseOM<?>[] tables = { new SiteInfo(), new SiteIPList(), new Company() };
		for (BaseOM<?> table : tables)
			createTable(table);
		for (String record : records.split(RECORD_SEPERATOR)) {
			Map<String,Map<String,String>> rootmap = new TreeMap<String,Map<String,String>>();
			OmUtil.getInstance().toMap(rootmap, record);
			String tableName = rootmap.get("TableName").get("TableName");
			Map<String,String> data = rootmap.get("Data");
			if (tableName.equals("SysProfile")) {
				omCurrentSysProfile = new SysProfile(data);
			}
			for (BaseOM<?> table : tables) {
				if (table.getClass().getSimpleName().equals(tableName))
					((ProcessDownloadInterface) table).processDownload(DBAdapter, data, false);
			}
		}
	}

	private void createTable(BaseOM<?> table) {
		if (!table.testTableExists(DBAdapter)) {
			DBAdapter.getdb().execSQL(table.getCreateCMD());
			for (String index : table.getCreateIndexCMD())
				DBAdapter.getdb().execSQL(index);
		}
	}

	private class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				return HttpUtil.httpConnect(params[0]);
			} catch (IOException e) {
				Log.e(TAG, "log-in failed: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			HttpMessage message = new HttpMessage();
			if (result == null || !message.parseMessage(result)) {
				tvMessage.setText(R.string.Message2);
				return;
			}
			if (!message.getReturnCode().equals("0000")) {
				tvMessage.setText(message.getReturnMessage());
				return;
			}
			try {
				storeRecords(message.getReturnMessage());
			} catch (IOException e) {
				tvMessage.setText(R.string.Message2);
				return;
			}
			omCurrentAccount = new Account(etUserNo.getText().toString().trim());
			Company company = new Company();
			company.setUserNO(omCurrentAccount.getAccountNo());
			List<Company> companies = company.queryByUserNO(DBAdapter);
			currentCompany = new CompanyNameView();
			if (companies.size() > 0) {
				company = companies.get(0);
				currentCompany.setCompanyID(company.getCompanyID());
				currentCompany.setCompanyNM(company.getCompanyNM());
				currentCompany.setTelNo(company.getTelNo());
				currentCompany.setBsqtyDecimal(company.getBsqtyDecimal());
				currentCompany.setDateFormat(company.getDateFormat());
			}
			// The company's own tables are made at once, as a company switch makes them; without a
			// company those of company 0, so that its allot list opens empty.
			DBAdapter.setCompanyID(currentCompany.getCompanyID());
			for (BaseOM<?> table : DBAdapter.getUpDownTables())
				createTable(table);
			startMainMenuActivity();
		}
	}
}

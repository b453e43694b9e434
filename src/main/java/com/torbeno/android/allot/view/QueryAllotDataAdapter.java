/*
 * Lists the transfer records of one company, PDA and user whose upload flag is N. Each row shows
 * the outgoing warehouse, a spinner for the incoming warehouse and the transfer date, and changes
 * from the spinner or the date picker are written straight back to the database. The constructor
 * loads the company's warehouses once as the spinner entries, gatherData builds QueryAllotView
 * models joined with warehouse text, and getView binds them. The spinner's tag carries the row
 * model to its listener, and the holder's position tells the date listener which model to change.
 */
package com.torbeno.android.allot.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.allot.AllotMainMenuActivity;
import com.torbeno.android.allot.R;
import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QueryAllotDataAdapter extends BaseDataAdapter<QueryAllotView>
		implements View.OnTouchListener {
	
	/**
	 * Column indexes 0 to 3 map to outgoing number, outgoing name, incoming spinner and date, as
	 * the switches in getView show.
	 */
	private static final int COLUMN_SIZE = 4;

	/**
	 * Spinner entries shared by every row: index 0 is the Message34 string and index i+1 is
	 * "number name" of the ith warehouse, e.g. warehouse W01 named Main becomes "W01 Main".
	 */
	public String[] warehouses;
	
	public QueryAllotDataAdapter(AllotMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		this.init(COLUMN_SIZE);

		Warehouses query = new Warehouses();
		query.setCompanyID(context.currentCompany.getCompanyID());
		List<Warehouses> oriWarehouses = query.queryByCompanyID(DBAdapter);
		warehouses = new String[oriWarehouses.size()+1];
		warehouses[0] = context.getResources().getString(R.string.Message34);
		for (int i = 0; i < oriWarehouses.size(); i++) {
			
			warehouses[i+1] = oriWarehouses.get(i).getWarehouseNO()+" "+oriWarehouses.get(i).getWarehouseName();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View viewRow = convertView;
		ViewHolder holder;
		if (viewRow == null) {

			viewRow = context.getLayoutInflater().inflate(
					R.layout.queryallot_row, null);
			holder = new ViewHolder();
			holder.tv[0] = (TextView) viewRow
					.findViewById(R.id.queryallot_row_textView1);
			holder.tv[1] = (TextView) viewRow
					.findViewById(R.id.queryallot_row_textView2);
			holder.sp[0] = (Spinner) viewRow
					.findViewById(R.id.queryallot_row_textView3);
			holder.tv[2] = (TextView) viewRow
					.findViewById(R.id.queryallot_row_textView4);
			viewRow.setTag(holder);

			// Touches on the row and on its spinner both reach onTouch, which turns spinner focus
			// on or off.
			viewRow.setOnTouchListener(this);
			holder.sp[0].setOnTouchListener(this);
		} else {

			holder = (ViewHolder) viewRow.getTag();
		}
		// Column index 2 is the spinner and index 3 is the date, which sits in tv[2], so both
		// switches map indexes to views instead of indexing tv directly.
		ViewGroup root = (ViewGroup) holder.tv[0].getParent();
		root.removeAllViews();
		for (Integer i : sequences) {

			switch (i) {
			case 0:
				root.addView(holder.tv[0]);
				break;
			case 3:
				root.addView(holder.tv[2]);
				break;
			case 1:
				root.addView(holder.tv[1]);
				break;
			case 2:
				root.addView(holder.sp[0]);
				break;
			default:
				break;
			}
		}

		for (Integer gIndex : columns.keySet()) {

			int gWidth = columns.get(gIndex);
			if (gWidth == 0) {

				continue;
			}

			LinearLayout.LayoutParams gParams;
			switch (gIndex) {
			case 0:
				gParams = (LinearLayout.LayoutParams) holder.tv[0]
						.getLayoutParams();
				gParams.width = gWidth;
				break;
			case 3:
				gParams = (LinearLayout.LayoutParams) holder.tv[2]
						.getLayoutParams();
				gParams.width = gWidth;
				break;
			case 1:
				gParams = (LinearLayout.LayoutParams) holder.tv[1]
						.getLayoutParams();
				gParams.width = gWidth;
				break;
			case 2:
				gParams = (LinearLayout.LayoutParams) holder.sp[0]
						.getLayoutParams();
				gParams.width = gWidth;
				break;
			default:
				break;
			}
		}

		holder.tv[0].setText(data.get(position).getOutwareNO());
		holder.tv[1].setText(data.get(position).getOutwareName());
		// A new adapter and listener are attached on every bind. The listener reads the row model
		// from the spinner's tag rather than from position, so a recycled view updates the model
		// it currently shows.
		ArrayAdapter<String> inwareAdapter = new ArrayAdapter<String>(context,
				R.layout.queryallot_inware, warehouses);
		holder.sp[0].setAdapter(inwareAdapter);
		holder.sp[0].setTag(data.get(position));
		holder.sp[0].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				QueryAllotView omview = (QueryAllotView) parent.getTag();
				if (omview == null) {

					Log.w(TAG, "omview is null!");
					return;
				}

				Allot query = new Allot();
				query.setCompanyID(omview.getCompanyID());
				query.setPdaID(omview.getPdaID());
				query.setAllotID(omview.getAllotID());
				query.findByKey(DBAdapter);

				// A non-negative rid means the lookup or update succeeded; the same test follows
				// the warehouse query and each doUpdate.
				if (query.getRid() >= 0) {

					Warehouses queryWarehouses = new Warehouses();
					queryWarehouses.setCompanyID(query.getCompanyID());

					Spinner sp = (Spinner) parent;
					// The text before the first space of the chosen entry is taken as the
					// warehouse number.
					String[] splitWarehouse = ((String) sp.getSelectedItem()).split(" ");
					// Choosing the outgoing warehouse as the incoming one only shows a fixed
					// message and writes nothing.
					if(splitWarehouse[0].equals(omview.getOutwareNO())) {
						
						getAlertDialogForMessage(context.getResources().getString(R.string.Message34a), "\u64a5\u5165\u5009\u4e0d\u53ef\u8207\u64a5\u51fa\u5009\u76f8\u540c").show();
						
					} else {

						queryWarehouses.setWarehouseNO(splitWarehouse[0]);
						queryWarehouses.queryByWarehouseNO(DBAdapter);
						if(queryWarehouses.getRid() >= 0) {
							
							query.setInwareID(queryWarehouses.getWarehouseID());
							query.doUpdate(DBAdapter);
							if(query.getRid() >= 0) {
								
								omview.setInwareID(query.getInwareID());
								omview.setInwareName(queryWarehouses.getWarehouseName());
								omview.setInware(queryWarehouses.getWarehouseNO()+" "+queryWarehouses.getWarehouseName());
							}							
						} else {
							
							// When no warehouse has that number, the incoming warehouse is cleared
							// to ID 0 and the model shows the Message34 text, the same as spinner
							// entry 0.
							query.setInwareID(0);
							query.doUpdate(DBAdapter);
							if(query.getRid() >= 0) {
								
								omview.setInwareID(query.getInwareID());
								omview.setInwareName("");
								omview.setInware(context.getResources().getString(R.string.Message34));
							}
						}
					}
				} else {

					Log.w(TAG, "Allot not found!");
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
		});
		
		// Finds the entry equal to the model's inware string, which gatherData builds in the same
		// "number name" form; with no match, entry 0 is selected, and if several match, the last
		// one wins.
		int selectInwarePosition = 0;
		for (int i = 0; i < warehouses.length; i++) {
			if (warehouses[i].equals(data.get(position).getInware())) {
				
				selectInwarePosition = i;
			}
		}
		holder.sp[0].setSelection(selectInwarePosition);
		
		if (data.get(position).getAllotDT() != null) {

			holder.tv[2].setText(Constant.getDateFormat(data.get(position)
					.getAllotDT(), dateFormat));
		}
		// holder.position is read at click time because the holder is reused and its position is
		// updated at the end of each bind.
		holder.tv[2].setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Log.d(TAG, "item is clicked! " + ((TextView) view).getText()
						+ ",index=" + holder.position);

				String title = context.getResources().getString(
						R.string.queryallot_headerTextView4);
				String message = context.getResources().getString(
						R.string.Message34);
				DatePickerDialog dialog = getDatePickerDialogForInput(title,
						message, view, holder.position);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.show();
			}
		});

		if (data.get(position).isActivated()) {

			holder.tv[0].setActivated(true);
			holder.tv[1].setActivated(true);
			holder.sp[0].setActivated(true);
			holder.tv[2].setActivated(true);
		} else {

			holder.tv[0].setActivated(false);
			holder.tv[1].setActivated(false);
			holder.sp[0].setActivated(false);
			holder.tv[2].setActivated(false);
		}

		holder.position = position;
		
		return viewRow;
	}

	@Override
	public void gatherData(String... params) {

		// params[0] (company ID) and params[1] (PDA ID) must parse as ints, and params[2] is the
		// user number. Each record found is joined with two warehouse lookups to get the display
		// text for both sides.
		data = new ArrayList<QueryAllotView>();

		Allot query = new Allot();
		query.setCompanyID(Integer.parseInt(params[0]));
		query.setPdaID(Integer.parseInt(params[1]));
		query.setUserNO(params[2]);
		query.setUploadFlag("N");
		List<Allot> allotList = query.getAllotList(DBAdapter);
		for (Allot omModel : allotList) {

			QueryAllotView model = new QueryAllotView();
			model.setSerialID(omModel.getSerialID());
			model.setCompanyID(omModel.getCompanyID());
			model.setPdaID(omModel.getPdaID());
			model.setAllotID(omModel.getAllotID());
			model.setOutwareID(omModel.getOutwareID());
			model.setInwareID(omModel.getInwareID());
			model.setAllotDT(omModel.getAllotDT());

			Warehouses queryOut = new Warehouses();
			queryOut.setCompanyID(omModel.getCompanyID());
			queryOut.setWarehouseID(omModel.getOutwareID());
			queryOut.findByKey(DBAdapter);
			model.setOutwareNO(queryOut.getWarehouseNO());
			model.setOutwareName(queryOut.getWarehouseName());
			
			Warehouses queryIn = new Warehouses();
			queryIn.setCompanyID(omModel.getCompanyID());
			queryIn.setWarehouseID(omModel.getInwareID());
			queryIn.findByKey(DBAdapter);
			model.setInwareName(queryIn.getWarehouseName());
			model.setInware(queryIn.getWarehouseNO()+" "+queryIn.getWarehouseName());
			
			data.add(model);
		}
	}

	/**
	 * Starts the picker at the date shown in view, or at today when the text does not parse with
	 * dateFormat; the caller sets the title and message. A picked date updates view, the model at
	 * position and the stored record.
	 */
	private DatePickerDialog getDatePickerDialogForInput(final String title,
			final String message, final View view, final int position) {

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker picker, int year, int monthOfYear,
					int dayOfMonth) {

				TextView tv = (TextView) view;
				Log.d(TAG, "original date=" + tv.getText());

				// getInstance starts from the current moment, so only the date fields change.
				// DatePicker months are 0-based like Calendar.MONTH, so monthOfYear goes in
				// unchanged.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				Date date = c.getTime();
				Log.d(TAG, "set date="
						+ Constant.getDateFormat(date, dateFormat));
				tv.setText(Constant.getDateFormat(date, dateFormat));

				data.get(position).setAllotDT(date);

				// The record is loaded by serial ID before the update, so the update starts from
				// its stored fields with only the date replaced.
				Allot omParams = new Allot();
				omParams.setSerialID(data.get(position).getSerialID());
				omParams.queryBySerialID(DBAdapter);
				omParams.setAllotDT(date);
				omParams.doUpdate(DBAdapter);

				if (omParams.getRid() >= 0) {

					Log.d(TAG, "update Allot success!, serialID="
							+ omParams.getSerialID());
					notifyDataSetChanged();
				}
			}
		};

		TextView tv = (TextView) view;
		Date initialDate = new Date();
		if (tv.getText() != null) {

			Date inputDate = Constant.getDateFromFormat(tv.getText().toString(), dateFormat);
			if (inputDate != null) {
				initialDate = inputDate;
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTime(initialDate);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		return new DatePickerDialog(context, dateSetListener, year, month, day);
	}

	/**
	 * On ACTION_DOWN a spinner is opened and made focusable, while a touch on the row makes its
	 * spinners unfocusable, because a focusable child in a list row keeps the row from taking item
	 * clicks. Returning false lets the touch go on to normal handling.
	 */
	public boolean onTouch(View view, MotionEvent event) {

		Log.d(TAG, "onTouch, class=" + view.getClass()
				+ ",action.getAction()=" + event.getAction());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (view instanceof Spinner) {

				Spinner spinner = (Spinner) view;
				spinner.performClick();
				spinner.setFocusable(true);
				spinner.setFocusableInTouchMode(true);
			} else {

				ViewHolder holder = (ViewHolder) view.getTag();
				for (int i = 0; i < holder.sp.length; i++) {

					holder.sp[i].setFocusable(false);
					holder.sp[i].setFocusableInTouchMode(false);
				}
			}
		}

		return false;
	}
	
	/**
	 * Builds a one-button message dialog whose empty button handler just lets it close.
	 */
	public AlertDialog getAlertDialogForMessage(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						
					}
				});

		return builder.create();
	}

	/**
	 * tv holds outgoing number, outgoing name and date; sp holds the incoming spinner; position is
	 * the row last bound.
	 */
	private static class ViewHolder {

		public TextView[] tv = new TextView[3];
		public Spinner[] sp = new Spinner[1];
		public int position;
	}
}

/*
 * Shows the warehouses of one company as list rows with two text columns, the warehouse number and
 * the name. gatherData chooses a warehouse query by how many string parameters it gets and copies
 * each result into an AddWarehouseView. getView then binds one of those models to each row. Column
 * order and widths come from the base adapter's sequences and columns, and getView reapplies them
 * on every bind. Each model's activated flag decides whether its row is highlighted.
 */
package com.torbeno.android.allot.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.allot.AllotMainMenuActivity;
import com.torbeno.android.allot.R;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddWarehouseDataAdapter extends BaseDataAdapter<AddWarehouseView>{

	protected static final String TAG = AddWarehouseDataAdapter.class.getName();
	/**
	 * Number of text columns per row; it sizes the holder array and bounds the activation loops.
	 */
	private static final int COLUMN_SIZE = 2;
	
	public AddWarehouseDataAdapter(AllotMainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(COLUMN_SIZE);
	}

	public AddWarehouseDataAdapter(AllotMainMenuActivity context, List<AddWarehouseView> data) {
		super(context, data);
		init(COLUMN_SIZE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View viewRow = convertView;
		ViewHolder holder;
		if (viewRow == null) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			viewRow = inflater.inflate(R.layout.addwarehouse_row, null);
			holder = new ViewHolder();
			holder.tv[0] = (TextView) viewRow.findViewById(R.id.addwarehouse_row_textView1);
			holder.tv[1] = (TextView) viewRow.findViewById(R.id.addwarehouse_row_textView2);
			viewRow.setTag(holder);
		} else {
			holder = (ViewHolder) viewRow.getTag();
		}
		// All text views share this parent, so removing them and re-adding them in the order given
		// by sequences reorders the columns on every bind, and a recycled row takes the current
		// order; e.g. sequences [1, 0] puts the name before the number.
		ViewGroup root = (ViewGroup) holder.tv[0].getParent();

		root.removeAllViews();
		for (Integer i : sequences) {
			
			root.addView(holder.tv[i]);
		}

		for (Integer gIndex : columns.keySet()) {

			int gWidth = columns.get(gIndex);
			// A width of zero leaves that column at its inflated layout width.
			if (gWidth == 0) {
				
				continue;
			}

			LinearLayout.LayoutParams gParams = (LinearLayout.LayoutParams) holder.tv[gIndex].getLayoutParams();
			gParams.width = gWidth;
		}
		
		holder.tv[0].setText(data.get(position).getWarehouseNO());
		holder.tv[1].setText(data.get(position).getWarehouseName());

		// Both branches are set on every bind because a recycled row would otherwise keep the
		// highlight of the model it showed before.
		if (data.get(position).isActivated()) {

			for (int i = 0; i < COLUMN_SIZE; i++) {
			
				holder.tv[i].setActivated(true);
			}
		} else {
			
			for (int i = 0; i < COLUMN_SIZE; i++) {
				
				holder.tv[i].setActivated(false);
			}
		}
		
		return viewRow;
	}
	
	@Override
	public void gatherData(String... params) {

		// The list is replaced before querying, so a parameter count other than 1 to 3 leaves
		// oriData null and the adapter empty rather than showing old rows. params[0] must parse as
		// an int, or parseInt throws NumberFormatException.
		data = new ArrayList<AddWarehouseView>();
		List<Warehouses> oriData = null;
		Warehouses query = new Warehouses();
		query.setCompanyID(Integer.parseInt(params[0]));
		switch (params.length) {
		case 1: //companyID querySize=1
			oriData = query.queryByCompanyID(DBAdapter);
			Log.d(TAG, "case 1 called!" + oriData.size());
			break;
		case 2: //CompanyID, WarehouseNO querySize=2
			query.setWarehouseNO(params[1]);
			oriData = query.queryByKeyWord(DBAdapter);
			Log.d(TAG, "case 2 called!" + oriData.size());
			break;
		case 3: //companyID, WarehouseNO, WarehouseName, querySize=3
			query.setWarehouseName(params[2]);
			oriData = query.queryByKeyWord(DBAdapter);
			Log.d(TAG, "case 3 called!" + oriData.size());
			break;
		}
		if (oriData == null) {
			
			return;
		}
		for (Warehouses oWarehouses : oriData) {

			AddWarehouseView addWarehouseView = new AddWarehouseView();
			addWarehouseView.setSerialID(oWarehouses.getSerialID());
			addWarehouseView.setCompanyID(oWarehouses.getCompanyID());
			addWarehouseView.setWarehouseID(oWarehouses.getWarehouseID());
			addWarehouseView.setWarehouseNO(oWarehouses.getWarehouseNO());
			addWarehouseView.setWarehouseName(oWarehouses.getWarehouseName());
			data.add(addWarehouseView);
		}
	}

	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
}

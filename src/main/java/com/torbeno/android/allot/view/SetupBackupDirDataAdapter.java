/*
 * Shows a one-column list of names from SetupBackupDirDataView models, and reuses inflated rows
 * through a holder kept in each row's tag. gatherData does nothing, so rows come only from a list
 * passed to the constructor that takes data.
 */
package com.torbeno.android.allot.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.allot.AllotMainMenuActivity;
import com.torbeno.android.allot.R;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.List;

public class SetupBackupDirDataAdapter extends BaseDataAdapter<SetupBackupDirDataView> {

	/**
	 * Sizes the holder's text view array.
	 */
	private final static int COLUMN_SIZE = 1;
	
	public SetupBackupDirDataAdapter(AllotMainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	public SetupBackupDirDataAdapter(AllotMainMenuActivity context, List<SetupBackupDirDataView> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewRow = convertView;
		ViewHolder holder;
		if (viewRow == null) {

			viewRow = context.getLayoutInflater().inflate(R.layout.setup_backupdir_row, null);
			holder = new ViewHolder();
			holder.tv[0] = (TextView) viewRow.findViewById(R.id.setup_backupdir_row_TextView1);
			viewRow.setTag(holder);
		} else {

			holder = (ViewHolder) viewRow.getTag();
		}
		
		holder.tv[0].setText(data.get(position).getName());

		return viewRow;
	}

	/**
	 * Empty: this adapter loads nothing from the database and ignores params.
	 */
	@Override
	public void gatherData(String... params) {

	}

	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
}

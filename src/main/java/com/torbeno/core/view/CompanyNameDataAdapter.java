/*
 * Fills the company spinner. gatherData rebuilds the row list from the companies of one account,
 * copying five fields of each company into a CompanyNameView. getView then shows each row's
 * company name in the platform's spinner dropdown layout.
 */
package com.torbeno.core.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.Company;

import java.util.ArrayList;

/**
 * The companies of an account, for the company spinner; each row shows the company name.
 */
public class CompanyNameDataAdapter extends BaseDataAdapter<CompanyNameView> {

	public CompanyNameDataAdapter(MainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	/**
	 * Loads the companies of the account params[0], by CompanyID.
	 */
	@Override
	public void gatherData(String... params) {
		// A new list replaces data rather than clearing the old one. Nothing here calls
		// notifyDataSetChanged, so the caller must do that. params[0] must exist, or the call
		// throws.
		data = new ArrayList<CompanyNameView>();
		Company query = new Company();
		query.setUserNO(params[0]);
		for (Company company : query.queryByUserNO(DBAdapter)) {
			CompanyNameView view = new CompanyNameView();
			view.setCompanyID(company.getCompanyID());
			view.setCompanyNM(company.getCompanyNM());
			view.setTelNo(company.getTelNo());
			view.setBsqtyDecimal(company.getBsqtyDecimal());
			view.setDateFormat(company.getDateFormat());
			data.add(view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			// A recycled view is reused as it is. Only when none is given is one inflated, without
			// attaching it to parent.
			tv = (TextView) context.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		tv.setText(data.get(position).getCompanyNM());
		return tv;
	}
}

/*
 * Supplies the supplier choice list for a company and classify: gatherData fills the rows from the
 * database and getView shows each supplier name in one text view, keeping the view holder in the
 * row's tag so recycled rows skip the lookup.
 */
package com.torbeno.android.allot.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.allot.R;
import com.torbeno.android.allot.om.Suppliers;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

/** SubAddProductSupplierDataAdapter is the supplier data adapter of SubAddProductDialog **/
public class SubAddProductSupplierDataAdapter extends BaseDataAdapter<SubAddProductSupplierView> {
	// column size in each row
	private static final int COLUMN_SIZE = 2;
	
	public SubAddProductSupplierDataAdapter(MainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			convertView= context.getLayoutInflater().inflate(R.layout.sub_addproduct_supplier, null);
			ViewHolder holder = new ViewHolder();
			
			holder.tv[0] = (TextView) convertView.findViewById(R.id.sub_addproduct_supplier_textView1);
	
	        convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv[0].setText(this.data.get(position).getSupplierNM());
		
		return convertView;
	}


	/// This is the custom ViewHolder class
    private static class ViewHolder {
    	TextView tv[] = new TextView[COLUMN_SIZE];
    }


	@Override
	public void gatherData(String... queryParams) {
		data = new ArrayList<SubAddProductSupplierView>();
		SubAddProductSupplierView ssView;
		
		// When a classify is given, a blank first row is added ahead of the query results; its
		// name is a single space and no supplier number is set on it.
		if( null != queryParams[1] ){
			ssView = new SubAddProductSupplierView();
			ssView.setSupplierNM( " " );	// a empty line
			this.data.add( ssView );
		}
		
		Suppliers suplObj = new Suppliers();
		// queryParams[0] is parsed as the company ID and queryParams[1] is passed through as the
		// classify, which may be null here.
		suplObj.setCompanyID( Integer.parseInt(queryParams[0]));
		suplObj.setClassify(queryParams[1]);
		List<Suppliers> ltS = suplObj.queryByCompanyIDClassify( this.DBAdapter);
		Log.d(TAG, "ltS size=" + ltS.size());
		for( Suppliers sObj : ltS){
			ssView = new SubAddProductSupplierView();
			ssView.setSupplierNO(sObj.getSupplierNO());
			ssView.setSupplierNM(sObj.getSupplierNM());
			this.data.add(ssView);
		}

	}

}

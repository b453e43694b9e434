/*
 * Builds and shows the list of product classify choices: gatherData puts the fixed classify names
 * from resources first, then the company's classify names from the database, and pads each display
 * text with tabs; getView shows that display text in a one-text row, keeping the view holder in
 * the row's tag so recycled rows skip the lookup.
 */
package com.torbeno.android.allot.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.allot.R;
import com.torbeno.android.allot.om.Products;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

/** SubAddProductClassifyDataAdapter is the classify data adapter of SubAddProductDialog **/
public class SubAddProductClassifyDataAdapter extends BaseDataAdapter<SubAddProductClassifyView> {
	// Log
	protected static final String TAG = SubAddProductClassifyDataAdapter.class.getName();
	// column size in each row
	private static final int COLUMN_SIZE = 1;
	
	public SubAddProductClassifyDataAdapter(MainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			convertView= context.getLayoutInflater().inflate(R.layout.sub_addproduct_querykind, null);
			ViewHolder holder = new ViewHolder();
			
			holder.tv[0] = (TextView) convertView.findViewById(R.id.sub_addproduct_querykind_textView1);
	
	        convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv[0].setText(this.data.get(position).getDisplay());
		
		return convertView;
	}


	/// This is the custom ViewHolder class
    private static class ViewHolder {
    	TextView tv[] = new TextView[COLUMN_SIZE];
    }

	@Override
	public void gatherData(String... queryParams) {
		// The list is replaced on every call, so no earlier entries carry over; queryParams[0]
		// must hold the company ID as a decimal integer or parseInt throws.
		data = new ArrayList<SubAddProductClassifyView>();
		SubAddProductClassifyView ptView;
		/** default Product Classify in Product  **/ 
		String[] defaultPC = context.getResources().getStringArray(R.array.subaddproduct_defaultClassify);
		
		for( int defaultI=0; defaultI < defaultPC.length ; defaultI++ ){
			ptView = new SubAddProductClassifyView();
			ptView.setClassify(defaultPC[defaultI]);
			this.data.add(ptView);
		}
			
		Products product = new Products();
		product.setCompanyID( Integer.parseInt(queryParams[0]));
		
		List<String> ltP = product.queryClassifyByCompanyID( this.DBAdapter);
		Log.d(TAG, "ltP size=" + ltP.size());
		// Only the database classify names set this width; the default names are padded against it
		// but never widen it.
		int maxDisplayLength = 0;
		for( String classifyObj : ltP){
			if( null != classifyObj &&  classifyObj.length() > maxDisplayLength ){
				maxDisplayLength = classifyObj.length();
			}
			ptView = new SubAddProductClassifyView();
			ptView.setClassify(classifyObj);
			this.data.add(ptView);
		}
		
		for( SubAddProductClassifyView sapcV : this.data  ){
			// Tab count is the longest length minus this name's length minus one, e.g. longest 6
			// and "AB" gives 3 tabs; a name at least as long as the longest gets none, since the
			// loop runs zero times for a count of zero or less.
			int rightlen = maxDisplayLength - sapcV.getClassify().length()-1;
			String rightS = sapcV.getClassify();
			for( int i=0; i< rightlen; i++){
				rightS += "\t";
			}
			sapcV.setDisplay(rightS);
		}
		
	}	
}

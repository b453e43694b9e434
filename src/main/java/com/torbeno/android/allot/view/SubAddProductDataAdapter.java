package com.torbeno.android.allot.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.allot.AllotMainMenuActivity;
import com.torbeno.android.allot.R;
import com.torbeno.android.allot.om.Products;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** SubAddProductDataAdapter is the data adapter of SubAddProductDialog **/
public class SubAddProductDataAdapter extends BaseDataAdapter<SubAddProductView> {
	// Log
	protected static final String TAG = SubAddProductDataAdapter.class.getName();
	// column size in each row
	private static final int COLUMN_SIZE = 3;
	
	/**
	 * Compared with queryParams[2] to choose between classify browsing (v1) and keyword search
	 * (v2).
	 */
	public static final String TYPE_V1 = "v1",
									TYPE_V2 = "v2";	// Page

	/** type of ui, in type:"v1" or "v2" **/
	String type;
	
	/** Forever saved data in page one in v1 **/
	private List<SubAddProductView> savedData = new ArrayList<SubAddProductView>();
	
	public SubAddProductDataAdapter(AllotMainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		
		init(COLUMN_SIZE);
	}
	
	public SubAddProductDataAdapter(AllotMainMenuActivity context, List<SubAddProductView> data) {
		super(context, data);
		
		init(COLUMN_SIZE);
	}
	
	public void setData(List<SubAddProductView> data){
		this.data = data;
	}
	
	/** Get the Forever saved data in page one in v1 **/
	public List<SubAddProductView> getSavedData() {
		// Returns the field itself, not a copy. In v1 the first default classify shows this very
		// list, so changes made through it appear there.
		return savedData;
	}
	
	/** get the type of ui, in type:"v1" or "v2" **/
	public String getType() {
		return type;
	}

	/** set the type of ui, in type:"v1" or "v2" **/
	public void setType(String type) {
		this.type = type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			convertView= context.getLayoutInflater().inflate(R.layout.sub_addproduct_row, null);
			ViewHolder holder = new ViewHolder();
			
	        holder.tv[0]=(TextView)convertView.findViewById(R.id.sub_addproduct_row_textView1);
	        holder.tv[1]=(TextView)convertView.findViewById(R.id.sub_addproduct_row_textView2);
	        holder.tv[2]=(TextView)convertView.findViewById(R.id.sub_addproduct_row_textView3);
	
	        convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Rows are recycled. The columns are removed and re-added in the order given by sequences,
		// and widths are set again on every bind. A width of 0 keeps the width from the inflated
		// layout.
		ViewGroup layout = (ViewGroup) holder.tv[0].getParent();
		layout.removeAllViews();
		for(int seq: sequences) {
			layout.addView(holder.tv[seq]);
		}
		for(int col: columns.keySet()) {
			int width = columns.get(col);
			if (width == 0) {	//auto fill parent width
				continue;
			} 
			((LinearLayout.LayoutParams) (holder.tv[col].getLayoutParams())).width = width;
		}
		
		holder.tv[0].setText(this.data.get(position).getItemNO());
		holder.tv[1].setText(this.data.get(position).getItemNM());
		holder.tv[2].setText(this.data.get(position).getBarCode());

        // The activated state is written in both branches so a recycled row does not keep the
        // state of the previous item.
        if (data.get(position).isActivated()) {
	        for (int i=0;i<COLUMN_SIZE;i++) {
	        	holder.tv[i].setActivated(true);
			}
        } else {
        	for (int i=0;i<COLUMN_SIZE;i++) {
        		holder.tv[i].setActivated(false);
			}
        }
		
		return convertView;
	}


	/// This is the custom ViewHolder class
    private static class ViewHolder {
    	TextView tv[] = new TextView[COLUMN_SIZE];
    }


	@Override
	public void gatherData(String... queryParams) {
		// queryParams: [0] company ID, [2] type, [3] classify, [4] supplier (v1) or keyword (v2),
		// [5] search method (v2).
		type = queryParams[2];
		// Returns before data is replaced, so the previous result list stays shown behind the
		// alert.
		if (type.equals(TYPE_V2) && queryParams[4] == null) {
			AlertDialog alert = this.getAlertDialogForMessage(
					context.getResources().getString(R.string.Message37a), 
					context.getResources().getString(R.string.subaddproudct_dialogMessage4));	// No search key-in.
			alert.show();
			return;
		}
		
		data = new ArrayList<SubAddProductView>();
		
		/** default product classify in product for V1 UI **/ 
		String[] defaultPC = context.getResources().getStringArray(R.array.subaddproduct_defaultClassify);
		
		/** default search method in product for V2 UI**/ 
		String[] defaultSM = context.getResources().getStringArray(R.array.subaddproduct_search_method);
		
		List<Products> ltP = new ArrayList<Products>();
		
		Products product = new Products();
		product.setCompanyID( Integer.parseInt(queryParams[0]));
		
		// when api is V1 Then Search by PC. Else Api is V2 then Search by keyword
		if( queryParams[2].equals(TYPE_V1) ){
			// The length checks keep a short resource array from causing an out-of-bounds read.
			// Matching is by string value, not by position.
			if( defaultPC.length > 0  && queryParams[3].equals(defaultPC[0]) ){		// first default classify: saved data
				// data now aliases savedData. ltP stays empty, so nothing is appended here, but
				// later changes to data also change savedData.
				data = savedData;
			} else if( defaultPC.length > 1  && queryParams[3].equals(defaultPC[1]) ){		// second default classify: new products
				product.setNewProduct( "Y" );
				ltP = product.getProductsByNew(DBAdapter);
			} else if( defaultPC.length > 2  && queryParams[3].equals(defaultPC[2]) ){	// third default classify: by supplier
				// With a fifth parameter that is null, data stays empty. With only four
				// parameters, the query runs with no supplier filter.
				if( queryParams.length > 4 ){	//search by supplier
					if( queryParams[4] != null )
						product.setSuplNO( queryParams[4] );
					else {	// no supplier given, nothing to query
						return;
					}
				}
				ltP = product.queryProductsByClassifySuppliers(this.DBAdapter);
			} else {
				product.setClassify(queryParams[3]);
				// Here a null supplier only drops the supplier filter; the classify query still
				// runs.
				if( queryParams.length > 4) {	// search by supplier
					if( queryParams[4] != null )
						product.setSuplNO( queryParams[4] );
				}
				ltP = product.queryProductsByClassifySuppliers( this.DBAdapter);
			}
		} else if( queryParams[2].equals(TYPE_V2) ){
			// defaultSM needs at least three entries. The method name in queryParams[5] picks
			// which field gets the keyword.
			if( queryParams[5].equals(defaultSM[0]) ){	//if Search by ItemNO
				product.setItemNO(queryParams[4]);
			}
			if( queryParams[5].equals(defaultSM[1]) ){	//if Search by ItemNM
				product.setItemNM(queryParams[4]);
			}
			if( queryParams[5].equals(defaultSM[2]) ){	//if Search by Barcode
				product.setBarCode(queryParams[4]);
			}
			// A classify of "1" means no classify filter.
			if( !queryParams[3].equals("1")){	//if Search by PC
				product.setClassify(queryParams[3]);
			}
			ltP = product.getProductsByKeyWord(this.DBAdapter);
		}
		
		Products obj;
		SubAddProductView sapV;
		// Each Products row is copied field by field into a view object. An empty ltP leaves data
		// empty.
		for( Iterator<Products> it = ltP.iterator() ; it.hasNext(); ){
			obj = it.next();
			sapV = new SubAddProductView();
			sapV.setSerialID( obj.getSerialID() );
			sapV.setCompanyID( obj.getCompanyID() );
			sapV.setItemID( obj.getItemID() );
			sapV.setItemNO( obj.getItemNO() );
			sapV.setItemNM( obj.getItemNM() );
			sapV.setDimension( obj.getDimension() );
			sapV.setClassify( obj.getClassify() );
			sapV.setPiece( obj.getPiece() );
			sapV.setBarCode( obj.getBarCode() );
			sapV.setNewProduct( obj.getNewProduct() );
			sapV.setSuplNO( obj.getSuplNO() );
			sapV.setUnit( obj.getUnit() );
			sapV.setUnit1( obj.getUnit1() );
			sapV.setUnit2( obj.getUnit2() );
			sapV.setUnit3( obj.getUnit3() );
			sapV.setRatio1( obj.getRatio1() );
			sapV.setRatio2( obj.getRatio2() );
			sapV.setRatio3( obj.getRatio3() );
			
			this.data.add( sapV );
		}
		
	}
	
	/**
	 * return a simple dialog with message and specify ok button.
	 * @param title
	 * @param message
	 * @return alertDialog
	 */
	protected AlertDialog getAlertDialogForMessage(String title, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// OK only dismisses the dialog.
		alertDialog.setPositiveButton(context.getResources().getString(R.string.Button1), new DialogInterface.OnClickListener() {	//OK
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//nothing
			}
		});
		return alertDialog.create();
	}
}

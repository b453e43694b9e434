/*
 * Lists the detail lines of one allot with each line's item, combined quantity text, allot date
 * and out/in warehouse names. gatherData reads the detail rows for a company, PDA and allot ID,
 * then joins each with a product lookup, the allot header and two warehouse lookups to fill a view
 * object. getView lays out six text views in the order and widths held by the base adapter and
 * colors each row by its upload flag. The quantity and date formats are fixed once from the
 * current company in the constructor.
 */
package com.torbeno.android.allot.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.allot.R;
import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.om.Products;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.view.BaseDataAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** SubAllotDetailDataAdapter is the data adapter of sub allot detail list **/
public class SubAllotDetailDataAdapter extends BaseDataAdapter<SubAllotDetailView> {
	// Log
	protected static final String TAG = SubAllotDetailDataAdapter.class.getName();
	// column size
	private static final int COLUMN_SIZE = 6;
	
	NumberFormat nfBsqtyDecimal; // bsqtyDecimal for NumberFormat
	
	String dateFormat;	// date format
	
	public SubAllotDetailDataAdapter(MainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		// Minimum and maximum fraction digits both equal the company's bsqtyDecimal, so every
		// quantity shows exactly that many decimals, e.g. with 2 a quantity of 3 prints with two
		// zero decimals.
		nfBsqtyDecimal = NumberFormat.getInstance();
		
		init(COLUMN_SIZE);
		
		dateFormat = context.currentCompany.getDateFormat();
		nfBsqtyDecimal.setMinimumFractionDigits(context.currentCompany.getBsqtyDecimal());
		nfBsqtyDecimal.setMaximumFractionDigits(context.currentCompany.getBsqtyDecimal());
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			convertView= context.getLayoutInflater().inflate(R.layout.sub_allotdetail_row, null);
			ViewHolder holder = new ViewHolder();
			
			holder.tv[0]=(TextView)convertView.findViewById(R.id.sub_allotdetail_row_textView1);
			holder.tv[1]=(TextView)convertView.findViewById(R.id.sub_allotdetail_row_textView2);
			holder.tv[2]=(TextView)convertView.findViewById(R.id.sub_allotdetail_row_textView3);
			holder.tv[3]=(TextView)convertView.findViewById(R.id.sub_allotdetail_row_textView4);
			holder.tv[4]=(TextView)convertView.findViewById(R.id.sub_allotdetail_row_textView5);
			holder.tv[5]=(TextView)convertView.findViewById(R.id.sub_allotdetail_row_textView6);
	        
	        convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ViewGroup layout = (ViewGroup) holder.tv[0].getParent();
		// Children are removed and re-added in the order of sequences on each bind, because a
		// recycled row may hold another order; a width of 0 leaves the layout's own width in
		// place.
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
		holder.tv[2].setText(this.data.get(position).getQty());
		holder.tv[3].setText(Constant.getDateFormat(data.get(position).getAllotDT(),dateFormat));
		holder.tv[4].setText(this.data.get(position).getOutwareName());
		holder.tv[5].setText(this.data.get(position).getInwareName());
		// Both branches set the background so a recycled row never keeps the previous item's
		// color; an upload flag of "Y" gives the green-yellow background.
		if (data.get(position).getUploadFlag().equals("Y")) {
        	convertView.setBackgroundResource(R.color.greenyellow);
		} else {
			convertView.setBackgroundResource(R.color.wwhite);
		}
		
        // Activated is set on all six text views either way, so a recycled row never keeps a stale
        // highlight.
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
		
		// queryParams[0], [1] and [2] must be the company, PDA and allot IDs as decimal integers;
		// the list is rebuilt from scratch on each call.
		data = new ArrayList<SubAllotDetailView>();
		AllotDetail allotDetail = new AllotDetail();
		allotDetail.setCompanyID(Integer.parseInt(queryParams[0]));
		allotDetail.setPdaID(Integer.parseInt(queryParams[1]));
		allotDetail.setAllotID(Integer.parseInt(queryParams[2]));
		List<AllotDetail> tmpL = allotDetail.queryByAllot(this.DBAdapter);
		
		SubAllotDetailView subAllotDetailView;
		for( AllotDetail tmp : tmpL ){
			subAllotDetailView = new SubAllotDetailView();
			
			subAllotDetailView.setSerialID(tmp.getSerialID());
			subAllotDetailView.setCompanyID(tmp.getCompanyID());
			subAllotDetailView.setPdaID(tmp.getPdaID());
			subAllotDetailView.setAllotID(tmp.getAllotID());
			subAllotDetailView.setAllotSEQ(tmp.getAllotSEQ());
			subAllotDetailView.setItemID(tmp.getItemID());
			
			subAllotDetailView.setUnit1(tmp.getUnit1());
			subAllotDetailView.setUnit2(tmp.getUnit2());
			subAllotDetailView.setUnit3(tmp.getUnit3());
			subAllotDetailView.setQty1(tmp.getQty1());
			subAllotDetailView.setQty2(tmp.getQty2());
			subAllotDetailView.setQty3(tmp.getQty3());
			
			Products products = new Products();
			products.setCompanyID(subAllotDetailView.getCompanyID());
			products.setItemID(subAllotDetailView.getItemID());
			products.findByKey(this.DBAdapter);
			// A non-negative rid means the product was found; otherwise item number and name stay
			// unset.
			if(products.getRid() >= 0){
				subAllotDetailView.setItemNO(products.getItemNO());
				subAllotDetailView.setItemNM(products.getItemNM());
			}
			
			// Quantity text is built unit by unit, appending to whatever getQty holds (null counts
			// as empty); a zero amount prints as a space and units 2 and 3 are preceded by "/".
			// E.g. 2 box, 0 pc and no unit 3 at zero decimals gives "2box/ "; with unit 1 null the
			// text starts with "/".
			if(subAllotDetailView.getUnit1() != null) {
				subAllotDetailView.setQty(
						(subAllotDetailView.getQty() == null ? "":subAllotDetailView.getQty())+
						(subAllotDetailView.getQty1() == 0 ? " ": (nfBsqtyDecimal.format(subAllotDetailView.getQty1()) + subAllotDetailView.getUnit1())));
			}
			if(subAllotDetailView.getUnit2() != null) {
				subAllotDetailView.setQty(
						(subAllotDetailView.getQty() == null ? "":subAllotDetailView.getQty())+
						"/"+
						(subAllotDetailView.getQty2() == 0 ? " ": (nfBsqtyDecimal.format(subAllotDetailView.getQty2()) + subAllotDetailView.getUnit2())));
			}
			if(subAllotDetailView.getUnit3() != null) {
				subAllotDetailView.setQty(
						(subAllotDetailView.getQty() == null ? "":subAllotDetailView.getQty())+
						"/"+
						(subAllotDetailView.getQty3() == 0 ? " ": (nfBsqtyDecimal.format(subAllotDetailView.getQty3()) + subAllotDetailView.getUnit3())));
			}
			
			Allot sallot = new Allot();
			sallot.setCompanyID(tmp.getCompanyID());
			sallot.setPdaID(tmp.getPdaID());
			sallot.setAllotID(tmp.getAllotID());
			sallot.findByKey(this.DBAdapter);
			// Date, upload flag and warehouse names are filled only when the allot header is
			// found; each warehouse name comes from a lookup by the header's company and its out
			// or in warehouse ID.
			if( sallot.getRid() >= 0){
				subAllotDetailView.setAllotDT( sallot.getAllotDT() );
				subAllotDetailView.setUploadFlag( sallot.getUploadFlag() );
				
				Warehouses outWareH = new Warehouses();
				outWareH.setCompanyID(sallot.getCompanyID());
				outWareH.setWarehouseID(sallot.getOutwareID());
				outWareH.findByKey(this.DBAdapter);
				subAllotDetailView.setOutwareName(outWareH.getWarehouseName());
				
				Warehouses inWareH = new Warehouses();
				inWareH.setCompanyID(sallot.getCompanyID());
				inWareH.setWarehouseID(sallot.getInwareID());
				inWareH.findByKey(this.DBAdapter);
				subAllotDetailView.setInwareName(inWareH.getWarehouseName());
			}
			
			this.data.add(subAllotDetailView);
		}
		
		
	}

}

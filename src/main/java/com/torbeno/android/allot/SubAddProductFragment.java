/*
 * Shows a product picker: a list of products filtered by category, supplier and search-method
 * spinners, plus a search text field and two search buttons. The picker is built only when the
 * frame main_frameLayout1 holds a CollectFragment; otherwise that frame is replaced with a
 * QueryAllotFragment. Spinner positions, search text, search scope and the chosen row are written
 * to the activity's private preferences in onStop and read back in AddProduct. The restore then
 * runs as a chain of spinner callbacks, guarded by the lastSelected* and *NoTrigger fields.
 * Tapping a row hands that product to the CollectFragment, sets up its three unit inputs and fills
 * an info line from a Products lookup.
 */
package com.torbeno.android.allot;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.allot.om.Products;
import com.torbeno.android.allot.view.SubAddProductClassifyDataAdapter;
import com.torbeno.android.allot.view.SubAddProductClassifyView;
import com.torbeno.android.allot.view.SubAddProductDataAdapter;
import com.torbeno.android.allot.view.SubAddProductSupplierDataAdapter;
import com.torbeno.android.allot.view.SubAddProductSupplierView;
import com.torbeno.android.allot.view.SubAddProductView;
import com.torbeno.core.view.LikEditText;

/**
 * Handles click and long click for the three list header text views: a click widens a column, and
 * a long click starts a drag of that header.
 */
public class SubAddProductFragment extends AllotMainMenuFragment implements View.OnLongClickListener, View.OnClickListener {
	private final static String TAG = SubAddProductFragment.class.getName();
	
	/**
	 * Keys into the activity's private SharedPreferences. They are written in onStop and read in
	 * AddProduct; the category and supplier keys are read again during the restore chain.
	 */
	public static final String LAST_SELECTED_CATEGORY_KEY = "SubAddProductFragment.LastSelectedCategoryKey";
	public static final String LAST_SELECTED_SUPPLIER_KEY = "SubAddProductFragment.LastSelectedSupplierKey";
	public static final String LAST_SELECTED_SEARCH_KEY = "SubAddProductFragment.LastSelectedSearchKey";
	public static final String LAST_SELECTED_SEARCHVALUE_KEY = "SubAddProductFragment.LastSelectedSearchValueKey";
	public static final String LAST_SELECTED_CACHEORALL_KEY = "SubAddProductFragment.LastSelectedCacheOrAllKey";
	public static final String LAST_SELECTED_LVPOSITION_KEY = "SubAddProductFragment.LastSelectedLVPositionKey";	
	
	/**
	 * Saved spinner positions waiting to be applied by the normal listener path. -1 means nothing
	 * is pending. Each is reset to -1 once it is applied, or when a pending search text drops it.
	 */
	private int lastSelectedCategory = -1;
	private int lastSelectedSupplier = -1;
	
	/**
	 * -1 means idle. Any other value marks the next onItemSelected of that spinner as part of the
	 * restore chain, so it loads or selects without running the normal reload.
	 */
	private int lastSelectedCategoryNoTrigger = -1;
	private int lastSelectedSupplierNoTrigger = -1;
	
	
	/**
	 * Saved search-method position. It holds the int default of 0 until AddProduct loads it, and
	 * the listener restores only values other than -1 and 0.
	 */
	private int lastSelectedSearch;
	/**
	 * Saved search text. While it is non-empty, the category and supplier listeners load nothing.
	 * The search-method listener reruns the search once and then sets it to null.
	 */
	private String lastSelectedSearchValue;
	/**
	 * Category argument sent with a TYPE_V2 search. Button 1 sets "1"; button 2 sets "1" or the
	 * classify name. The restore reuses it so the same scope is searched again.
	 */
	protected String lastSelectedCacheOrAll = "1";
	/**
	 * Index of the activated list row, or -1 when no row is activated. A tap updates it, and
	 * onStop saves it.
	 */
	protected int lastSelectedLVposition = -1;
	/**
	 * Set true once the saved row has been reselected, or a row was tapped, in this view. Both
	 * restore paths check it, so the row is clicked automatically at most once.
	 */
	private boolean islastSelectedLVpositionTriggered = false;
	
	/**
	 * These views are assigned only in doLeftAllView, so they stay null when the CollectFragment
	 * branch is not taken; onStop checks each spinner and the text field before use.
	 */
	protected ListView lv;
	protected View lastSelectedRowView;	
	protected Spinner spCategory,spSupplier,spSearchMethod;
	protected EditText et;
	protected ImageView iv1;
	
	/**
	 * Product list adapter. It is created only in the CollectFragment branch and is shared by the
	 * list, the header handlers and every listener.
	 */
	protected SubAddProductDataAdapter adapter;
	
	/**
	 * The CollectFragment found in the frame. It receives the selected product and the unit
	 * inputs. Non-null only after the CollectFragment branch, and onStop uses it to decide whether
	 * the scope and row are saved.
	 */
	CollectFragment mmCF;
	/**
	 * Puts the position into the "index" argument of a new instance.
	 */
	public static AllotMainMenuFragment newInstance(int position) {
    	Log.v(TAG,"in SubAddProductFragment newInstance("+position+")");
		AllotMainMenuFragment f = new SubAddProductFragment();
		Bundle bundle = new Bundle();
		   bundle.putInt("index", position);
		   f.setArguments(bundle);
		   return f;
	 }	
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		      Bundle savedInstanceState) {
	    super.onCreateView(inflater,container,savedInstanceState);
	    Log.d(TAG,"onCreateView start!");	 
	    // The whole view is built by AddProduct after the superclass call.
	    return AddProduct(inflater,container,savedInstanceState);
	 }	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG,"onActivityCreated start!");
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStop() {
		Log.d(TAG,"onStop start!");
		super.onStop();
		Log.d(TAG,"lastSelectedCategory" + lastSelectedCategory);
		// Spinners save their current positions, so what the user left selected is what AddProduct
		// reads back next time.
		SharedPreferences preferences = myActivity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (spCategory != null)
			editor.putInt(LAST_SELECTED_CATEGORY_KEY, spCategory.getSelectedItemPosition());	
		if (spSupplier != null)
			editor.putInt(LAST_SELECTED_SUPPLIER_KEY, spSupplier.getSelectedItemPosition());
		if (spSearchMethod != null)
			editor.putInt(LAST_SELECTED_SEARCH_KEY, spSearchMethod.getSelectedItemPosition());
		if (et != null && et.getText() != null && !et.getText().equals(""))
			editor.putString(LAST_SELECTED_SEARCHVALUE_KEY, et.getText().toString());
        // Both were read back only beside a CollectFragment; otherwise they hold defaults.
        if (mmCF != null) {
        	editor.putString(LAST_SELECTED_CACHEORALL_KEY, lastSelectedCacheOrAll);
        	editor.putInt(LAST_SELECTED_LVPOSITION_KEY, lastSelectedLVposition);
        }
        // commit writes synchronously, so the values are stored before the view goes away.
        editor.commit();
        // Clears the activation flag on the last row, so a reused item is not shown as selected.
        // The bounds check guards against a list that has since shrunk.
        if (adapter != null && lastSelectedLVposition!=-1 && lastSelectedLVposition< adapter.getCount())
        	((SubAddProductView) adapter.getItem(lastSelectedLVposition)).setActivated(false);
         // Undoes the GONE that the search image click sets on gtv.
         if (myActivity != null && myActivity.gtv !=null)
        	myActivity.gtv.setVisibility(View.VISIBLE);
         
	}	
	
	
	/**
	 * Inflates sub_addproduct and chooses a branch by the fragment currently in main_frameLayout1.
	 * Only the CollectFragment branch adds the left panel, the header handlers and the row click
	 * listener.
	 */
	private View AddProduct(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.sub_addproduct, container, false);
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.main_frameLayout1);
		
		
		if(f instanceof CollectFragment) //from CollectFragment
		{
			mmCF = (CollectFragment)f;
			// Missing keys give -1, null or "1", so a first run restores nothing and searches with
			// "1".
			SharedPreferences preferences = myActivity.getPreferences(Activity.MODE_PRIVATE);
			lastSelectedCategory = preferences.getInt(LAST_SELECTED_CATEGORY_KEY, -1);
			lastSelectedSupplier = preferences.getInt(LAST_SELECTED_SUPPLIER_KEY, -1);
			lastSelectedSearch = preferences.getInt(LAST_SELECTED_SEARCH_KEY, -1);
			lastSelectedSearchValue = preferences.getString(LAST_SELECTED_SEARCHVALUE_KEY, null);
			lastSelectedCacheOrAll = preferences.getString(LAST_SELECTED_CACHEORALL_KEY, "1");
			lastSelectedLVposition = preferences.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);
			// Cleared so that the saved row can be reselected once during this view's restore.
			islastSelectedLVpositionTriggered = false;
	    	Log.d(TAG,"lastSelectedCategory=" + lastSelectedCategory);
	    	Log.d(TAG,"lastSelectedSupplier=" + lastSelectedSupplier);
	    	Log.d(TAG,"lastSelectedSearch=" + lastSelectedSearch);
	    	Log.d(TAG,"lastSelectedSearchValue=" + lastSelectedSearchValue);
			
			LayoutInflater inflater1 = (LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The left panel is inflated without a parent and inserted as the first child of the
			// root, at content width and full height. This requires the root view to be a
			// ViewGroup.
			View view_left = inflater1.inflate(R.layout.sub_addproduct_left,null);
			((ViewGroup) view).addView(view_left,0,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			// Must run before the row listener below, because it assigns lv. The spinner listeners
			// it sets read adapter when they fire, not when they are set.
			doLeftAllView(view);
		    adapter = new SubAddProductDataAdapter(myActivity,DBAdapter);
		    	
		    // Each header gets both handlers. Its content description must hold the column index
		    // as an integer string, because onClick parses it.
		    TextView tV11 = (TextView) view.findViewById(R.id.sub_addproduct_header_textView1);
		    tV11.setOnLongClickListener(this);
		    tV11.setOnClickListener(this);
		    TextView tV12 = (TextView) view.findViewById(R.id.sub_addproduct_header_textView2);
		    tV12.setOnLongClickListener(this);
		    tV12.setOnClickListener(this);
		    TextView tV13 = (TextView) view.findViewById(R.id.sub_addproduct_header_textView3);
		    tV13.setOnLongClickListener(this);
		    tV13.setOnClickListener(this);		    
		    
		    // Headers are removed and re-added in the adapter's sequence order. For example, the
		    // sequence 2,0,1 puts tV13 first. Values other than 0, 1 and 2 add nothing.
		    ViewGroup mlayout = (ViewGroup) tV11.getParent(); 
		    mlayout.removeAllViews(); 
		    for(int i:adapter.getSequences()){
				switch(i){
				case 0: mlayout.addView(tV11); break;
				case 1: mlayout.addView(tV12); break;
				case 2: mlayout.addView(tV13); break;
				}
		    }
		    // Applies stored column widths by column index. A stored width of 0 keeps the layout
		    // width; for example, column 1 with 120 sets tV12 to 120 pixels.
		    for(int i:adapter.getColumns().keySet()){
				int itemWidth = adapter.getColumns().get(i);
				if(itemWidth==0) continue;
				switch(i){
				case 0: 
					LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams) tV11.getLayoutParams();
					ll1.width = itemWidth;
					break;
				case 1: 
					LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) tV12.getLayoutParams();
					ll2.width = itemWidth;
					break;
				case 2: 
					LinearLayout.LayoutParams ll3 = (LinearLayout.LayoutParams) tV13.getLayoutParams();
					ll3.width = itemWidth;
				}
		    }		    
		    
		    // Also called directly by both restore paths with a null AdapterView. That works
		    // because only index is used.
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()  
		    {		    	
                  @Override   
                  public void onItemClick(AdapterView<?> a, View v, int index, long id)  
                  {       
                	Log.d("LikSys","onItemClick index=" + index);
                	// Deactivates the previously chosen row before activating the new one, so at
                	// most one row is flagged through this path.
                	if (lastSelectedLVposition !=-1 && lastSelectedLVposition < adapter.getCount())
                		((SubAddProductView) adapter.getItem(lastSelectedLVposition)).setActivated(false);
                	mmCF.setNumInputEnable();
					// Re-tapping the same row keeps the quantities already typed; a different row
					// clears them.
					if (index != lastSelectedLVposition)
						mmCF.setNumInputNull();
					lastSelectedLVposition = index;
					islastSelectedLVpositionTriggered = true;
					SubAddProductView saPview = (SubAddProductView) adapter.getItem(index);
					saPview.setActivated(true);
					adapter.notifyDataSetChanged();
    				// The CollectFragment keeps the chosen row. The supplier listener later tests
    				// this field to decide between resetToDefault and focusing et1.
    				mmCF.viewSAP = saPview;
					// Each unit name is used as the hint of its matching input. A null unit
					// disables that input and clears its text and hint, so no quantity can be
					// entered for it.
					if(saPview.getUnit1() == null){
						mmCF.et1.setEnabled(false);
						mmCF.et1.setText("");
						mmCF.et1.setHint("");
					}else{
						mmCF.et1.setEnabled(true);
						mmCF.et1.setHint(saPview.getUnit1());
					}
					if(saPview.getUnit2() == null){
						mmCF.et2.setEnabled(false);
	 				    mmCF.et2.setText("");
	 				    mmCF.et2.setHint("");
					}else{
						mmCF.et2.setEnabled(true);
						mmCF.et2.setHint(saPview.getUnit2());
					}
					if(saPview.getUnit3() == null ){
						mmCF.et3.setEnabled(false);
	 				    mmCF.et3.setText("");
	 				    mmCF.et3.setHint("");
					}else{
						mmCF.et3.setEnabled(true);
						mmCF.et3.setHint(saPview.getUnit3());
					}
	 				
					TextView infoT2 = (TextView) myActivity.findViewById(R.id.collect_textView2);
	 				// Looks up the product by company ID and item ID to get its dimension and
	 				// piece count.
	 				Products p = new Products();
	 				p.setCompanyID(myActivity.currentCompany.getCompanyID());
	 				p.setItemID(saPview.getItemID());
	 				p.findByKey(DBAdapter);
	 				// Info line: item number, name, dimension (empty when null), then the piece
	 				// count in parentheses only when it is nonzero. For example, a piece count of
	 				// 12 appends "(12入)".
	 				infoT2.setText(
	 								saPview.getItemNO() + " " 
	 								+ saPview.getItemNM()+ " " 
	 								+ (p.getDimension()== null?"":p.getDimension()) 
	 								+ (p.getPiece()!=0 ? "(" + ((int) p.getPiece()) + "入)" :"")
	 								);
                  }       
              }); 
		    
			return view;		
		}
		else{
			// Without a CollectFragment the frame switches to QueryAllotFragment. The inflated
			// view is still returned, with no left panel or listeners, and the null fields make
			// onStop skip saving.
			f = QueryAllotFragment.newInstance(R.id.mainmenu_item32);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.main_frameLayout1, f);
			ft.commit();	        
			return view;
		}
	}
	
	/**
	 * Builds the left panel's controls. The listeners set here call each other through
	 * setSelection and direct calls to restore the saved state, so their guard checks depend on
	 * one another.
	 */
	private void doLeftAllView(View v)
	{
		lv = (ListView) v.findViewById(R.id.sub_addproduct_listView1);
        spCategory = (Spinner) v.findViewById(R.id.sub_addproduct_left_spinner1);
        spCategory.requestFocus();
        spSupplier = (Spinner) v.findViewById(R.id.sub_addproduct_left_spinner2);
        // Declared final so the spinner listeners can use them. The classify list is loaded once
        // for the company; the supplier list is reloaded for each category.
        final SubAddProductSupplierDataAdapter adapterSupplier = new SubAddProductSupplierDataAdapter(myActivity,DBAdapter);
        final SubAddProductClassifyDataAdapter adapterClassify = new SubAddProductClassifyDataAdapter(myActivity,DBAdapter);
        adapterClassify.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()));
        spCategory.setAdapter(adapterClassify);//加入資料
        spCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> a, View v, 
                                           int position, long id) {
                        
                        SubAddProductClassifyView selectedClassifyView = (SubAddProductClassifyView) adapterClassify.getItem(position);
                        
                        Log.d("LikSys","spCategory onItemClick index=" + position + ",name=" + selectedClassifyView.getClassify());
                        Log.d(TAG,"lastSelectedCategoryNoTrigger" + lastSelectedCategoryNoTrigger);
                        Log.d(TAG,"lastSelectedCategory=" + lastSelectedCategory);
                        // Third link of the restore chain started in spSearchMethod. It loads suppliers for
                        // this category and applies the saved supplier position, arming spSupplier to
                        // skip its reload.
                        if(lastSelectedCategoryNoTrigger!=-1){ //有設定要設定供應商
                        	Log.d(TAG,"lastSelectedCategoryNoTrigger called");
                        	lastSelectedCategoryNoTrigger=-1;
                        	// The "(全部)" entry loads suppliers with a null classify, meaning no
                        	// category filter; any other entry filters by its classify name.
                        	if (selectedClassifyView.getClassify().equals("(全部)"))
                        		adapterSupplier.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),null);
                        	else
                        		adapterSupplier.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),selectedClassifyView.getClassify());
                        	spSupplier.setAdapter(adapterSupplier);
                        	SharedPreferences preferences = myActivity.getPreferences(Activity.MODE_PRIVATE);
                			// The saved supplier position is set as the NoTrigger marker, so
                			// spSupplier's next callback only consumes it. Returning here skips
                			// the list load, so the list from the saved search stays.
                			lastSelectedSupplierNoTrigger = preferences.getInt(LAST_SELECTED_SUPPLIER_KEY, -1);
                			if (lastSelectedSupplierNoTrigger != -1)
                				spSupplier.setSelection(lastSelectedSupplierNoTrigger);	
                        	return;
                        }
                        // When a saved search text is pending, spSearchMethod fills the list. Category and
                        // supplier restore is dropped here so it cannot overwrite that result.
                        if(lastSelectedSearchValue!=null && !lastSelectedSearchValue.equals("")){
                        	lastSelectedCategory = -1;
                        	lastSelectedSupplier = -1;                        		
                        	Log.d(TAG,"spCategory skipped, lastSelectedSearchValue != null && !lastSelectedSearchValue.equals(\"\")");
                        	return;
                        }
        				// On the normal path a category change clears the search text.
        				et.setText("");
                        Log.d(TAG,"lastSelectedCategory=" + lastSelectedCategory);
                        // A pending saved category (not 0 and within range) is applied.
                        // setSelection fires this listener again, and since the field is then -1,
                        // that second call runs the loading path below.
                        if(lastSelectedCategory != -1 && lastSelectedCategory != 0 && lastSelectedCategory < spCategory.getCount()){
                        	spCategory.setSelection(lastSelectedCategory);
                        	lastSelectedCategory = -1;
                        	return;
                        }
                        
                        
                        // Suppliers for the category are loaded first. The list is then filled by
                        // category alone (TYPE_V1 with a null supplier); setting the supplier
                        // adapter can fire spSupplier, which reloads the list with the supplier as
                        // well.
                        if (selectedClassifyView.getClassify().equals("(全部)"))
                        	adapterSupplier.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),null);
                        else
                        	adapterSupplier.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),selectedClassifyView.getClassify());
                        spSupplier.setAdapter(adapterSupplier);
                        //Show listview here
                        adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),null, SubAddProductDataAdapter.TYPE_V1, selectedClassifyView.getClassify(),null,null);
						lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
                }     
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                     
                }
        }); 
        spSupplier.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> a, View v, 
                                           int position, long id) {
                        
                        Log.d("LikSys","spSupplier onItemClick index=" + position);
                        // Consumes the marker set by the category listener during restore, leaving
                        // the list as the saved search left it.
                        if(lastSelectedSupplierNoTrigger!=-1){
                        	Log.d(TAG,"lastSelectedSupplierNoTrigger called");
                        	lastSelectedSupplierNoTrigger=-1;
                        	return;
                        }
                        if(lastSelectedSearchValue!=null && !lastSelectedSearchValue.equals("")){
                        	lastSelectedCategory = -1;
                        	lastSelectedSupplier = -1;
                        	return;
                        }
        				et.setText("");
                        // A pending saved supplier (not 0 and within range) is applied; the
                        // repeated callback then runs the load below.
                        if(lastSelectedSupplier != -1 && lastSelectedSupplier != 0 && lastSelectedSupplier < spSupplier.getCount()){
                        	spSupplier.setSelection(lastSelectedSupplier);
                        	lastSelectedSupplier = -1;
                        	return;
                        }                        
                        SubAddProductSupplierView selectedSupplierView = (SubAddProductSupplierView) adapterSupplier.getItem(position);
                        SubAddProductClassifyView selectedClassifyView = (SubAddProductClassifyView) adapterClassify.getItem(spCategory.getSelectedItemPosition());
                        Log.d("LikSys","You have selected item : " + selectedClassifyView.getClassify() + "/" + selectedSupplierView.getSupplierNM());
                        // For the "(快取)" category the list is not reloaded, so it keeps whatever
                        // was last loaded.
                        if(!selectedClassifyView.getClassify().equals("(快取)")){
                        	adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),null, SubAddProductDataAdapter.TYPE_V1, selectedClassifyView.getClassify(),selectedSupplierView.getSupplierNO(),null);
                        	lv.setAdapter(adapter);
                        	adapter.notifyDataSetChanged();                        	
                        }
                        //Setup selected item controller
                        Log.d(TAG,"xxxxxxxxxxxxx-lastSelectedLVposition" + lastSelectedLVposition);
                        Log.d(TAG,"xxxxxxxxxxxxx-islastSelectedLVpositionTriggered" + islastSelectedLVpositionTriggered);
                        // Reselects the saved row once per restore. setSelection is posted so it
                        // runs after the list has been given its new data. Number input is cleared
                        // before the direct click, and because the index matches, the click does
                        // not clear it again.
                        if (lastSelectedLVposition !=-1 && lastSelectedLVposition < adapter.getCount() && !islastSelectedLVpositionTriggered){
                        	lv.post(new Runnable() {
                        	    @Override
                        	    public void run() {
                        	        lv.setSelection(lastSelectedLVposition);
                        	    }
                        	});
                        	((SubAddProductView) adapter.getItem(lastSelectedLVposition)).setActivated(true);
                        	adapter.notifyDataSetChanged();
        					islastSelectedLVpositionTriggered = true;
        					mmCF.setNumInputNull();                        	
                        	lv.getOnItemClickListener().onItemClick(null,adapter.getView(lastSelectedLVposition, null, null),lastSelectedLVposition,adapter.getItemId(lastSelectedLVposition));
                        }
                        // With no product handed over yet, the CollectFragment is reset; otherwise
                        // the first unit input gets focus.
                        if(mmCF.viewSAP == null)	
                        	mmCF.resetToDefault();
                        else
                        	mmCF.et1.requestFocus();
                        
                        return;
                        	
                }     
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                     
                }
        });  
        
        // search_method[2] is the method for which both buttons reject search text longer than 4
        // characters.
        final String[] search_method=getResources().getStringArray(R.array.subaddproduct_search_method);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), 
                                                     R.layout.sub_addproduct_search_method, 
                                                     search_method);  
  		spSearchMethod = (Spinner) v.findViewById(R.id.sub_addproduct_left_spinner3);
 		spSearchMethod.setAdapter(aa);
 	    spSearchMethod.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
                 Log.d(TAG,"spSearchMethod called");
                 // A pending saved method other than 0 is applied. The resulting callback then
                 // reaches the saved-search branch, since lastSelectedSearch is now -1.
                 if(lastSelectedSearch != -1 && lastSelectedSearch != 0){
                 	spSearchMethod.setSelection(lastSelectedSearch);
                 	lastSelectedSearch = -1;
                 	return;
                 }
                 // Runs once per restore: clearing the saved text stops this branch from running
                 // again on later method changes. The stored category of the last search is passed
                 // in the same argument slot that the buttons fill.
                 if(lastSelectedSearchValue!=null && !lastSelectedSearchValue.equals("")){
                 	lastSelectedSearchValue = null;
                 	String stSearchMethod = (String) spSearchMethod.getSelectedItem();
                 	// Reads et, which was filled from the saved value when the panel was built, so
                 	// the rerun searches the same text.
                 	String stValue = et.getText().toString();
    				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, SubAddProductDataAdapter.TYPE_V2, lastSelectedCacheOrAll, stValue,stSearchMethod);
    				lv.setAdapter(adapter);
                 	adapter.notifyDataSetChanged();   
                 	// Same one-time row reselect as in the supplier listener, but with a direct
                 	// setSelection, and number input is cleared after the simulated click rather
                 	// than before it.
                 	if (lastSelectedLVposition !=-1 && lastSelectedLVposition < adapter.getCount()){
                 		if(!islastSelectedLVpositionTriggered){
                 			lv.setSelection(lastSelectedLVposition);
                 			((SubAddProductView) adapter.getItem(lastSelectedLVposition)).setActivated(true);
                 			adapter.notifyDataSetChanged();
                 			islastSelectedLVpositionTriggered = true;
                 			lv.getOnItemClickListener().onItemClick(null,adapter.getView(lastSelectedLVposition, null, null),lastSelectedLVposition,adapter.getItemId(lastSelectedLVposition));
        					mmCF.setNumInputNull();
        					}
					}
                 	SharedPreferences preferences = myActivity.getPreferences(Activity.MODE_PRIVATE);
        			// Starts the chain that re-applies the saved category, then the saved
        			// supplier, without reloading the list.
        			// setSelection fires no callback for the position already shown, so the listener
        			// is then called directly.
        			lastSelectedCategoryNoTrigger = preferences.getInt(LAST_SELECTED_CATEGORY_KEY, -1);
        			if (lastSelectedCategoryNoTrigger != -1)
        				if (lastSelectedCategoryNoTrigger == spCategory.getSelectedItemPosition())
        					spCategory.getOnItemSelectedListener().onItemSelected(spCategory, null, lastSelectedCategoryNoTrigger, spCategory.getSelectedItemId());
        				else
        					spCategory.setSelection(lastSelectedCategoryNoTrigger );
                 	return;
                 }

             }     
             @Override
             public void onNothingSelected(AdapterView<?> arg0) {
             }	        	
         });
		et = (EditText) v.findViewById(R.id.sub_addproduct_left_editText1);         
		// Puts the saved search text back into the field, where the search-method restore reads
		// it.
		if(lastSelectedSearchValue!=null && !lastSelectedSearchValue.equals("")){
			et.setText(lastSelectedSearchValue);
		}
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Records the field's id in mmCF.currentInputFocus whenever the field gains focus.
				if(hasFocus) {
					Log.d(TAG,"input focus=" + v.getId());
					mmCF.currentInputFocus = v.getId();//輸入編號
				}
				else
					Log.d(TAG,"input leave focus=" + v.getId());
				
			}
		});		
				
		// Long press toggles the keyboard-hide flag only when the field is a LikEditText.
		// Returning true consumes the long press.
		et.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (et instanceof LikEditText)
					((LikEditText)et).setHideSoftKeyBoard(!((LikEditText)et).isHideSoftKeyBoard());
				return true;
			}
        });	
		
		((ImageView)v.findViewById(R.id.sub_addproduct_left_imageView1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LikEditText)et).setHideSoftKeyBoard(false);             		
        		myActivity.gtv.setVisibility(View.GONE);
        		et.requestFocus();
        		final InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);//open soft key board by user
			}
		});		
		
		((Button)v.findViewById(R.id.sub_addproduct_left_button1)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Button 1 searches with scope "1". Empty text shows a dialog and stops before any
				// search.
				lastSelectedCacheOrAll = "1";//一般
				String stSearchMethod = (String) spSearchMethod.getSelectedItem();
	           	String stValue = et.getText().toString();
	           	if (stValue.equals("")){
	           		getAlertDialogForMessage(getResources().getString(R.string.Message34a),getResources().getString(R.string.subaddproduct_dialogMessage1)).show();
	           		return;
	           	}
	           	final InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	           	// With the third method, text longer than 4 characters is refused. For example,
	           	// "12345" shows a dialog, while "1234" searches.
	           	if(stSearchMethod.equals(search_method[2]) && stValue.length()>4){
	           		getAlertDialogForMessage(getResources().getString(R.string.Message34a),getResources().getString(R.string.subaddproduct_dialogMessage2)).show();
	           		return;
	           	}
				// TYPE_V2 search with the fixed scope "1". The result replaces the list's data.
				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, SubAddProductDataAdapter.TYPE_V2, "1", stValue,stSearchMethod);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		((Button)v.findViewById(R.id.sub_addproduct_left_button2)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Button 2 does not check for empty text, so an empty field still runs a search.
				String stSearchMethod = (String) spSearchMethod.getSelectedItem();
				String stValue = et.getText().toString();
				SubAddProductClassifyView selectedClassifyView = (SubAddProductClassifyView) spCategory.getSelectedItem();
				final InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);	
	           	if(stSearchMethod.equals(search_method[2]) && stValue.length()>4){
	           		getAlertDialogForMessage(getResources().getString(R.string.Message34a),getResources().getString(R.string.subaddproduct_dialogMessage2)).show();
	           		return;
	           	}
				// Example: with a three-entry default-classify array, position 2 sends "1" and
				// position 3 sends that row's classify name.
				String categoryS = "1";
				String[] strarr = getResources().getStringArray(R.array.subaddproduct_defaultClassify);
				// Spinner positions below the length of the default-classify array send "1", no
				// category filter. Only positions from that length on pass the selected classify name.
				if(spCategory.getSelectedItemPosition() >= strarr.length)
					categoryS = selectedClassifyView.getClassify();
				lastSelectedCacheOrAll = categoryS;//全部: the restore searches the same category
				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, SubAddProductDataAdapter.TYPE_V2, categoryS, stValue,stSearchMethod);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});		
	}
	
	@Override
	public void onClick(View v) {
		TextView tV = (TextView) v;
		Log.d("LikSys","onClick index=" + tV.getText() + tV.getContentDescription() + ",width=" + tV.getWidth());
		// widen the clicked header column by 10 pixels
		int newWidth = tV.getWidth() + 10;
		// Stores the new width in the adapter under the column index parsed from the content
		// description. For example, a 100-pixel header becomes 110 and is stored under its column.
		adapter.setColumnWidth(Integer.parseInt(tV.getContentDescription().toString()), newWidth);
		// Replaces the header's layout params with a new width and its current height.
		tV.setLayoutParams(new LinearLayout.LayoutParams(newWidth, tV.getHeight()));
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Long click sets up drop targets for the header, tags it with the adapter and starts a
		// drag with the header as the shadow and as local state. Returning true consumes the long
		// click.
		TextView tV = (TextView) v;
		Log.d(TAG,"onLongClick index=" + tV.getText() + tV.getContentDescription() + ",width=" + tV.getWidth());
		setDropTargets(tV);
		tV.setTag(adapter);
		tV.startDrag(null, new View.DragShadowBuilder(v), v, 0);
		return true;
	}
	
}

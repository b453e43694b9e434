/*
 * Shows the detail rows of one allot record in a list under six header columns, and lets the user
 * select, delete and resize them. When the fragment in main_frameLayout1 is a CollectFragment, its
 * omQAV supplies the company, PDA and allot IDs the adapter loads rows by. A tapped row is pushed
 * into that fragment's three unit and quantity fields and item label, and a long press offers
 * deleting that row or the whole batch. Each delete then flags a backup, reloads the adapter and
 * returns the collect screen to scan mode. The selected row index lives in lastSelectedLVposition,
 * is written to the activity's preferences in onStop and is read back when the view is built.
 */
package com.torbeno.android.allot;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.om.Products;
import com.torbeno.android.allot.view.SubAllotDetailDataAdapter;
import com.torbeno.android.allot.view.SubAllotDetailView;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.Map;

public class SubAllotDetailFragment extends
        AllotMainMenuFragment implements OnLongClickListener, OnClickListener {

    protected static final String TAG = "com.torbeno.android.allot.SubAllotDetailFragment";

    protected ListView lv;
    /**
     * Assigned in showAllotDetail only when the main frame holds a CollectFragment; the list
     * listeners and delete dialogs below all use it directly, so they depend on that branch having
     * run.
     */
    protected CollectFragment mmCF;

    /**
     * Index into the adapter of the highlighted row, or -1 for none; it can point past the end
     * after rows are deleted, so each use checks it against getCount().
     */
    protected int lastSelectedLVposition;
    /**
     * Null until showAllotDetail builds it, which is why onStop and onDestroyView test for null
     * before touching rows.
     */
    BaseDataAdapter<?> adapter;
    public static final String LAST_SELECTED_LVPOSITION_KEY = "SubAllotDetailFragment.LastSelectedLVPositionKey";

    /**
     * Puts the index in the arguments bundle under "index"; the result is typed as
     * MainMenuFragment so callers can swap it in like other menu fragments.
     */
    public static MainMenuFragment newInstance(int index) {

        Log.v(TAG, "in SubAllotDetailFragment newInstance(" + index + ")");

        MainMenuFragment f = new SubAllotDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;

    }

    /**
     * The base view from super is discarded; the returned view is the one showAllotDetail inflates
     * and wires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView start!");
        super.onCreateView(inflater, container, savedInstanceState);

        return showAllotDetail(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d(TAG, "onActivityCreated start!");

        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Saves the index before clearing it, so the order matters: clearing first would store -1 and
     * lose the selection. commit() writes synchronously.
     */
    @Override
    public void onStop() {

        super.onStop();

        Log.d(TAG, "onStop called!");

        // The same private preferences showAllotDetail reads the position back from.
        SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_SELECTED_LVPOSITION_KEY, lastSelectedLVposition);
        editor.commit();

        // The row loses its highlight with the index, so a later tap leaves only one row lit.
        if (adapter != null && lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount())
            ((SubAllotDetailView) adapter.getItem(lastSelectedLVposition)).setActivated(false);
        //after saving, the index must be reset
        lastSelectedLVposition = -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView called!");

        // Acts only while the index is still a valid row; once onStop has run it holds -1 and
        // nothing is changed here.
        if (adapter != null && lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount()) {
            SubAllotDetailView lastSelectedView = (SubAllotDetailView) adapter
                    .getItem(lastSelectedLVposition);
            lastSelectedView.setActivated(false);
        }
    }


    /**
     * To display items scan
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return View
     */
    private View showAllotDetail(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.sub_allotdetail, container, false);

        SharedPreferences preferences = myActivity.getPreferences(Context.MODE_PRIVATE);

        // Falls back to -1 when nothing was saved; the restored index is used by the next tap to
        // clear that row's highlight.
        lastSelectedLVposition = preferences.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);
        Log.d(TAG, "lastSelectedLVposition=" + lastSelectedLVposition);


        lv = (ListView) view.findViewById(R.id.sub_allotdetail_listView1);

        // The adapter is empty until gatherData is called with the three IDs below.
        adapter = new SubAllotDetailDataAdapter(myActivity, DBAdapter);

        final FragmentManager fragmentManager = getFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.main_frameLayout1);

            // only when the CollectFragment is shown
            if (fragment instanceof CollectFragment) {
                Log.d(TAG, "mmCF set");
                // Same lookup as above, repeated to get the typed reference.
                mmCF = (CollectFragment) fragmentManager.findFragmentById(R.id.main_frameLayout1);

                Log.d(TAG, "CompanyID:" + String.valueOf(myActivity.currentCompany.getCompanyID()) +
                        "PdaID:" + String.valueOf(mmCF.omQAV.getPdaID()) + "AllotID:" +
                        String.valueOf(mmCF.omQAV.getAllotID()));

                // Loads the rows before the adapter is attached to the list; IDs are passed as
                // strings.
                adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
                        String.valueOf(mmCF.omQAV.getPdaID()),
                        String.valueOf(mmCF.omQAV.getAllotID()));

                lv.setAdapter(adapter);

                // onClick

                lv.setOnItemClickListener(new ListView.OnItemClickListener() {

                    // Moves the highlight from the old row to the tapped one, redraws, then copies
                    // the row into the collect fragment.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Log.d("LikSys", "onItemClick index=" + position);

                        // Example: saved index 7 but only 5 rows remain after a delete, so the old
                        // row is skipped rather than read out of range.
                        if (lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount()) {
                            SubAllotDetailView lastSelectedView = (SubAllotDetailView) adapter
                                    .getItem(lastSelectedLVposition);
                            lastSelectedView.setActivated(false);
                        }
                        lastSelectedLVposition = position;

                        // get item from adapter
                        SubAllotDetailView selectedView = (SubAllotDetailView) adapter.getItem(position);

                        selectedView.setActivated(true);

                        adapter.notifyDataSetChanged();

                        // viewSAD is the row the collect fragment and both delete dialogs act on.
                        mmCF.viewSAD = selectedView;

                        // 設定單位輸入欄的顯示
                        // 由資料帶入單位名稱
                        if (selectedView.getUnit1() == null) {
                            // Each of the three unit slots is handled on its own; a row with unit2
                            // only leaves et1 and et3 disabled and blank.
                            mmCF.et1.setEnabled(false);
                            mmCF.et1.setText("");
                            mmCF.et1.setHint("");
                        } else {
                            mmCF.et1.setEnabled(true);
                            mmCF.et1.setHint(selectedView.getUnit1());
                        }

                        if (selectedView.getUnit2() == null) {
                            mmCF.et2.setEnabled(false);
                            mmCF.et2.setText("");
                            mmCF.et2.setHint("");
                        } else {
                            mmCF.et2.setEnabled(true);
                            mmCF.et2.setHint(selectedView.getUnit2());
                        }

                        if (selectedView.getUnit3() == null) {
                            mmCF.et3.setEnabled(false);
                            mmCF.et3.setText("");
                            mmCF.et3.setHint("");
                        } else {
                            mmCF.et3.setEnabled(true);
                            mmCF.et3.setHint(selectedView.getUnit3());
                        }

                        // 設定數量輸入欄的顯示
                        // getBsqtyDecimal 為0時以整數顯示
                        if (myActivity.currentCompany.getBsqtyDecimal() == 0) {
                            //當輸入數量為零時回傳空字串為""
                            mmCF.et1.setText(selectedView.getQty1() == 0 ? "" : String.valueOf((int) selectedView.getQty1()));
                            // The int cast truncates, so 2.75 shows as 2 when the company uses no
                            // decimals; the else branch shows 2.75, and a whole 3.0 as 3.0. Zero
                            // is tested first, so it never reaches the text.
                            mmCF.et2.setText(selectedView.getQty2() == 0 ? "" : String.valueOf((int) selectedView.getQty2()));
                            mmCF.et3.setText(selectedView.getQty3() == 0 ? "" : String.valueOf((int) selectedView.getQty3()));
                        } else {
                            //當輸入數量為零時回傳空字串為""
                            mmCF.et1.setText(selectedView.getQty1() == 0 ? "" : String.valueOf(selectedView.getQty1()));
                            mmCF.et2.setText(selectedView.getQty2() == 0 ? "" : String.valueOf(selectedView.getQty2()));
                            mmCF.et3.setText(selectedView.getQty3() == 0 ? "" : String.valueOf(selectedView.getQty3()));
                        }

                        // 顯示點選商品的品號、品名、規格與入數
                        TextView tv2 =
                                (TextView) myActivity.findViewById(R.id.collect_textView2);

                        // Looked up by company and item ID only to get the dimension and piece
                        // count for the label.
                        Products omP = new Products();

                        omP.setCompanyID(myActivity.currentCompany.getCompanyID());
                        omP.setItemID(selectedView.getItemID());
                        omP.findByKey(DBAdapter);

                        // Example: itemNO A01, name Tea, no dimension, piece 12 gives "A01 Tea
                        // (12入)"; with dimension 500ml it gives "A01 Tea 500ml(12入)"; piece 0 adds
                        // nothing.
                        String showItem = selectedView.getItemNO() + " " + selectedView.getItemNM() + " " +
                                (omP.getDimension() == null ? "" : omP.getDimension()) +
                                (omP.getPiece() == 0 ? "" : "(" + (int) omP.getPiece() + "入)");

                        tv2.setText(showItem);
                    }
                });


                // onLongClick
                lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View v, int position, long id) {

                        Log.d("LikSys", "onItemLongClick index=" + position);

                        // A long press can land on a child view, so it climbs to the parent to
                        // hand the row container to the simulated click.
                        if (!(v instanceof ViewGroup)) {
                            v = (View) v.getParent();
                        }

                        // simulate click
                        if (v != null) {
                            // Runs the click handler directly so the row is highlighted and the
                            // input fields filled before the dialog opens; that handler does not
                            // use the null parent.
                            lv.getOnItemClickListener().onItemClick(null, v, position,
                                    adapter.getItemId(position));
                        }

                        // Set here as well so the dialog acts on the pressed row even when v is
                        // null and the simulated click was skipped.
                        mmCF.viewSAD = (SubAllotDetailView) adapter.getItem(position);

                        AlertDialog alert =
                                getAlertDialogForDeleteMove(
                                        getResources().getString(R.string.Message34),
                                        null, position);
                        alert.show();

                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });

                TextView tv2 =
                        (TextView) myActivity.findViewById(R.id.collect_textView2);
                // Clears the item label left from any earlier selection each time the view is
                // built.
                tv2.setText("");

                mmCF.resetToScanMode();

                //header listener
                TextView header_tv1 = (TextView) view.findViewById(R.id.sub_allotdetail_header_textView1);
                // The fragment itself handles header clicks (widen) and long clicks (drag).
                header_tv1.setOnLongClickListener(this);
                header_tv1.setOnClickListener(this);

                TextView header_tv2 = (TextView) view.findViewById(R.id.sub_allotdetail_header_textView2);
                header_tv2.setOnLongClickListener(this);
                header_tv2.setOnClickListener(this);

                TextView header_tv3 = (TextView) view.findViewById(R.id.sub_allotdetail_header_textView3);
                header_tv3.setOnLongClickListener(this);
                header_tv3.setOnClickListener(this);

                TextView header_tv4 = (TextView) view.findViewById(R.id.sub_allotdetail_header_textView4);
                header_tv4.setOnLongClickListener(this);
                header_tv4.setOnClickListener(this);

                TextView header_tv5 = (TextView) view.findViewById(R.id.sub_allotdetail_header_textView5);
                header_tv5.setOnLongClickListener(this);
                header_tv5.setOnClickListener(this);

                TextView header_tv6 = (TextView) view.findViewById(R.id.sub_allotdetail_header_textView6);
                header_tv6.setOnLongClickListener(this);
                header_tv6.setOnClickListener(this);

                //set header columns position
                ViewGroup ll = (ViewGroup) header_tv1.getParent();
                ll.removeAllViews();

                for (int i : adapter.getSequences()) {
                    switch (i) {
                        case 0:
                            ll.addView(header_tv1);
                            break;
                        case 1:
                            ll.addView(header_tv2);
                            break;
                        case 2:
                            ll.addView(header_tv3);
                            break;
                        case 3:
                            ll.addView(header_tv4);
                            break;
                        case 4:
                            ll.addView(header_tv5);
                            break;
                        case 5:
                            ll.addView(header_tv6);
                            break;
                    }
                }

                //set header columns width
                for (Map.Entry<Integer, Integer> entry : adapter.getColumns().entrySet()) {
                    int column = entry.getKey();
                    int width = entry.getValue();

                    if (width == 0)
                        continue;

                    switch (column) {
                        case 0:
                            ((LinearLayout.LayoutParams) header_tv1.getLayoutParams()).width = width;
                            break;
                        case 1:
                            ((LinearLayout.LayoutParams) header_tv2.getLayoutParams()).width = width;
                            break;
                        case 2:
                            ((LinearLayout.LayoutParams) header_tv3.getLayoutParams()).width = width;
                            break;
                        case 3:
                            ((LinearLayout.LayoutParams) header_tv4.getLayoutParams()).width = width;
                            break;
                        case 4:
                            ((LinearLayout.LayoutParams) header_tv5.getLayoutParams()).width = width;
                            break;
                        case 5:
                            ((LinearLayout.LayoutParams) header_tv6.getLayoutParams()).width = width;
                            break;
                    }
                }


            } else {
                // otherwise go back to the allot query
                AllotMainMenuFragment queryFragment = QueryAllotFragment.newInstance(R.id.mainmenu_item32);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.main_frameLayout1, queryFragment);
                transaction.commit();
            }

        return view;
    }


    /**
     * Builds a list dialog: item 0 deletes the current row, item 1 opens a second confirmation for
     * the whole batch, and the negative button has no listener so it only closes. It acts on
     * mmCF.viewSAD, not on position.
     */
    private AlertDialog getAlertDialogForDeleteMove(final String title, final String message, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setTitle(title);

        if (message != null) {
            builder.setMessage(message);
        }

        final String[] delete_move = getResources().getStringArray(R.array.suballotdetail_delete_move);

        builder.setItems(delete_move, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The item text is used only for logging.
                String items = delete_move[which];

                Log.d(TAG, items + " selected!");

                switch (which) {

                    case 0:
                        //if 刪除本筆
                        AllotDetail omAD = new AllotDetail();

                        // The row is found by its serial ID, and getRid() >= 0 is taken as success
                        // both after the lookup and after the delete.
                        omAD.setSerialID(mmCF.viewSAD.getSerialID());
                        omAD.queryBySerialID(DBAdapter);

                        if (omAD.getRid() >= 0) {
                            omAD.doDelete(DBAdapter);

                            if (omAD.getRid() >= 0) {
                                Log.i(TAG, "AllotDetail deleted successfully!");

                                // notify() may only be called while holding the activity's
                                // monitor, hence the synchronized block; it wakes one thread
                                // waiting on that monitor after the backup flag is set.
                                synchronized (myActivity) {
                                    // set needBackup to TRUE
                                    myActivity.setNeedBackup(true);
                                    myActivity.notify();
                                }

                                Toast msg = Toast.makeText(
                                        myActivity, getResources().getString(R.string.suballotdetail_dialogMessage1),
                                        Toast.LENGTH_LONG);
                                msg.show();

                                // refresh list view
                                adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
                                        String.valueOf(mmCF.omQAV.getPdaID()),
                                        String.valueOf(mmCF.omQAV.getAllotID()));
                                adapter.notifyDataSetChanged();

                                mmCF.resetToScanMode();
                            }
                        }

                        break;

                    case 1:

                        /**
                         * 刪除整批
                         */

                        String dialogTitle = getString(R.string.Message34);
                        String dialogMessage = getString(R.string.suballotdetail_dialogMessage2);

                        // Opens a second, confirming dialog; the dismiss below closes only this
                        // first menu.
                        AlertDialog alertAll = getAlertDialogForDeleteAll(dialogTitle, dialogMessage);
                        alertAll.show();

                        break;
                }

                //close Dialog
                dialog.dismiss();
            }
        });


        builder.setNegativeButton(
                getResources().getString(R.string.Button2),
                null);

        return builder.create();
    }


    /**
     * Confirmation for deleting a whole batch. The positive button deletes every row matching
     * viewSAD's company, PDA and allot IDs, then reloads using omQAV's IDs; the negative button
     * only closes.
     */
    private AlertDialog getAlertDialogForDeleteAll(final String title, final String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setTitle(title);

        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(getResources().getString(R.string.Button1),

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        AllotDetail
                                omAllotDetail = new AllotDetail();

                        omAllotDetail.setCompanyID(mmCF.viewSAD.getCompanyID());
                        omAllotDetail.setPdaID(mmCF.viewSAD.getPdaID());
                        omAllotDetail.setAllotID(mmCF.viewSAD.getAllotID());
                        omAllotDetail.deleteAllotDetailByAllotKey(DBAdapter);

                        // On failure no message is shown and the list is left as is; the dialog
                        // still closes.
                        if (omAllotDetail.getRid() >= 0) {

                            Log.i(TAG, "AllotDetail deleted!");

                            synchronized (myActivity) {
                                // set needBackup to TRUE
                                myActivity.setNeedBackup(true);
                                myActivity.notify();
                            }

                            Toast msg = Toast.makeText(
                                    myActivity, getResources().getString(R.string.suballotdetail_dialogMessage1),
                                    Toast.LENGTH_LONG);
                            msg.show();

                            // refresh list view
                            adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
                                    String.valueOf(mmCF.omQAV.getPdaID()),
                                    String.valueOf(mmCF.omQAV.getAllotID()));
                            adapter.notifyDataSetChanged();

                            // resetToScanMode
                            mmCF.resetToScanMode();

                        }

                        //close Dialog
                        dialog.dismiss();
                    }

                });

        builder.setNegativeButton(getResources().getString(R.string.Button2),

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        //close Dialog
                        dialog.dismiss();

                    }

                });

        return builder.create();
    }

    /**
     * Widens a tapped header by 10 pixels and stores the width in the adapter for the matching
     * rows. Example: 120 px becomes 130 px. The content description must parse as an integer
     * column index, or parseInt throws NumberFormatException.
     */
    @Override
    public void onClick(View v) {

        TextView tv = (TextView) v;

        Log.d("LikSys", "onClick index=" + tv.getText() + tv.getContentDescription() + ",width=" + tv.getWidth());

        int newWidth = tv.getWidth() + 10;
        adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()), newWidth);

        // widen the header column
        tv.setLayoutParams(new LinearLayout.LayoutParams(newWidth, tv.getHeight()));
    }


    /**
     * Starts dragging the header: setDropTargets prepares the targets, and the adapter is stored
     * in the header's tag. The header itself goes as the drag's local state, so code receiving the
     * drop can reach the adapter through it. No ClipData is sent, and returning true consumes the
     * long press.
     */
    @Override
    public boolean onLongClick(View v) {

        TextView tv = (TextView) v;

        Log.d("LikSys", "onLongClick index=" + tv.getText() + tv.getContentDescription() + ",width=" + tv.getWidth());

        setDropTargets(tv);
        tv.setTag(adapter);
        tv.startDrag(null, new View.DragShadowBuilder(tv), v, 0);

        return true;
    }
}

/*
 * Shows the MI list in a RecyclerView, backed by a static list and adapter shared by every
 * instance. Each database action opens a fresh DataBaseHelper, registers this fragment as its MI
 * listener, runs one call and closes it. The helper reports results through the listener methods,
 * which edit mMIList and notify the adapter with the matching insert, change or move. Scrolling
 * and becoming visible show or hide MainActivity's floating button. When removeItems empties the
 * list, it removes this fragment's tab from MainActivity's pager adapter.
 */
package com.bridelio.avr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MIFragment extends Fragment implements  DataBaseHelper.MIListeners {

    private RecyclerView mRecyclerView;
    /**
     * Static, so the list and adapter outlive a single fragment instance, and any instance's
     * callbacks edit the same rows.
     */
    public static ArrayList<MIModel> mMIList = new ArrayList<>();
    public static MIRecyclerAdapter mMIRecyclerAdapter;
    LinearLayoutManager mLinearLayoutManager;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the button only when it is hidden avoids repeating the show call on every
        // visibility change.
        if (isVisibleToUser) {
            if(!MainActivity.showFab)
                MainActivity.showFab();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_ei_tab_fragment, container, false);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        // Must run after mRecyclerView is found, since it sets the layout manager and adapter on
        // it.
        readDataBase();
        return rootView;
    }

    public void saveNewMI(MIModel mMIModel, Context context, boolean update){
        DataBaseHelper mDataBase=new DataBaseHelper(context);
        // Registered before the save so the helper can call back into onAddMIModel or onUpdateMI
        // on this same instance.
        mDataBase.registerMIListeners(this);
        mDataBase.saveNewMI(mMIModel,update);
        mDataBase.close();
    }

    public void updateStatusMI(MIModel mMIModel, Context context){
        DataBaseHelper mDataBase=new DataBaseHelper(context);
        mDataBase.registerMIListeners(this);
        mDataBase.updateStatusMI(mMIModel);
        mDataBase.close();
    }

    private void  readDataBase(){
        mLinearLayoutManager= new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the button only when the last row is fully visible and the scroll moved
                // down. For example, with 5 rows, index 4 fully visible and dy 12, it hides. Any
                // other scroll shows it again.
                int lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

                if (lastVisibleItem == (mMIList.size() - 1) && dy > 0) {
                    if (MainActivity.showFab){
                        MainActivity.hideFab();
                        Log.i("Scroll","DOWN");
                    }
                }
                else if(!MainActivity.showFab) {
                    MainActivity.showFab();
                    Log.i("Scroll","UP");
                }

            }
        });
        // Created before getAllMI so that onLoadMI has an adapter to notify.
        mMIRecyclerAdapter = new MIRecyclerAdapter(getActivity(), mMIList, getActivity());
        mRecyclerView.setAdapter(mMIRecyclerAdapter);
        DataBaseHelper mDataBase=new DataBaseHelper(getActivity());
        mDataBase.registerMIListeners(this);
        mDataBase.getAllMI();
        mDataBase.close();
    }

    public void updateMIAlarm(BtsAlarms mBtsAlarm,Context context){
        DataBaseHelper mDataBase=new DataBaseHelper(context);
        mDataBase.registerMIListeners(this);
        mDataBase.UpdateAlms(mBtsAlarm, Filters.APP_MI);
        mDataBase.close();
    }

    public void updateCommentMI(int  num_msk, String comment, Context context){
        DataBaseHelper mDataBase=new DataBaseHelper(context);
        mDataBase.updateCommentMI(num_msk,comment);
        mDataBase.close();
    }



/**
 * del_type 1 removes rows whose status equals status, and 2 removes rows whose status differs; any
 * other value removes nothing. i-- re-checks the index after a removal shifts the list. For
 * example, with [A, B, A] and type 1 with A, i=0 removes A, then index 0 (now B) is checked again.
 */
public void removeItems(String status,int del_type){
    for (int i = 0; i < mMIList.size() ; i++) {
        switch(del_type){
            case 1:
                if(mMIList.get(i).getStatus().equals(status)) {
                    mMIList.remove(i);
                    mMIRecyclerAdapter.notifyItemRemoved(i);
                    i--;
                }
                break;
            case 2:
                if(!mMIList.get(i).getStatus().equals(status)) {
                    mMIList.remove(i);
                    mMIRecyclerAdapter.notifyItemRemoved(i);
                    i--;
                }
                break;
        }

        }
        if(mMIList.size()==0){
            MainActivity.adapter.removeFragment(this,Filters.MI_NAME);
        }
    }

    @Override
    public void onAddMIModel(MIModel mMIModel) {
        // A row is added only once an adapter exists. New rows go to index 0, so the newest
        // appears first.
        if(mMIRecyclerAdapter!=null){
            mMIList.add(0,mMIModel);
            mMIRecyclerAdapter.notifyItemInserted(0);
            ScrollTop();
        }
        }

    @Override
    public void onLoadMI(ArrayList<MIModel> mMIModels) {
        // Replaces all rows in place, keeping the same list object the adapter holds.
        mMIList.clear();
        mMIList.addAll(mMIModels);
        mMIRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateMI(MIModel mMIModel) {
        for (int i = 0; mMIList.size() > i; i++) {
            // Matches by ==, so getNumMSK must give a primitive. Only the first match is replaced
            // and moved to the top; later duplicates stay where they are.
            if (mMIList.get(i).getNumMSK() == mMIModel.getNumMSK()) {
                mMIList.set(i, mMIModel);
                mMIRecyclerAdapter.notifyItemChanged(i);
                mMIList.remove(i);
                mMIList.add(0,mMIModel);
                mMIRecyclerAdapter.notifyItemMoved(i,0);
                ScrollTop();
                break;
            }
        }
    }

    private void ScrollTop(){
        if (mRecyclerView != null) {
            // The cast relies on readDataBase having set a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }

    }

    @Override
    public void onUpdateMIAlm(String numBts) {
        for (int i = 0; mMIList.size() > i; i++) {
            // Refreshes every row whose BTS number equals numBts. Calling equals on numBts means
            // it must not be null.
            if (numBts.equals(mMIList.get(i).getNumBTS())) {
                mMIRecyclerAdapter.notifyItemChanged(i);
            }
        }
    }

}

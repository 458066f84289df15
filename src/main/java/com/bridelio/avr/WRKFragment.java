/*
 * Shows the work records in a RecyclerView and keeps the list in step with DataBaseHelper.
 * onCreateView sets up the list and adapter, registers this fragment as the helper's WRKListeners,
 * and requests all records. The WRKListeners callbacks then load, insert, update or redraw entries
 * and notify the adapter. The list and adapter are static, so every instance and other classes
 * share them, and each save or update method opens a short-lived helper for its one call. A scroll
 * listener and setUserVisibleHint control MainActivity's floating action button.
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

public class WRKFragment extends Fragment implements DataBaseHelper.WRKListeners {

    /**
     * The same list object is refilled by onLoadWRK rather than replaced, so it remains the one
     * passed to the adapter.
     */
    public static ArrayList<WRKModel> mWRKList = new ArrayList<>();
    public static WRKRecyclerAdapter mWRKRecyclerAdapter;
    LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shows the button again whenever this tab becomes visible, in case scrolling had hidden
        // it.
        if (isVisibleToUser && !MainActivity.showFab)
            MainActivity.showFab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_ei_tab_fragment, container, false);

        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);

        readDataBase();

        return rootView;
    }

    private void readDataBase() {

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Hides the button only while scrolling down with the last item fully visible; any
                // other scroll shows it. The showFab checks stop the calls from repeating on every
                // scroll event.
                int lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == mWRKList.size() - 1 && dy > 0) {
                    if (MainActivity.showFab) {
                        MainActivity.hideFab();
                        Log.i("Scroll", "DOWN");
                    }
                } else {
                    if (!MainActivity.showFab) {
                        MainActivity.showFab();
                        Log.i("Scroll", "UP");
                    }
                }
            }
        });

        mWRKRecyclerAdapter = new WRKRecyclerAdapter(getActivity(), mWRKList, getActivity());

        mRecyclerView.setAdapter(mWRKRecyclerAdapter);

        DataBaseHelper mDataBase = new DataBaseHelper(getActivity());
        // Registering before getAllWRK lets the helper report results back through this fragment's
        // WRKListeners methods.
        mDataBase.registerWRKListeners(this);
        mDataBase.getAllWRK();
        mDataBase.close();
    }

    /*
    * Событие загрузки массива записей
    * */
    @Override
    public void onLoadWRK(ArrayList<WRKModel> mWRKModels) {
        // Cleared and refilled in place instead of reassigned, so the list the adapter was given
        // is the one updated.
        mWRKList.clear();
        mWRKList.addAll(mWRKModels);
        mWRKRecyclerAdapter.notifyDataSetChanged();
    }

    // Добавление новой записи в начало списка
    @Override
    public void onAddWRKModel(WRKModel mWRKModel) {
        // Ignored until the adapter exists, so records arriving before onCreateView are not added.
        if (mWRKRecyclerAdapter != null) {
            mWRKList.add(0, mWRKModel);
            mWRKRecyclerAdapter.notifyItemInserted(0);
            ScrollTop();
        }
    }

    /*
    * Обновление записи
    * */
    @Override
    public void onUpdateWRK(WRKModel mWRKModel) {
        for (int i = 0; mWRKList.size() > i; i++) {
            // Records are matched by MSK number, and only the first match is updated.
            if (mWRKList.get(i).getNumMSK() == mWRKModel.getNumMSK()) {
                mWRKList.set(i, mWRKModel);
                mWRKRecyclerAdapter.notifyItemChanged(i);

                // Перемещение обновлённой записи в начало списка
                mWRKList.remove(i);
                // After the replacement, the record is removed and reinserted at the top, and
                // notifyItemMoved(i, 0) reports that shift. Example: a match at position 3 ends at
                // 0, and the records at 0 to 2 move down to 1 to 3.
                mWRKList.add(0, mWRKModel);
                mWRKRecyclerAdapter.notifyItemMoved(i, 0);
                ScrollTop();
                break;
            }
        }
    }

    // Прокрутка списка в начало
    private void ScrollTop() {
        // Does nothing before the view exists.
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onUpdateWRKAlm(String numBts) {

        for (int i = 0; mWRKList.size() > i; i++) {

            // The list itself is left as it is; every record with that BTS number is only redrawn.
            if (numBts.equals(mWRKList.get(i).getNumBTS())) {
                mWRKRecyclerAdapter.notifyItemChanged(i);

                Log.d("Запись обновлена, всего", String.valueOf(mWRKList.size()));
            }
        }
    }

    /*
    * Сохранение события в базу данных
    * */
    public void saveNewWRK(WRKModel mWRKModel, Context context) {
        // Like updateStatusWRK and updateWRKAlarm, this opens its own helper, registers this
        // fragment as listener, performs one operation and closes the helper.
        DataBaseHelper mDataBase = new DataBaseHelper(context);
        mDataBase.registerWRKListeners(this);
        mDataBase.saveNewWRK(mWRKModel);
        mDataBase.close();
    }

    /*
    * Обновление статуса записи
    * */
    public void updateStatusWRK(WRKModel mWRKModel, Context context) {
        DataBaseHelper mDataBase = new DataBaseHelper(context);
        mDataBase.registerWRKListeners(this);
        mDataBase.updateStatusWRK(mWRKModel);
        mDataBase.close();
    }

    public void updateCommentWRK(int num_msk, String comment, Context context) {
        // Unlike the neighbouring write methods, this call registers no listener.
        DataBaseHelper mDataBase = new DataBaseHelper(context);
        mDataBase.updateCommentWRK(num_msk, comment);
        mDataBase.close();
    }

    /*
    * Сохранение события в самой записи
    * */
    public void updateWRKAlarm(BtsAlarms mBtsAlarm, Context context) {
        DataBaseHelper mDataBase = new DataBaseHelper(context);
        mDataBase.registerWRKListeners(this);
        mDataBase.UpdateAlms(mBtsAlarm, Filters.APP_WORK);
        mDataBase.close();
    }

    /*
    * Удаление записей по статусу
    * */
    public void removeItems(String status, int del_type) {
        // del_type 1 removes records whose status equals status, 2 removes all the others, and any
        // other value removes none. After a removal, i is decremented so the record that shifted
        // into slot i is checked as well. Example: with statuses [A, A, B], type 1 and "A" remove
        // both A records and keep B.
        for (int i = 0; i < mWRKList.size(); i++) {
            switch (del_type) {
                case 1:
                    if (mWRKList.get(i).getStatus().equals(status)) {
                        mWRKList.remove(i);
                        mWRKRecyclerAdapter.notifyItemRemoved(i);
                        i--;
                    }
                    break;
                case 2:
                    if (!mWRKList.get(i).getStatus().equals(status)) {
                        mWRKList.remove(i);
                        mWRKRecyclerAdapter.notifyItemRemoved(i);
                        i--;
                    }
                    break;
            }
        }

        // Once no records remain, the tab titled "РАБОТЫ" is removed from MainActivity's adapter,
        // even if the list was already empty before this call.
        if (mWRKList.size() == 0)
            MainActivity.adapter.removeFragment(this, "РАБОТЫ");
    }

}

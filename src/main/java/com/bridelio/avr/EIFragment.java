/*
 * Shows the EI records in a RecyclerView backed by a static list and adapter, and applies database
 * results to that list. onCreateView sets up the layout manager, scroll listener and adapter, then
 * asks DataBaseHelper for every record; results come back through the EIListeners callbacks
 * onLoadEI, onAddEIModel and onUpdateEI. These edit mEIList in place and notify the adapter at the
 * exact positions touched. Records with status "Решен" are kept at the bottom and all others at
 * the top. saveNewEI and updateStatusEI each open a helper, register this fragment as listener,
 * run one operation and close it.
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

/**
 * Implementing EIListeners is what lets a DataBaseHelper hand loaded, added and updated records
 * back to this list.
 */
public class EIFragment extends Fragment implements DataBaseHelper.EIListeners {
    /**
     * Static and shared: the adapter created in readDataBase renders this same list object, so
     * every mutation below is paired with a notify call for the same position.
     */
    public static ArrayList<EIModel> mEIList = new ArrayList<>();
    /**
     * Static; assigned in readDataBase. onAddEIModel checks it for null, so a record added before
     * any view exists is not put into the list.
     */
    public static EIRecyclerAdapter mEIRecyclerAdapter;
    LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;

    public EIFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shows the FAB again when this tab becomes visible, in case the scroll listener had
        // hidden it.
        if (isVisibleToUser && !MainActivity.showFab) MainActivity.showFab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.my_ei_tab_fragment, container, false);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        readDataBase();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row from mEIList, so changes made to the shared list while the fragment
        // was not resumed appear.
        mEIRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Добавление нового ЕИ
     *
     * @param mEIModel Модель ЕИ
     */
    @Override
    public void onAddEIModel(EIModel mEIModel) {
        if (mEIRecyclerAdapter != null) {
            // New records go to index 0 so they appear at the top, then the view scrolls there.
            mEIList.add(0, mEIModel);
            mEIRecyclerAdapter.notifyItemInserted(0);
            ScrollTop();
        }
    }

    /**
     * Удаление элементов в списке ЕИ
     * <p>
     * del_type==1 - удаляем все ЕИ с указанным статусом
     * del_type==2 - удаляем все ЕИ с любым другим статусом
     *
     * @param status   Статус по которому удаляются ЕИ
     * @param del_type Тип удаления
     */
	
    public void removeItems(String status, int del_type) {
        // The index steps back after each removal because remove shifts the next element into slot
        // i; without i-- the element after a removed one would be skipped. Example: statuses [A,
        // A, B], del_type 1, status A: index 0 is removed, i returns to 0, the second A is
        // removed, leaving [B]. Any other del_type removes nothing.
        for (int i = 0; i < mEIList.size(); i++) {
            switch (del_type) {
                case 1:
                    if (mEIList.get(i).getStatus().equals(status)) {
                        mEIList.remove(i);
                        mEIRecyclerAdapter.notifyItemRemoved(i);
                        i--;
                    }
                    break;

                case 2:
                    if (!mEIList.get(i).getStatus().equals(status)) {
                        mEIList.remove(i);
                        mEIRecyclerAdapter.notifyItemRemoved(i);
                        i--;
                    }
                    break;
            }
        }
        // An empty list removes this tab from MainActivity's adapter; the title must match the one
        // EIModel passes to addFragment.
        if (mEIList.size() == 0) MainActivity.adapter.removeFragment(this, "ЕДИНИЧНЫЕ ИНЦИДЕНТЫ");
    }

    @Override
    public void onLoadEI(ArrayList<EIModel> mEIModels) {
        // Replaces the whole contents rather than merging, so a repeated load does not duplicate
        // rows.
        mEIList.clear();
        mEIList.addAll(sortList(mEIModels));
        mEIRecyclerAdapter.notifyDataSetChanged();
        Log.d("Запись загружена, всего", String.valueOf(mEIList.size()));
    }

    /**
     * Обновляем состояние ЕИ
     *
     * @param mEIModel Модель ЕИ
     */
    @Override
    public void onUpdateEI(EIModel mEIModel) {
        // Records are matched by NumMSK, and the break stops after the first match.
        for (int i = 0; mEIList.size() > i; i++) {
            if (mEIList.get(i).getNumMSK() == mEIModel.getNumMSK()) {
                // The new model is written first so the row's content refreshes, then it is moved:
                // "Решен" to the end, any other status to the top, keeping the order sortList
                // produces.
                mEIList.set(i, mEIModel);
                mEIRecyclerAdapter.notifyItemChanged(i);
                if (mEIModel.getStatus().equals("Решен")) {
                    mEIList.remove(i);
                    mEIList.add(mEIList.size(), mEIModel);
                    // Example: five rows, index 1 becomes "Решен": after remove and append it sits
                    // at index 4, reported as a move from 1 to 4.
                    mEIRecyclerAdapter.notifyItemMoved(i, mEIList.size() - 1);
                } else {
                    mEIList.remove(i);
                    mEIList.add(0, mEIModel);
                    mEIRecyclerAdapter.notifyItemMoved(i, 0);
                }
                // Scrolls to the top even when the record was moved to the end.
                ScrollTop();
                break;
            }
        }
    }

    /**
     * Добавляем внесённый ЕИ в базу данных
     *
     * @param mEIModel Модель ЕИ
     * @param context  Контекст приложения
     * @param update   Флаг обновления
     */
    public void saveNewEI(EIModel mEIModel, Context context, boolean update) {
        // Registering this fragment as listener is what lets the helper report the saved record
        // back to the callbacks above; update is passed straight through.
        DataBaseHelper mDataBase = new DataBaseHelper(context);
        mDataBase.registerEIListeners(this);
        mDataBase.saveNewEI(mEIModel, update);
        mDataBase.close();
    }

    /**
     * Обновляем состояние ЕИ
     *
     * @param mEIModel Модель ЕИ с обновлёнными данными
     * @param context  Контекст приложения
     */
    public void updateStatusEI(EIModel mEIModel, Context context) {
        DataBaseHelper mDataBase = new DataBaseHelper(context);
        mDataBase.registerEIListeners(this);
        mDataBase.updateStatusEI(mEIModel);
        mDataBase.close();
    }

    private void readDataBase() {

        // Kept in a field because the scroll listener asks it for the last fully visible row.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Скрываем или отображаем FAB кнопку в зависимости от позиции скрола

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

                // Hides the FAB only while scrolling down (dy > 0) with the last row fully
                // visible; any other scroll shows it again if hidden. The showFab flag prevents
                // repeated hide or show calls.
                if (lastVisibleItem == (mEIList.size() - 1) && dy > 0) {
                    if (MainActivity.showFab) {
                        MainActivity.hideFab();
                        Log.i("Scroll", "DOWN");
                    }
                } else if (!MainActivity.showFab) {
                    MainActivity.showFab();
                    Log.i("Scroll", "UP");
                }
            }

        });

        // The adapter must exist before getAllEI runs, since onLoadEI calls notifyDataSetChanged
        // on it without a null check.
        mEIRecyclerAdapter = new EIRecyclerAdapter(getActivity(), mEIList, getActivity());
        mRecyclerView.setAdapter(mEIRecyclerAdapter);
        DataBaseHelper mDataBase = new DataBaseHelper(getActivity());
        mDataBase.registerEIListeners(this);
        mDataBase.getAllEI();
        mDataBase.close();
    }

    /**
     * Добавляем новый комментарий к Единичному Инциденту
     *
     * @param num_msk Номер MSK инцидента
     * @param comment Текст добавленного комментария
     * @param context Контекст приложения
     */
    public void updateCommentEi(int num_msk, String comment, Context context) {
        // No listener is registered here, so this path has no callback into the list.
        DataBaseHelper mDataBase = new DataBaseHelper(context);
        mDataBase.updateCommentEI(num_msk, comment);
        mDataBase.close();
    }

    /**
     * One pass builds the display order: "Решен" records are appended, all others inserted at
     * index 0. Example: [A open, B Решен, C open] gives [C, A, B], so unresolved records come out
     * in reverse input order.
     */
    private ArrayList<EIModel> sortList(ArrayList<EIModel> inList) {
        ArrayList<EIModel> mEIModels = new ArrayList<>();
        for (EIModel mEIModel : inList) {
            if (mEIModel.getStatus().equals("Решен")) {
                mEIModels.add(mEIModel);
            } else {
                mEIModels.add(0, mEIModel);
            }
        }
        return mEIModels;
    }

    /**
     * Does nothing before onCreateView has set mRecyclerView; offset 0 puts the first row flush
     * with the top.
     */
    private void ScrollTop() {
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }
}

/*
 * Binds a list of MIModel records into card views. Each card shows the record's number, status,
 * date, address, remaining SLA time, colour and priority icon, plus a strip of alarm icons read
 * from DataBaseHelper for the record's getNumBTS value. ViewHolder attaches its click listeners
 * once, when the holder is created. Each listener looks up its row through getAdapterPosition at
 * click time, so a recycled holder always acts on the row it currently shows. The menu button
 * checks two permissions before opening a popup menu. From that menu the user can send SendingSms
 * commands, open CloseActivity, delete a record from the database and from the shared list, or
 * save a local note. Each of these changes is followed by notifyItemRemoved or notifyItemChanged
 * so the list redraws.
 */
package com.bridelio.avr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The constructor stores the caller's ArrayList reference itself, not a copy, so removing a record
 * here also changes the list the caller holds, and getItemCount follows it.
 */
class MIRecyclerAdapter extends RecyclerView.Adapter<MIRecyclerAdapter.ViewHolder> {

    /**
     * Index i of this list is adapter position i. The delete action removes from it, and the note
     * actions edit its elements in place before asking for a rebind.
     */
    private ArrayList<MIModel> mDataset;
    private Context mContext;
    /**
     * Overwritten on every bind by setVisibleAlarms, so it only ever holds the alarms of the last
     * row bound. The popup menu handler declares a local variable with the same name, which hides
     * this field inside that handler.
     */
    private BtsAlarms mBtsAlarm;
    /**
     * Used only when the menu button's permission check fails, as the activity passed to
     * requestPermissionsSms.
     */
    private Activity mActivity;
    /**
     * Selector values for createTextView: TV_TITLE gives a bold, centred dialog heading and
     * TV_BODY gives padded, selectable body text.
     */
    private final int TV_TITLE = 1;
    private final int TV_BODY = 2;

    MIRecyclerAdapter(Context context, ArrayList<MIModel> dataset, Activity activity){

        mDataset = dataset;
        mContext = context;
        mActivity = activity;

    }

    /**
     * Builds a new styled TextView for the custom title and body of the alert dialogs opened from
     * the cards. A type other than TV_TITLE or TV_BODY matches no case and returns an unstyled
     * TextView. setPadding takes pixel values, while setTextSize(float) is in scaled pixels.
     */
    private TextView createTextView(int type, Context context){

        TextView mTextView = new TextView(context);

        switch (type){
            case TV_TITLE:
                mTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
                mTextView.setPadding(0,15,0,0);
                mTextView.setTextSize(20f);
                mTextView.setTextColor(Color.BLACK);
                mTextView.setGravity(Gravity.CENTER);
                break;
            case TV_BODY:
                mTextView.setPadding(25, 50, 25, 25);
                mTextView.setTextSize(17);
                mTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                mTextView.setTextColor(Color.BLACK);
                // Body text is selectable so the user can copy note, comment, error or alarm text
                // out of the dialog.
                mTextView.setTextIsSelectable(true);
                break;
        }

        return mTextView;

    }

    /**
     * viewType is ignored: every row inflates mi_card. attachToRoot is false because RecyclerView
     * adds the returned view to the parent itself.
     */
    @Override
    public MIRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // Inflate the card layout and return a View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mi_card, parent, false);

        return new MIRecyclerAdapter.ViewHolder(v);
    }

    // Replace contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MIRecyclerAdapter.ViewHolder holder, int position) {

        // The alarm strip is reset and rebuilt first. setVisibleAlarms looks the record up through
        // holder.getLayoutPosition() rather than the position argument used by the rest of this
        // method.
        setVisibleAlarms(holder);

        // Get element from your dataset at this position and replace the content of the view
        String titleApp = "MSK00000";
        // The literal prefix is prepended to the number with no padding logic. For example,
        // getNumMSK() of 1234 is displayed as "MSK000001234", whatever the number of digits.
        holder.tv_Num_Ei.setText(titleApp + String.valueOf(mDataset.get(position).getNumMSK()));

        holder.tv_Status_Ei.setText(mDataset.get(position).getStatus());
        holder.tv_Date.setText(getDate(mDataset.get(position).getDate()));
        holder.tv_Address.setText(mDataset.get(position).getAddress());
          // getSla returns "h:mm", "-h:mm" or "--:--". The result is framed with one space on each
          // side inside the label text.
          holder.tv_Sla.setText(" Остаток SLA " + getSla(mDataset.get(position).getSla(), position) + " ");

        // set color
        int color = mDataset.get(position).getColor();

        // The model's colour is passed straight through as a packed ARGB int.
        holder.cv_BackGround.setCardBackgroundColor(color);


        // set commnet
        if(mDataset.get(position).getCommnet().equals("null")){

            holder.commnetButton.setVisibility(View.INVISIBLE);

        } else {

            holder.commnetButton.setVisibility(View.VISIBLE);

        }

        // The error icon, whose click shows getErrorMsg, appears only when the status text is
        // exactly "Ошибка".
        if(mDataset.get(position).getStatus().equals("Ошибка")){

            holder.imgErrorMsg.setVisibility(View.VISIBLE);


        } else {

            holder.imgErrorMsg.setVisibility(View.GONE);

        }

        // Priority is applied on every bind so a recycled holder drops the icon of the row it
        // showed before, for the values setPriority handles.
        setPriority(holder, mDataset.get(position).getPriority());

        // An empty note hides the note icon entirely. Any other text, including whitespace, shows
        // it, and tapping it opens the note dialog built in ViewHolder.
        if (mDataset.get(position).getNote().equals("")){

            holder.img_note.setVisibility(View.GONE);

        } else {


            holder.img_note.setVisibility(View.VISIBLE);


        }

    } // end onBindView

    /**
     * Priority 0 hides the marker and values 1 to 5 show the matching ic_priority drawable. Any
     * other value matches no case, so the icon keeps whatever visibility and image this holder had
     * from its previous bind.
     */
    private void setPriority(MIRecyclerAdapter.ViewHolder holder, int priority){

        switch (priority){

            case 0:
                holder.img_priority.setVisibility(View.GONE);
                break;
            case 1:
                holder.img_priority.setVisibility(View.VISIBLE);
                holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_1));
                break;
            case 2:
                holder.img_priority.setVisibility(View.VISIBLE);
                holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_2));
                break;
            case 3:
                holder.img_priority.setVisibility(View.VISIBLE);
                holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_3));
                break;
            case 4:
                holder.img_priority.setVisibility(View.VISIBLE);
                holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_4));
                break;
            case 5:
                holder.img_priority.setVisibility(View.VISIBLE);
                holder.img_priority.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_priority_5));
                break;

        }

    }

    /**
     * Rebuilds the alarm strip for one card from the database. The state is reset first (comment
     * text hidden, strip shown), then the BtsAlarms record for the row's getNumBTS value is
     * loaded. A null record or an empty getNumBts hides the strip. A getBtsOff value of 1 shows
     * only the comment in red. Otherwise each alarm code decides its own icon, and the comment
     * appears in white only when no icon was shown.
     */
    private void setVisibleAlarms(MIRecyclerAdapter.ViewHolder holder){

        // Set to true as soon as any single alarm icon becomes visible. While it stays false, the
        // comment text is shown in place of the icons at the end.
        Boolean hide_show = false;
        // hide comment
        holder.tv_Alarms.setVisibility(View.GONE);
        // show alarms title
        holder.relativeLayoutAlarm.setVisibility(View.VISIBLE);

        // A new helper is opened for every bind and closed right after the single read, so no
        // database handle outlives the bind.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);

        String numBts = mDataset.get(holder.getLayoutPosition()).getNumBTS();

        // get alarms

        mBtsAlarm = dataBaseHelper.getBtsAlarms(numBts);
        // Closing is safe for what follows because everything below reads the BtsAlarms object
        // already returned, not the database.
        dataBaseHelper.close();



        // With no stored record for this number, the whole alarm strip is hidden in the final else
        // branch.
        if(mBtsAlarm != null){

            // set visible button for alarms msg
            String mAlarmMsg = mBtsAlarm.getAlarmMsg();

            // The alarm-message icon appears only when the comment is not exactly "АВАРИИ
            // ОТСУТСТВУЮТ" and the message is not the literal text "null". It is set before the
            // getBtsOff branch, so it is decided even when the other icons are all hidden.
            if(!mBtsAlarm.getComment().equals("АВАРИИ ОТСУТСТВУЮТ") && !mAlarmMsg.equals("null")){

                holder.img_alm_msg.setVisibility(View.VISIBLE);

            } else {

                holder.img_alm_msg.setVisibility(View.GONE);

            }


                // A record whose getNumBts is empty hides the strip, the same as having no record
                // at all.
                if (!mBtsAlarm.getNumBts().equals("")) {

                    holder.relativeLayoutAlarm.setVisibility(View.VISIBLE);

                    // When getBtsOff is 1, the comment is shown in the toolbar_red colour and all
                    // twelve alarm icons are hidden, without looking at the individual alarm
                    // codes.
                    if (mBtsAlarm.getBtsOff() == 1) {

                        holder.tv_Alarms.setVisibility(View.VISIBLE);

                        holder.tv_Alarms.setText(mBtsAlarm.getComment());

                        holder.tv_Alarms.setTextColor(mContext.getResources().getColor(R.color.toolbar_red));

                        // hide all alarms
                        holder.img_alm_mains.setVisibility(View.GONE);
                        holder.img_alb_bat_fuse.setVisibility(View.GONE);
                        holder.img_alm_bat_discharge.setVisibility(View.GONE);
                        holder.img_alm_bat_temp.setVisibility(View.GONE);
                        holder.img_alm_open_door.setVisibility(View.GONE);
                        holder.img_alm_cond1.setVisibility(View.GONE);
                        holder.img_alm_cond2.setVisibility(View.GONE);
                        holder.img_alm_rectifier.setVisibility(View.GONE);
                        holder.img_alm_smoke_fire.setVisibility(View.GONE);
                        holder.img_alm_bat_voltage.setVisibility(View.GONE);
                        holder.img_alm_water.setVisibility(View.GONE);
                        holder.img_alm_vswr.setVisibility(View.GONE);

                    } else {

                        // mains
                        if (mBtsAlarm.getMains() == 2 || mBtsAlarm.getMains() == 0) {

                            holder.img_alm_mains.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_mains.setVisibility(View.VISIBLE);

                            hide_show = true;
                        }
                        // bat_fuse
                        if (mBtsAlarm.getBatFuse() == 2 || mBtsAlarm.getBatFuse() == 0) {

                            holder.img_alb_bat_fuse.setVisibility(View.GONE);

                        } else {

                            holder.img_alb_bat_fuse.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }

                        // discharge
                        if (mBtsAlarm.getBatDischarge() == 2 || mBtsAlarm.getBatDischarge() == 0) {

                            holder.img_alm_bat_discharge.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_bat_discharge.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }

                        // bat_temp
                        if (mBtsAlarm.getBatTemp() == 2 || mBtsAlarm.getBatTemp() == 0) {

                            holder.img_alm_bat_temp.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_bat_temp.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }

                        // open_door
                        if (mBtsAlarm.getOpenDoor() == 2 || mBtsAlarm.getOpenDoor() == 0) {

                            holder.img_alm_open_door.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_open_door.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }
                        // cond1
                        if (mBtsAlarm.getCond1() == 2 || mBtsAlarm.getCond1() == 0) {

                            holder.img_alm_cond1.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_cond1.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }
                        // cond2
                        if (mBtsAlarm.getCond2() == 2 || mBtsAlarm.getCond2() == 0) {

                            holder.img_alm_cond2.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_cond2.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }
                        // rectifier
                        if (mBtsAlarm.getRectifier() == 2 || mBtsAlarm.getRectifier() == 0) {

                            holder.img_alm_rectifier.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_rectifier.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }
                        // smoke fire
                        if (mBtsAlarm.getSmokeFire() == 2 || mBtsAlarm.getSmokeFire() == 0) {

                            holder.img_alm_smoke_fire.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_smoke_fire.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }
                        // bat voltage
                        if (mBtsAlarm.getBatVoltage() == 2 || mBtsAlarm.getBatVoltage() == 0) {

                            holder.img_alm_bat_voltage.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_bat_voltage.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }
                        // water
                        if (mBtsAlarm.getWater() == 2 || mBtsAlarm.getWater() == 0) {

                            holder.img_alm_water.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_water.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }
                        // vswr
                        if (mBtsAlarm.getVswr() == 2 || mBtsAlarm.getVswr() == 0) {

                            holder.img_alm_vswr.setVisibility(View.GONE);

                        } else {

                            holder.img_alm_vswr.setVisibility(View.VISIBLE);

                            hide_show = true;

                        }

                        // Reached only when none of the twelve codes showed an icon. tv_Alarms was
                        // made GONE in the reset at the top, so when any icon is visible the
                        // comment stays hidden.
                        if (!hide_show) {

                            // set comment
                            holder.tv_Alarms.setVisibility(View.VISIBLE);

                            holder.tv_Alarms.setText(mBtsAlarm.getComment());

                            // The no-alarm comment uses the toolbar_white colour, while the
                            // getBtsOff case above uses toolbar_red.
                            holder.tv_Alarms.setTextColor(mContext.getResources().getColor(R.color.toolbar_white));

                        } // if (!hide_show)

                    } // set alarms

                } else { // (!mBtsAlarm.getNumBts().equals(""))

                    holder.relativeLayoutAlarm.setVisibility(View.GONE);

                } // (!mBtsAlarm.getNumBts().equals(""))

            } else { // if(mBtsAlarm != null)

                holder.relativeLayoutAlarm.setVisibility(View.GONE);

            }

    } // end setVisibleAlarms

    /**
     * Opens the action menu for one record. pos is the adapter position read when the menu button
     * was tapped. The delete and note callbacks use this stored value for notifyItemRemoved and
     * notifyItemChanged, even if the dialog is confirmed later.
     */
    private void showPopupMenu(View v, final MIModel mMIModel, final int pos){

        // inflater
        PopupMenu popupMenu = new PopupMenu(mContext, v);

        popupMenu.inflate(R.menu.popupmenumy);

        // hide extra menu
        popupMenu.getMenu().setGroupVisible(R.id.group_ei, false);
        popupMenu.getMenu().setGroupVisible(R.id.group_work, false);
        popupMenu.getMenu().setGroupVisible(R.id.group_incident, true);

        // hide alarms request when there is no BTS number
        if(mMIModel.getNumBTS().equals("")){

            MenuItem mi = popupMenu.getMenu().findItem(R.id.menu_get_alarms);
            mi.setVisible(false);

        }


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Runs before the switch, so any menu choice (even opening a dialog that is then
                // cancelled) stamps the in-memory model's date with the current time. That date is
                // what getDate shows, and getSla uses it as the reference time for records with
                // status "Решен".
                mMIModel.setDate(System.currentTimeMillis());

                switch (item.getItemId()) {

                    case R.id.menu_close_i:

                        // CloseActivity receives the record's number and app type as the extras
                        // "num_msk" and "app_type".
                        Intent intent = new Intent(mContext, CloseActivity.class);

                        intent.putExtra("num_msk", mMIModel.getNumMSK());
                        intent.putExtra("app_type", mMIModel.getAppType());

                        mContext.startActivity(intent);

                        break;

                    // Deletion asks for confirmation first. "Да" removes the record from the
                    // database, then from the list, then notifies the adapter. "Отмена" has a null
                    // listener and only closes the dialog.
                    case R.id.menu_del_i: // удалить заявку

                        // Диалог удаления МИ
                        AlertDialog.Builder del_work = new AlertDialog.Builder(mContext);
                        del_work.setTitle("Внимание!");
                        del_work.setMessage("Удалить заявку?");
                        del_work.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                DataBaseHelper mDataBase = new DataBaseHelper(mContext);

                                mDataBase.delMI(mMIModel.getNumMSK());

                                // update list
                                mDataset.remove(mMIModel);

                                // Uses pos captured at menu time. The list removal above must come
                                // first so that getItemCount already reflects the smaller size
                                // when the animation runs.
                                notifyItemRemoved(pos);

                                // When the last record is deleted, the fragment is removed from
                                // MainActivity.adapter, passing the tab title "МАССОВЫЕ
                                // ИНЦИДЕНТЫ".
                                if(mDataset.size() == 0){

                                    MainActivity.adapter.removeFragment(MainActivity.mMIFragment, "МАССОВЫЕ ИНЦИДЕНТЫ");

                                }

                            }
                        });
                        del_work.setNegativeButton("Отмена", null);
                        del_work.show();

                        break;

                    // Sends the alarm request through SendingSms.getAlms to the number in the
                    // num_sms_2868 string resource. It then builds a new BtsAlarms for the same
                    // number, calls ClearAlarms, sets the comment "ЗАПРОС ВНЕШНИХ АВАРИЙ" and
                    // hands it to the fragment's updateMIAlarm.
                    case R.id.menu_get_alarms :

                        String numBts = mMIModel.getNumBTS();

                        SendingSms mSendingSms = new SendingSms();

                        mSendingSms.getAlms(mContext.getString(R.string.num_sms_2868), numBts);

                        BtsAlarms mBtsAlarm = new BtsAlarms(numBts);

                        mBtsAlarm.ClearAlarms();

                        mBtsAlarm.setComment("ЗАПРОС ВНЕШНИХ АВАРИЙ");

                        MainActivity.mMIFragment.updateMIAlarm(mBtsAlarm, mContext);

                        break;


                    case R.id.menu_open_i: // выезд

                        // The SMS body is the record number followed directly by the command_i_s
                        // resource text, with no separator added here.
                        String smsMsg = String.valueOf(mMIModel.getNumMSK()) + mContext.getString(R.string.command_i_s);

                        SendingSms mSendingSms5 = new SendingSms(mContext,
                                mContext.getResources().getString(R.string.num_sms_2868),
                                smsMsg);
                        // Passes true as the first SendSms argument, as do the other status
                        // commands and both return dialogs. Only the comment dialog passes false.
                        mSendingSms5.SendSms(true, mMIModel.getAppType(), mMIModel);

                        break;

                    case R.id.menu_start_i: //  работы начаты

                        // Same layout as the previous command, using the command_i_r_s resource
                        // text.
                        String smsMsg2 = String.valueOf(mMIModel.getNumMSK()) + mContext.getString(R.string.command_i_r_s);

                        SendingSms mSendingSms2 = new SendingSms(mContext,
                                mContext.getResources().getString(R.string.num_sms_2868),
                                smsMsg2);

                        mSendingSms2.SendSms(true, mMIModel.getAppType(), mMIModel);

                        break;

                    // The comment dialog sends its text by SMS rather than storing it. The text is
                    // number plus command_i_t plus the cleaned comment.
                    case R.id.menu_send_comment_i: // комментарий

                        // Диалог коммент>
                        final EditText etComment = new EditText(mContext);
                        AlertDialog.Builder dlgCommentMi = new AlertDialog.Builder(mContext);
                        dlgCommentMi.setView(etComment);
                        dlgCommentMi.setTitle("Отправить комментарий");
                        dlgCommentMi.setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String comment = etComment.getText().toString();
                                // replace ' string
                                comment = comment.replace("'", "");

                                // delete first Space
                                comment = new TextWorker().delFirst(comment);

                                // Text that is empty after cleanup is rejected with a toast, and
                                // nothing is sent.
                                if (!comment.equals("")) {

                                    String smsMsg3 = String.valueOf(mMIModel.getNumMSK()) + mContext.getString(R.string.command_i_t);

                                    smsMsg3 = smsMsg3 + comment;
                                    SendingSms mSendingSms3 = new SendingSms(mContext,
                                            mContext.getResources().getString(R.string.num_sms_2868),
                                            smsMsg3);
                                    mSendingSms3.SendSms(false, mMIModel.getAppType(), mMIModel);

                                    Toast toast = Toast.makeText(mContext, "...отправка сообщения...", Toast.LENGTH_LONG);
                                    toast.show();


                                } else {

                                    Toast toast = Toast.makeText(mContext, "Неверный формат сообщения...", Toast.LENGTH_LONG);
                                    toast.show();

                                }
                            }
                        });

                        dlgCommentMi.setNegativeButton("Отмена", null);
                        dlgCommentMi.show();

                        break;

                     // Saves a private note locally; no SMS is sent. It goes through the same
                     // apostrophe and delFirst cleanup and rejects empty text.
                     case R.id.menu_send_comment_i_self:

                         // Диалог комментария
                         final EditText et_SelfComment = new EditText(mContext);
                         AlertDialog.Builder dlgCommentMiSelf = new AlertDialog.Builder(mContext);
                         dlgCommentMiSelf.setView(et_SelfComment);
                         dlgCommentMiSelf.setTitle("Заметка: ");
                         dlgCommentMiSelf.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {

                                 String newComment = et_SelfComment.getText().toString();
                                 // replace ' string
                                 newComment = newComment.replace("'", "");
                                 // delete first Space
                                 newComment = new TextWorker().delFirst(newComment);


                                 if(!newComment.equals("")){

                                     // add to database
                                     DataBaseHelper mDataBase = new DataBaseHelper(mContext);

                                     // The database is written first, then the model, then the row
                                     // is rebound, so the note icon appears at once without
                                     // reloading the list.
                                     mDataBase.updateNoteMI(mMIModel.getNumMSK(), newComment);

                                     // New notes are placed before older ones with a newline
                                     // between them. For example, an existing note "a" plus a new
                                     // note "b" gives "b\na".
                                     mMIModel.setNote(newComment + "\n" + mMIModel.getNote());

                                     // update adapter
                                     notifyItemChanged(pos);

                                     Toast toast = Toast.makeText(mContext,
                                             "Заметка добавлена.",
                                             Toast.LENGTH_LONG);
                                     toast.show();

                                 } else {

                                     Toast toast = Toast.makeText(mContext, "Неверный формат сообщения...", Toast.LENGTH_LONG);
                                     toast.show();

                                 }

                             }
                         });

                         dlgCommentMiSelf.setNegativeButton("Закрыть", null);
                         dlgCommentMiSelf.show();

                        break;

                    // Asks for a reason, cleans it like the comment, and sends number plus
                    // command_i_v plus reason. An empty reason only shows an error toast.
                    case R.id.return_i_v: // вернуть с выезда

                        // диалог причины возврата
                        final EditText etCommentEi_v = new EditText(mContext);

                        AlertDialog.Builder comment_ei_v = new AlertDialog.Builder(mContext);
                        comment_ei_v.setView(etCommentEi_v);
                        comment_ei_v.setTitle("Причина возврата:");
                        comment_ei_v.setPositiveButton("Вернуть", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String comment = etCommentEi_v.getText().toString();
                                // replace ' string
                                comment = comment.replace("'", "");

                                // delete first Space
                                comment = new TextWorker().delFirst(comment);

                                if (!comment.equals("")) {

                                    // The int number is joined to the String resource by +
                                    // concatenation, which yields the same text as String.valueOf.
                                    String smsMsg6 = mMIModel.getNumMSK() + mContext.getString(R.string.command_i_v);
                                    smsMsg6 = smsMsg6 + comment;
                                    SendingSms mSendingSms6 = new SendingSms(mContext,
                                            mContext.getResources().getString(R.string.num_sms_2868),
                                            smsMsg6);
                                    mSendingSms6.SendSms(true, mMIModel.getAppType(), mMIModel);

                                } else {

                                    Toast toast = Toast.makeText(mContext,
                                            "Неверный формат сообщения...",
                                            Toast.LENGTH_LONG);
                                    toast.show();

                                }
                            }
                        });
                        comment_ei_v.setNegativeButton("Отмена", null);
                        comment_ei_v.show();

                        break;

                    // Identical to the previous return dialog except that it uses the command_i_vk
                    // resource text.
                    case R.id.return_i_vk: // вернуть с компании

                        // диалог причины возврата
                        final EditText etCommentMiVk = new EditText(mContext);

                        AlertDialog.Builder dlgReturnVk = new AlertDialog.Builder(mContext);
                        dlgReturnVk.setView(etCommentMiVk);
                        dlgReturnVk.setTitle("Причина возврата:");
                        dlgReturnVk.setPositiveButton("Вернуть", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String comment = etCommentMiVk.getText().toString();
                                // replace ' string
                                comment = comment.replace("'", "");

                                // delete first Space
                                comment = new TextWorker().delFirst(comment);


                                if (!comment.equals("")) {

                                    String smsMsg6 = mMIModel.getNumMSK() + mContext.getString(R.string.command_i_vk);
                                    smsMsg6 = smsMsg6 + comment;
                                    SendingSms mSendingSms6 = new SendingSms(mContext,
                                            mContext.getResources().getString(R.string.num_sms_2868),
                                            smsMsg6);
                                    mSendingSms6.SendSms(true, mMIModel.getAppType(), mMIModel);

                                } else {

                                    Toast toast = Toast.makeText(mContext,
                                            "Неверный формат сообщения...",
                                            Toast.LENGTH_LONG);
                                    toast.show();

                                }
                            }
                        });

                        dlgReturnVk.setNegativeButton("Отмена", null);
                        dlgReturnVk.show();

                        break;

                }

                // Returns true for every item, including ids no case handles, so the menu always
                // treats the click as consumed.
                return true;

            }
        });

        // The dismiss listener does nothing. Closing the menu leaves the adapter state untouched,
        // apart from the date already stamped when an item was clicked.
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });

        popupMenu.show();

    }

    /**
     * Formats epoch milliseconds as day.month hours:minutes in the device's default time zone,
     * with no year. For example, 0 ms in a UTC zone gives "01.01 00:00". A new formatter is built
     * on each call.
     */
    private String getDate(long date){

        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
        String dateString = formatter.format(new Date(date));

        return dateString;
    }

    /**
     * Returns the time left until inSla, an epoch-millisecond deadline. Records with status
     * "Решен" are measured from their own stored date, so their value stops changing; all other
     * records are measured from the current clock. An inSla of 0 means no deadline and gives
     * "--:--", even though corrSla is computed first.
     */
    private String getSla(long inSla, int pos){

        long corrSla;

        long referenceTime;

        Date date = new Date();


        if(mDataset.get(pos).getStatus().equals("Решен")){

            referenceTime = mDataset.get(pos).getDate();

        } else {

            referenceTime = date.getTime();

        }

        corrSla = inSla - referenceTime;

        String sla_string;

        if(inSla != 0){

            if(corrSla >= 0) {

                // Hours are not wrapped at 24. For example, 9,000,000 ms gives "2:30", 3,900,000
                // ms gives "1:05", and 90,000,000 ms gives "25:00".
                String hours =  String.valueOf((corrSla / 1000 / 60 / 60));
                String minute = String.valueOf((corrSla / 1000 / 60) % 60);

                // check if minutes less then 10
                if(Integer.valueOf(minute) < 10){

                    minute = "0" + String.valueOf((corrSla / 1000 / 60) % 60);

                }


                sla_string = hours + ":" + minute;

            } else {  // sla < 0

                // Java's integer division truncates toward zero and % keeps the sign of the
                // dividend, so both parts come out zero or negative and are flipped to positive.
                // For example, -3,900,000 ms gives h = -1 and m = -5, which prints "-1:05".
                long h = corrSla / 1000 / 60 / 60;
                long hours =  h * (-1);

                long m = (corrSla / 1000 / 60) % 60;
                long minute = m * (-1);

                if(minute < 10){

                    // The minus sign is written explicitly because the hours can be 0. For
                    // example, 30 minutes overdue (-1,800,000 ms) prints "-0:30".
                    sla_string = "-" + hours + ":0" + minute;

                } else {

                    sla_string = "-" + hours + ":" + minute;

                }


            } // end sla < 0

        } else {


            sla_string = "--:--";


        }


        return sla_string;

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // The row count always follows the shared list, which the delete action shrinks in place.
        return mDataset.size();

    }

    // Provide a reference to the views for each data item
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Opens the action menu through MenuButtonListener, after the permission check.
         */
        private ImageView menuButton;
        /**
         * Opens the read-only dialog for getCommnet. onBindViewHolder makes it invisible when that
         * text is "null".
         */
        private ImageView commnetButton;
        private ImageView img_note;
        private ImageView imgErrorMsg;

        private TextView tv_Num_Ei;
        private TextView tv_Sla;
        private TextView tv_Status_Ei;
        private TextView tv_Date;
        private TextView tv_Address;

        private CardView cv_BackGround;

        /**
         * The listeners are created once per holder and kept in fields. They read the row at click
         * time, so rebinding never needs to replace them.
         */
        private MenuButtonListener menuButtonListener;
        private CommentButtonListener commentButtonListener;
        private GetErrorMsg getErrorMsg;

        // show alarms
        private RelativeLayout relativeLayoutAlarm;

        private ImageView img_alm_mains;
        private ImageView img_alb_bat_fuse;
        private ImageView img_alm_bat_discharge;
        private ImageView img_alm_bat_temp;
        private ImageView img_alm_open_door;
        private ImageView img_alm_cond1;
        private ImageView img_alm_cond2;
        private ImageView img_alm_rectifier;
        private ImageView img_alm_smoke_fire;
        private ImageView img_alm_bat_voltage;
        private ImageView img_alm_water;
        /**
         * Shows the BtsAlarms comment, either in red when getBtsOff is 1 or in white when no alarm
         * icon is visible. Otherwise it stays GONE.
         */
        private TextView tv_Alarms;
        private ImageView img_alm_vswr;
        /**
         * Opens a dialog with the stored alarm message. setVisibleAlarms controls whether it is
         * visible.
         */
        private ImageView img_alm_msg;

        // priority marker



        private ImageView img_priority;

        /**
         * Looks up every card view once and attaches every click listener here. onBindViewHolder
         * then only sets text, colours and visibility.
         */
        ViewHolder(View v) {
            super(v);

            // get view
            menuButton = v.findViewById(R.id.imageMenu);
            menuButtonListener = new MenuButtonListener();
            menuButton.setOnClickListener(menuButtonListener);

            commnetButton = v.findViewById(R.id.imageComment);
            commentButtonListener = new CommentButtonListener();
            commnetButton.setOnClickListener(commentButtonListener);
            tv_Num_Ei = v.findViewById(R.id.cv_lbl_num_ei);
            tv_Sla = v.findViewById(R.id.tv_sla);
            // The fade-in runs once, when the holder is created, not on each rebind. A recycled
            // card therefore does not fade its SLA label again.
            tv_Sla.startAnimation(AnimationUtils.loadAnimation(mContext,android.R.anim.fade_in));

            tv_Status_Ei = v.findViewById(R.id.cv_status_ei);
            tv_Date = v.findViewById(R.id.cv_date);
            tv_Address = v.findViewById(R.id.cv_address_ei);
            cv_BackGround = v.findViewById(R.id.mi_card_view);

            imgErrorMsg = v.findViewById(R.id.imgErrorMsg);
            getErrorMsg = new GetErrorMsg();
            imgErrorMsg.setOnClickListener(getErrorMsg);

            img_note = v.findViewById(R.id.img_note);

            // Shows the full note text in a dialog. "Закрыть" only closes it. "Удалить" clears the
            // note in the model, deletes it from the database with the "mi" type, and rebinds the
            // row so the note icon disappears.
            img_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // get data
                    String note = mDataset.get(getAdapterPosition()).getNote();

                    // set title
                    TextView titleText = createTextView(TV_TITLE, mContext);
                    titleText.setText("ЗАМЕТКИ");

                    // set body
                    TextView bodyText = createTextView(TV_BODY, mContext);
                    bodyText.setText(note);

                    // create dialog
                    AlertDialog.Builder noteDialog = new AlertDialog.Builder(mContext);
                    noteDialog.setView(bodyText)
                            .setCustomTitle(titleText)
                            .setCancelable(true)
                            .setPositiveButton("Закрыть", null)
                            .setNegativeButton("Удалить", new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    
                                    // The number is read before the note is cleared. The position
                                    // is looked up again when the dialog button is pressed, rather
                                    // than when the dialog opened.
                                    int numMsk = mDataset.get(getAdapterPosition()).getNumMSK();

                                    mDataset.get(getAdapterPosition()).setNote("");

                                    // delete data in sqLite database
                                    new DataBaseHelper(mContext).deleteNote(numMsk, "mi");

                                    // update adapter
                                    notifyItemChanged(getAdapterPosition());

                                }
                            }).show();


                }
            });

            // alarms
            relativeLayoutAlarm =  v.findViewById(R.id.relative_alarm);
            img_alm_mains =  v.findViewById(R.id.img_alarm_mains);
            img_alb_bat_fuse =  v.findViewById(R.id.img_alarm_fuse);
            img_alm_bat_discharge =  v.findViewById(R.id.img_alarm_discharge);
            img_alm_bat_temp =  v.findViewById(R.id.img_alarm_temp);
            img_alm_open_door =  v.findViewById(R.id.img_alarm_open_door);
            img_alm_cond1 =  v.findViewById(R.id.img_alarm_cond1);
            img_alm_cond2 =  v.findViewById(R.id.img_alarm_cond2);
            img_alm_rectifier =  v.findViewById(R.id.img_alarm_rectifier);
            img_alm_smoke_fire =  v.findViewById(R.id.img_alm_smoke);
            img_alm_bat_voltage =  v.findViewById(R.id.img_alm_voltage);
            img_alm_water =  v.findViewById(R.id.img_alm_water);
            tv_Alarms =  v.findViewById(R.id.textViewAlarm);
            img_alm_vswr =  v.findViewById(R.id.img_alm_vswr);
            img_alm_msg =  v.findViewById(R.id.img_alm_msg);

            // Reads the alarms again from the database at click time instead of using the
            // adapter's mBtsAlarm field. That field holds only the last row bound, which may
            // belong to another card.
            img_alm_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                   // get data

                    String numBts = mDataset.get(getAdapterPosition()).getNumBTS();
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);

                    BtsAlarms mBtsAlarms = dataBaseHelper.getBtsAlarms(numBts);

                    // set title
                    TextView titleText = createTextView(TV_TITLE, mContext);
                    titleText.setText("Результат запроса аварий");

                    // set body
                    TextView bodyText = createTextView(TV_BODY, mContext);
                    bodyText.setText(mBtsAlarms.getAlarmMsg());

                    // create dialog
                    AlertDialog.Builder comment = new AlertDialog.Builder(mContext);

                    comment.setView(bodyText)
                            .setCustomTitle(titleText)
                            .setCancelable(true)
                            .setPositiveButton("Закрыть", null)
                            .show();

                }
            });

            // priority img
            img_priority = v.findViewById(R.id.img_priority);

            // Shows a short toast with the priority resource text, a space and the numeric
            // priority, for example the resource text followed by " 3".
            img_priority.setOnClickListener(
                    new View.OnClickListener(){

                        @Override
                        public void onClick(View view) {

                            String msg = mContext.getString(R.string.priority);
                            msg = msg + " " + mDataset.get(getAdapterPosition()).getPriority();

                            Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                            toast.show();

                        }
                    }
            );

        }

        /**
         * Checks chekPermission with codes 1 and 2. The menu opens only when both return true.
         * Otherwise requestPermissionsSms is called with the stored activity and no menu is shown
         * on that tap.
         */
        private class MenuButtonListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {

                MainActivity mMain = new MainActivity();

                boolean permSms = mMain.chekPermission(1, mContext);
                boolean permRfs = mMain.chekPermission(2, mContext);

                if(permSms && permRfs){

                    // The position is read at tap time and passed on, so the menu's later
                    // callbacks all refer to this row.
                    int pos = getAdapterPosition();

                    showPopupMenu(v, mDataset.get(pos), pos);

                } else {

                    mMain.requestPermissionsSms(mContext, mActivity);

                }

            }
        }

        /**
         * Shows the record's getCommnet text in a read-only dialog with a custom title and a
         * single close button.
         */
        private class CommentButtonListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {

                // title
                TextView titleText = createTextView(TV_TITLE, mContext);
                titleText.setText("Дополнительная информация");
                titleText.setGravity(Gravity.CENTER);

                // body
                TextView bodyText = createTextView(TV_BODY, mContext);
                bodyText.setText(mDataset.get(getAdapterPosition()).getCommnet());

                // диалог - create,
                AlertDialog.Builder comment = new AlertDialog.Builder(mContext);

                comment.setView(bodyText)
                        .setCustomTitle(titleText)
                        .setCancelable(true)
                        .setPositiveButton("Закрыть", null)
                        .show();

            }

        }

        /**
         *
         * Класс необходим для вывода поясняющего сообщения,
         * если ошибка исполнения
         *
         */



        private class GetErrorMsg implements View.OnClickListener{

            @Override
            public void onClick(View v) {

                // Read at click time from the record this holder currently shows. The icon is only
                // visible when that record's status is "Ошибка".
                String errorMsg = mDataset.get(getAdapterPosition()).getErrorMsg();

                // set title
                TextView titleText = createTextView(TV_TITLE, mContext);
                titleText.setText("ОШИБКА");

                // set body
                TextView bodyText = createTextView(TV_BODY, mContext);
                bodyText.setText(errorMsg);

                // create dialog
                AlertDialog.Builder noteDialog = new AlertDialog.Builder(mContext);
                noteDialog.setCustomTitle(titleText)
                        .setView(bodyText)
                        .setCancelable(true)
                        .setPositiveButton("Закрыть", null).show();
            }
        }

    }

} // end RecyclerAdapter

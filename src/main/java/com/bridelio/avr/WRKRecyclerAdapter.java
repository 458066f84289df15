/*
 * Binds a list of work-request records (WRKModel) to card views in a RecyclerView. Each card shows
 * the record's number, status, address, formatted date and background colour, plus alarm icons for
 * its station, which are read from DataBaseHelper on every bind. Each ViewHolder attaches click
 * listeners that open dialogs for the comment, error message, alarm message and note, and a menu
 * button that checks permissions before showing a popup of actions. The popup actions send SMS
 * commands through SendingSms, delete the record, request alarms or save notes, and then change
 * the shared mWRKModels list and notify the adapter so affected cards rebind.
 */
package com.bridelio.avr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for the work list; every listener indexes mWRKModels by adapter position, so the list
 * and the adapter notifications must stay in step.
 */
class WRKRecyclerAdapter extends RecyclerView.Adapter<WRKRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: deleting a record or editing a note changes this list
     * directly, and the caller that passed it in sees the same changes.
     */
    private ArrayList<WRKModel> mWRKModels;
    /**
     * Used for database helpers, dialogs, the popup menu, toasts and string resources.
     */
    private Context mContext;
    /**
     * Only passed on to the permission request when the menu button finds a permission missing.
     */
    private Activity mActivity;
    /**
     * Selector values for createTextView; the title style is used for dialog headers.
     */
    private final int TV_TITLE = 1;
    /**
     * Selector for the dialog body style.
     */
    private final int TV_BODY = 2;
    /**
     * Overwritten on every bind by setVisibleAlarms, so it only reflects the row bound most
     * recently; click handlers re-read alarms from the database instead of using it.
     */
    private BtsAlarms mBtsAlarm;

    /**
     * Stores the three references as given; nothing is read from them until binding starts.
     */
    WRKRecyclerAdapter(Context context, ArrayList<WRKModel> wrkModels, Activity activity) {
        mWRKModels = wrkModels;
        mContext = context;
        mActivity = activity;
    }

    /**
     * Builds a styled TextView used as a custom dialog title or body; any type other than the two
     * constants returns an unstyled TextView. Example: TV_TITLE gives 20sp bold condensed black
     * text, centred, with 15px top padding.
     */
    private TextView createTextView(int type, Context context) {
        TextView mTextView = new TextView(context);
        switch (type) {
            case TV_TITLE:
                mTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
                mTextView.setPadding(0, 15, 0, 0);
                mTextView.setTextSize(20);
                mTextView.setTextColor(Color.BLACK);
                mTextView.setGravity(Gravity.CENTER);
                break;
            case TV_BODY:
                mTextView.setPadding(25, 50, 25, 25);
                mTextView.setTextSize(17);
                mTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                mTextView.setTextColor(Color.BLACK);
                // Body text is selectable so the user can copy a comment, note or error out of the
                // dialog.
                mTextView.setTextIsSelectable(true);
                break;
        }
        return mTextView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated card itself; attaching
        // here would add it to the parent twice.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wrk_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The record number is appended to this fixed prefix; for example a number of 123 is shown
        // as "MSK00000123".
        String title_app = "MSK00000";
        // Alarms are set first; setVisibleAlarms resets every alarm view it controls, so recycled
        // holders don't keep icons from their previous row.
        setVisibleAlarms(holder);
        holder.tv_NumMsk.setText(title_app + mWRKModels.get(position).getNumMSK());
        holder.tv_Status.setText(mWRKModels.get(position).getStatus());
        holder.tv_Address.setText(mWRKModels.get(position).getAddress());
        // The stored date is epoch milliseconds and is shown through GetDate as day, month and
        // time.
        holder.tv_Date.setText(GetDate(mWRKModels.get(position).getDate()));
        holder.cv_BackGround.setCardBackgroundColor(mWRKModels.get(position).getColor());

        // Compares against the literal text "null", not a null reference. INVISIBLE keeps the
        // button's space in the layout, unlike the GONE used for the other icons.
        if (mWRKModels.get(position).getComment().equals("null")) {
            holder.commnetButton.setVisibility(View.INVISIBLE);
        } else {
            holder.commnetButton.setVisibility(View.VISIBLE);
        }
        // The error icon appears only when the status equals this exact string; its click handler
        // shows getErrorMsg.
        if (mWRKModels.get(position).getStatus().equals("Ошибка")) {
            holder.imgErrorMsg.setVisibility(View.VISIBLE);
        } else {
            holder.imgErrorMsg.setVisibility(View.GONE);
        }

        // An empty note hides the note icon; deleting a note sets it back to "" so a rebind hides
        // it again.
        if (mWRKModels.get(position).getNote().equals("")) {
            holder.img_note.setVisibility(View.GONE);
        } else {
            holder.img_note.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides which alarm views a card shows. It looks up the station's alarm record, hides the
     * whole alarm area when there is no record or the station number is empty, and otherwise shows
     * either individual alarm icons or the comment text.
     */
    private void setVisibleAlarms(ViewHolder holder) {

        // Becomes true once any of the twelve alarm icons is shown; when it stays false, the
        // comment text is shown in black instead.
        Boolean hide_show = false;

        // Defaults for a recycled holder: text and message icon hidden, alarm area visible until
        // the lookup decides otherwise.
        holder.tv_Alarms.setVisibility(View.GONE);
        holder.img_alm_msg.setVisibility(View.GONE);
        holder.relativeLayoutAlarm.setVisibility(View.VISIBLE);

        // A fresh helper is opened for each bind and closed at the end of this method, after all
        // reads from it are done.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);
        // The row is looked up through the holder's layout position, which is the position just
        // passed to onBindViewHolder, so this must run while the holder is bound to that row.
        String numBts = mWRKModels.get(holder.getLayoutPosition()).getNumBTS();
        // Result is kept in the shared field as well as used here.
        mBtsAlarm = dataBaseHelper.getBtsAlarms(numBts);

        // No stored alarm record for this station hides the whole alarm area.
        if (mBtsAlarm != null) {

            String mAlarmMsg = mBtsAlarm.getAlarmMsg();

            // The message icon stays hidden when the comment equals that literal or when the alarm
            // message is the literal text "null"; otherwise tapping it opens the alarm message
            // dialog.
            if (mBtsAlarm.getComment().equals("АВАРИИ ОТСУТСТВУЮТ") || mAlarmMsg.equals("null")) {
                holder.img_alm_msg.setVisibility(View.GONE);
            } else {
                holder.img_alm_msg.setVisibility(View.VISIBLE);
            }

            // An alarm record with an empty station number is treated like no record and hides the
            // area.
            if (!mBtsAlarm.getNumBts().equals("")) {
                holder.relativeLayoutAlarm.setVisibility(View.VISIBLE);

                // When btsOff is 1, only the comment is shown, in red, and all twelve individual
                // icons are hidden whatever their values.
                if (mBtsAlarm.getBtsOff() == 1) {
                    holder.tv_Alarms.setVisibility(View.VISIBLE);
                    holder.tv_Alarms.setText(mBtsAlarm.getComment());
                    holder.tv_Alarms.setTextColor(Color.parseColor("#ff0000"));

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
                    // Each alarm field is shown for any value other than 0 or 2. For example,
                    // mains = 1 shows the icon, while 0 or 2 hide it; the same rule is repeated
                    // for each of the eleven fields below.
                    if (mBtsAlarm.getMains() != 2 && mBtsAlarm.getMains() != 0) {
                        holder.img_alm_mains.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_mains.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getBatFuse() != 2 && mBtsAlarm.getBatFuse() != 0) {
                        holder.img_alb_bat_fuse.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alb_bat_fuse.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getBatDischarge() != 2 && mBtsAlarm.getBatDischarge() != 0) {
                        holder.img_alm_bat_discharge.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_bat_discharge.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getBatTemp() != 2 && mBtsAlarm.getBatTemp() != 0) {
                        holder.img_alm_bat_temp.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_bat_temp.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getOpenDoor() != 2 && mBtsAlarm.getOpenDoor() != 0) {
                        holder.img_alm_open_door.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_open_door.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getCond1() != 2 && mBtsAlarm.getCond1() != 0) {
                        holder.img_alm_cond1.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_cond1.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getCond2() != 2 && mBtsAlarm.getCond2() != 0) {
                        holder.img_alm_cond2.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_cond2.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getRectifier() != 2 && mBtsAlarm.getRectifier() != 0) {
                        holder.img_alm_rectifier.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_rectifier.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getSmokeFire() != 2 && mBtsAlarm.getSmokeFire() != 0) {
                        holder.img_alm_smoke_fire.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_smoke_fire.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getBatVoltage() != 2 && mBtsAlarm.getBatVoltage() != 0) {
                        holder.img_alm_bat_voltage.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_bat_voltage.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getWater() != 2 && mBtsAlarm.getWater() != 0) {
                        holder.img_alm_water.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_water.setVisibility(View.GONE);
                    }

                    if (mBtsAlarm.getVswr() != 2 && mBtsAlarm.getVswr() != 0) {
                        holder.img_alm_vswr.setVisibility(View.VISIBLE);
                        hide_show = true;
                    } else {
                        holder.img_alm_vswr.setVisibility(View.GONE);
                    }

                    // Reached only when btsOff is not 1 and none of the twelve fields showed an
                    // icon.
                    if (hide_show == false) {
                        holder.tv_Alarms.setVisibility(View.VISIBLE);
                        holder.tv_Alarms.setText(mBtsAlarm.getComment());
                        holder.tv_Alarms.setTextColor(Color.BLACK);
                    }
                }

            } else {
                holder.relativeLayoutAlarm.setVisibility(View.GONE);
            }

        } else {
            holder.relativeLayoutAlarm.setVisibility(View.GONE);
        }

        dataBaseHelper.close();
    }

    @Override
    public int getItemCount() {
        // Item count follows the shared list, so removals must be followed by notifyItemRemoved to
        // keep RecyclerView consistent.
        return mWRKModels.size();
    }

    /**
     * Looks up the card's views once and attaches listeners once per holder. Listeners call
     * getAdapterPosition when clicked, so they act on whichever row the holder is bound to at that
     * moment.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView menuButton;
        private MenuButtonListener menuButtonListener;
        private ImageView commnetButton;
        private CommentButtonListener commentButtonListener;
        private ImageView imgErrorMsg;
        private GetErrorMsg getErrorMsg;
        private TextView tv_NumMsk;
        private TextView tv_Date;
        private TextView tv_Status;
        private TextView tv_Address;
        private CardView cv_BackGround;

        /**
         * Container for all alarm icons and the alarm text; hiding it hides them all regardless of
         * their own visibility.
         */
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
        private TextView tv_Alarms;
        private ImageView img_alm_vswr;
        private ImageView img_alm_msg;

        private ImageView img_note;


        ViewHolder(View v) {
            super(v);
            menuButton = v.findViewById(R.id.imageMenu);
            menuButtonListener = new MenuButtonListener();
            menuButton.setOnClickListener(menuButtonListener);

            commnetButton = v.findViewById(R.id.imageComment);
            commentButtonListener = new CommentButtonListener();
            commnetButton.setOnClickListener(commentButtonListener);

            imgErrorMsg = v.findViewById(R.id.imgErrorMsg);
            getErrorMsg = new GetErrorMsg();
            imgErrorMsg.setOnClickListener(getErrorMsg);

            tv_NumMsk = v.findViewById(R.id.cv_lbl_num_ei);
            tv_Date = v.findViewById(R.id.cv_date);
            tv_Status = v.findViewById(R.id.cv_status_ei);
            tv_Address = v.findViewById(R.id.cv_address_ei);
            cv_BackGround = v.findViewById(R.id.wrk_card_view);

            relativeLayoutAlarm = v.findViewById(R.id.relative_alarm);
            img_alm_mains = v.findViewById(R.id.img_alarm_mains);
            img_alb_bat_fuse = v.findViewById(R.id.img_alarm_fuse);
            img_alm_bat_discharge = v.findViewById(R.id.img_alarm_discharge);
            img_alm_bat_temp = v.findViewById(R.id.img_alarm_temp);
            img_alm_open_door = v.findViewById(R.id.img_alarm_open_door);
            img_alm_cond1 = v.findViewById(R.id.img_alarm_cond1);
            img_alm_cond2 = v.findViewById(R.id.img_alarm_cond2);
            img_alm_rectifier = v.findViewById(R.id.img_alarm_rectifier);
            img_alm_smoke_fire = v.findViewById(R.id.img_alm_smoke);
            img_alm_bat_voltage = v.findViewById(R.id.img_alm_voltage);
            img_alm_water = v.findViewById(R.id.img_alm_water);
            tv_Alarms = v.findViewById(R.id.textViewAlarm);
            img_alm_vswr = v.findViewById(R.id.img_alm_vswr);
            img_alm_msg = v.findViewById(R.id.img_alm_msg);
            // Re-reads the alarm record from the database for the clicked row instead of using
            // mBtsAlarm, because that field holds whichever row was bound last.
            img_alm_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String numBts = mWRKModels.get(getAdapterPosition()).getNumBTS();
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);
                    BtsAlarms mBtsAlarms = dataBaseHelper.getBtsAlarms(numBts);

                    TextView titleText = createTextView(TV_TITLE, mContext);
                    titleText.setText("Результат запроса аварий");

                    TextView bodyText = createTextView(TV_BODY, mContext);
                    bodyText.setText(mBtsAlarms.getAlarmMsg());

                    AlertDialog.Builder comment = new AlertDialog.Builder(mContext);
                    // A null listener on the positive button means it only dismisses the dialog.
                    comment.setView(bodyText)
                            .setCustomTitle(titleText)
                            .setCancelable(true)
                            .setPositiveButton("Закрыть", null).show();
                }
            });

            img_note = v.findViewById(R.id.img_note);
            // Shows the note with a delete button; deleting clears it both in memory and in the
            // database.
            img_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String note = mWRKModels.get(getAdapterPosition()).getNote();

                    TextView titleText = createTextView(TV_TITLE, mContext);
                    titleText.setText("Заметки");

                    TextView bodyText = createTextView(TV_BODY, mContext);
                    bodyText.setText(note);

                    AlertDialog.Builder noteDialog = new AlertDialog.Builder(mContext);
                    noteDialog.setCustomTitle(titleText)
                            .setView(bodyText)
                            .setCancelable(true)
                            .setPositiveButton("Закрыть", null)
                            .setNegativeButton("Удалить", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // The number is read before the note is cleared, and
                                    // deleteNote is given the "wrk" key; notifyItemChanged then
                                    // rebinds the card, and the empty note hides its icon.
                                    int numMsk = mWRKModels.get(getAdapterPosition()).getNumMSK();
                                    mWRKModels.get(getAdapterPosition()).setNote("");

                                    DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);
                                    dataBaseHelper.deleteNote(numMsk, "wrk");
                                    notifyItemChanged(getAdapterPosition());
                                }
                            }).show();
                }
            });
        }

        /**
         * Checks permissions with codes 1 and 2 through MainActivity; if either is missing it
         * requests them and shows no menu, so a second tap is needed once they are granted.
         */
        private class MenuButtonListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {

                MainActivity mMain = new MainActivity();
                boolean permSms = mMain.chekPermission(1, mContext);
                boolean permRfs = mMain.chekPermission(2, mContext);

                if (!permSms || !permRfs) {
                    mMain.requestPermissionsSms(mContext, mActivity);
                } else {
                    // The position is read at click time and captured by the popup's handlers,
                    // including the delete confirmation.
                    int pos = getAdapterPosition();
                    showPopupMenu(view, mWRKModels.get(pos), pos);
                }
            }
        }

        /**
         * Shows the record's comment text in a closable dialog; the button is only visible when
         * the comment is not the literal "null".
         */
        private class CommentButtonListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                TextView titleText = createTextView(TV_TITLE, mContext);
                titleText.setText("Дополнительная информация");

                TextView bodyText = createTextView(TV_BODY, mContext);
                bodyText.setText(mWRKModels.get(getAdapterPosition()).getComment());

                AlertDialog.Builder comment = new AlertDialog.Builder(mContext);
                comment.setView(bodyText)
                        .setCustomTitle(titleText)
                        .setCancelable(true)
                        .setPositiveButton("Закрыть", null).show();
            }
        }

        /**
         * Shows the stored error message; the icon that triggers it is visible only for the error
         * status.
         */
        private class GetErrorMsg implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                String errorMsg = mWRKModels.get(getAdapterPosition()).getErrorMsg();

                TextView titleText = createTextView(TV_TITLE, mContext);
                titleText.setText("ОШИБКА");

                TextView bodyText = createTextView(TV_BODY, mContext);
                bodyText.setText(errorMsg);

                AlertDialog.Builder noteDialog = new AlertDialog.Builder(mContext);
                noteDialog.setCustomTitle(titleText)
                        .setView(bodyText)
                        .setCancelable(true)
                        .setPositiveButton("Закрыть", null).show();
            }
        }
    }

    /**
     * Builds the work-record popup from a shared menu resource, making only the work group visible
     * and hiding the alarm request item when the record has no station number. Each item either
     * sends an SMS command, confirms and deletes the record, requests alarms, or collects text for
     * a comment or note.
     */
    private void showPopupMenu(View v, final WRKModel mWRKModel, final int pos) {

        final PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.inflate(R.menu.popupmenumy);
        popupMenu.getMenu().setGroupVisible(R.id.group_incident, false);
        popupMenu.getMenu().setGroupVisible(R.id.group_ei, false);
        popupMenu.getMenu().setGroupVisible(R.id.group_work, true);

        if (mWRKModel.getNumBTS().equals("")) {
            MenuItem mi = popupMenu.getMenu().findItem(R.id.menu_get_alarms_w);
            mi.setVisible(false);
        }

        // The model's date is set to now both when the menu opens and when any item is clicked;
        // the card only shows the new time after it is next rebound.
        mWRKModel.setDate(System.currentTimeMillis());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(android.view.MenuItem item) {

                mWRKModel.setDate(System.currentTimeMillis());

                switch (item.getItemId()) {
                    case R.id.menu_close_work:

                        // The SMS text is the record number followed by the close command
                        // resource, sent to the number in num_sms_2868; start work below differs
                        // only in the command resource.
                        String smsMsg = (mWRKModel.getNumMSK() + mContext.getString(R.string.command_w_e));

                        SendingSms mSendingSms = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                        mSendingSms.SendSms(true, mWRKModel.getAppType(), mWRKModel);

                        break;
                    case R.id.menu_del_work:
                        AlertDialog.Builder del_work = new AlertDialog.Builder(mContext);

                        del_work.setTitle("Внимание!");
                        del_work.setMessage("Удалить заявку?");

                        // On confirmation, deletes the record and, if it has a station, that
                        // station's alarm row, then removes the item at the position captured when
                        // the menu opened.
                        del_work.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                DataBaseHelper mDataBase = new DataBaseHelper(mContext);
                                mDataBase.delWRK(mWRKModel.getNumMSK());
                                if (!mWRKModel.getNumBTS().equals("")) {
                                    mDataBase.delBtsAlarm(mWRKModel.getNumBTS());
                                }

                                mWRKModels.remove(pos);
                                notifyItemRemoved(pos);

                                // When the last record is removed, the work fragment's tab is
                                // removed from MainActivity's adapter.
                                if (mWRKModels.size() == 0) {
                                    MainActivity.adapter.removeFragment(MainActivity.mWRKFragment, "РАБОТЫ");
                                }

                            }
                        });

                        del_work.setNegativeButton("Отмена", null);
                        del_work.show();
                        break;

                    case R.id.menu_start_work:

                        smsMsg = (mWRKModel.getNumMSK() + mContext.getString(R.string.command_w_s));

                        mSendingSms = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                        mSendingSms.SendSms(true, mWRKModel.getAppType(), mWRKModel);

                        break;
                    // Sends an alarm request for the station, then builds an alarm record cleared
                    // through ClearAlarms with a status comment and passes it to the work
                    // fragment, so the card can show that the request is pending.
                    case R.id.menu_get_alarms_w:
                        String numBts = mWRKModel.getNumBTS();
                        SendingSms sendingSms = new SendingSms();
                        sendingSms.getAlms(mContext.getString(R.string.num_sms_2868), numBts);

                        BtsAlarms mBtsAlarm = new BtsAlarms(numBts);
                        mBtsAlarm.ClearAlarms();
                        mBtsAlarm.setComment("ЗАПРОС ВНЕШНИХ АВАРИЙ");
                        MainActivity.mWRKFragment.updateWRKAlarm(mBtsAlarm, mContext);
                        break;

                    case R.id.menu_send_comment_work:

                        final EditText etComment = new EditText(mContext);

                        AlertDialog.Builder dlgCommentWrk = new AlertDialog.Builder(mContext);
                        dlgCommentWrk.setView(etComment);
                        dlgCommentWrk.setTitle("Отправить комментарий");
                        dlgCommentWrk.setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Apostrophes are removed and the text is passed through delFirst;
                                // an empty result is rejected with a toast and nothing is sent.
                                String comment = etComment.getText().toString().replace("'", "");
                                TextWorker textWorker = new TextWorker();
                                comment = textWorker.delFirst(comment);
                                if (!comment.equals("")) {
                                    // The message is the record number, the comment command
                                    // resource and the cleaned text, in that order.
                                    String smsMsg = mWRKModel.getNumMSK() + mContext.getString(R.string.command_w_t);
                                    smsMsg = smsMsg + comment;
                                    SendingSms mSendingSms = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                                    // Unlike the close and start commands, this call passes false
                                    // as the first argument.
                                    mSendingSms.SendSms(false, mWRKModel.getAppType(), mWRKModel);

                                    Toast toast = Toast.makeText(mContext, "...отправка сообщения...", Toast.LENGTH_LONG);
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(mContext, "Неверный формат сообщения...", Toast.LENGTH_LONG);
                                    toast.show();
                                }

                            }
                        });

                        dlgCommentWrk.setNegativeButton("Отмена", null);
                        dlgCommentWrk.show();

                        break;

                    case R.id.menu_send_comment_work_self:

                        final EditText et_SelfComment = new EditText(mContext);
                        AlertDialog.Builder dlgCommentWrkSelf = new AlertDialog.Builder(mContext);
                        dlgCommentWrkSelf.setView(et_SelfComment);
                        dlgCommentWrkSelf.setTitle("Заметка: ");
                        dlgCommentWrkSelf.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newComment = et_SelfComment.getText().toString().replace("'", "");
                                TextWorker textWorker = new TextWorker();
                                newComment = textWorker.delFirst(newComment);

                                // Empty input after cleaning saves nothing and shows the format
                                // toast.
                                if (!newComment.equals("")) {
                                    DataBaseHelper mDataBase = new DataBaseHelper(mContext);
                                    mDataBase.updateNoteWRK(mWRKModel.getNumMSK(), newComment);

                                    // The new note goes above any existing ones, separated by a
                                    // newline; for example, an existing "a" plus a new "b" gives
                                    // "b\na". Updating the model before notifyItemChanged makes
                                    // the rebind show the note icon.
                                    mWRKModel.setNote(newComment + '\n' + mWRKModel.getNote());
                                    notifyItemChanged(pos);
                                    Toast toast = Toast.makeText(mContext, "Заметка добавлена.", Toast.LENGTH_LONG);
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(mContext, "Неверный формат сообщения...", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });

                        dlgCommentWrkSelf.setNegativeButton("Закрыть", null);
                        dlgCommentWrkSelf.show();

                        break;
                }

                return true;
            }
        });

        // The dismiss listener does nothing; closing the menu without a choice leaves only the
        // date change made when it opened.
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            // Respond to popup being dismissed.
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });

// Show the menu
        popupMenu.show();
    }

    /**
     * Formats epoch milliseconds as day.month hours:minutes in the device's default time zone,
     * with no year; for example, 14:07 on 5 March becomes "05.03 14:07". A new formatter is
     * created on each call.
     */
    private String GetDate(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
        String dateString = formatter.format(new Date(date));
        return dateString;
    }
}

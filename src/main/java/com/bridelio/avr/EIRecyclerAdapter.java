/*
 * Binds a list of EIModel records to card views in a RecyclerView and handles the actions on each
 * card. onBindViewHolder fills each card's number, status, date, address, remaining SLA and
 * background colour, and shows or hides the comment, error and note icons based on the record's
 * fields. Clicks on those icons open read-only dialogs built with createTextView. The menu icon
 * first checks two permissions and then opens showPopupMenu. Menu actions send SMS commands
 * through SendingSms, write notes or deletions through DataBaseHelper, dial the record's phone or
 * open CloseActivity, and then change mDataset and notify the adapter so the card is rebound.
 */
package com.bridelio.avr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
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
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class EIRecyclerAdapter extends RecyclerView.Adapter<EIRecyclerAdapter.ViewHolder> {

    /**
     * Holds the same list object the caller passed in, not a copy, so removing an item here also
     * removes it from the caller's list. getItemCount and every bind and click read positions from
     * it.
     */
    private ArrayList<EIModel> mDataset;

    /**
     * These are final fields with constant initializers, which makes them compile-time constants;
     * that is what lets createTextView use them as switch case labels.
     */
    private final int TV_TITLE = 1;
    private final int TV_BODY = 2;

    private Context mContext;

    /**
     * Used only when asking MainActivity to request permissions, which needs an Activity rather
     * than a plain Context.
     */
    private Activity mActivity;

    EIRecyclerAdapter(Context context, ArrayList<EIModel> dataset, Activity activity){
        mDataset = dataset;
        mContext = context;
        mActivity = activity;
    }

    /**
     * Each holder sets its click listeners once, at creation. Because RecyclerView reuses holders,
     * the listeners look up the record with getAdapterPosition at click time instead of keeping
     * the position they were bound with.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_Num_Ei;
        private TextView tv_Sla;
        private TextView tv_Status_Ei;
        private TextView tv_Date;
        private TextView tv_Address;
        private CardView cv_BackGround;

        private CommentButtonListener commentButtonListener;
        private ImageView commnetButton;

        private ImageView menuButton;
        private MenuButtonListener menuButtonListener;

        private ImageView imgErrorMsg;
        private GetErrorMsg getErrorMsg;
        private ImageView img_note;

        ViewHolder(View v){
            super(v);
            menuButton = v.findViewById(R.id.imageMenu);
            menuButtonListener = new MenuButtonListener();
            menuButton.setOnClickListener(menuButtonListener);
            commnetButton = v.findViewById(R.id.imageComment);
            commentButtonListener = new CommentButtonListener();
            commnetButton.setOnClickListener(commentButtonListener);
            tv_Num_Ei = v.findViewById(R.id.cv_lbl_num_ei);
            tv_Sla = v.findViewById(R.id.tv_sla);
            tv_Status_Ei = v.findViewById(R.id.cv_status_ei);
            tv_Date = v.findViewById(R.id.cv_date);
            tv_Address = v.findViewById(R.id.cv_address_ei);
            cv_BackGround = v.findViewById(R.id.ei_card_view);
            imgErrorMsg = v.findViewById(R.id.imgErrorMsg);
            getErrorMsg = new GetErrorMsg();
            imgErrorMsg.setOnClickListener(getErrorMsg);
            img_note = v.findViewById(R.id.img_note);
            img_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the note when the icon is tapped, so the dialog shows whatever the
                    // record holds now, including notes added from the popup menu.
                    final String note = mDataset.get(getAdapterPosition()).getNote();

                    final TextView titleText = createTextView(TV_TITLE, mContext);
                    titleText.setText("ЗАМЕТКИ");

                    final TextView bodyText = createTextView(TV_BODY, mContext);
                    bodyText.setText(note);

                    AlertDialog.Builder noteDialog = new AlertDialog.Builder(mContext);
                    noteDialog.setCustomTitle(titleText)
                            .setView(bodyText)
                            .setCancelable(true)
                            .setPositiveButton("Закрыть", null)
                            .setNegativeButton("Удалить", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The position is read again inside the button callback
                                    // because the list may have shifted while the dialog was open.
                                    // The in-memory note is cleared to "" so that the rebind from
                                    // notifyItemChanged hides the note icon, since
                                    // onBindViewHolder uses GONE for an empty note.
                                    int numMsk = mDataset.get(getAdapterPosition()).getNumMSK();
                                    mDataset.get(getAdapterPosition()).setNote("");
                                    DataBaseHelper helper = new DataBaseHelper(mContext);
                                    helper.deleteNote(numMsk,"ei");
                                    notifyItemChanged(getAdapterPosition());
                                }
                            }).show();
                }
            });
        }

        //Комментарий всплывашка
        private class CommentButtonListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {

                // If the lookup throws, for example because the holder no longer has a valid
                // position, the exception is swallowed and the dialog shows this fallback text
                // instead.
                String mComment = "Ошибка. Не удалось получить комментарий.";

                try{
                    mComment = mDataset.get(getAdapterPosition()).getCommnet();
                }catch (Exception e){}

                final TextView titleText = createTextView(TV_TITLE, mContext);
                titleText.setText("Дополнительная информация");

                final TextView showText = createTextView(TV_BODY, mContext);
                showText.setText(mComment);

                AlertDialog.Builder comment = new AlertDialog.Builder(mContext);
                comment.setView(showText)
                        .setCustomTitle(titleText)
                        .setCancelable(true)
                        .setPositiveButton("Закрыть", null)
                        .show();

            }
        }

        private class MenuButtonListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {

                // The popup is shown only when both chekPermission calls return true; if either is
                // false, a permission request is made and no menu appears.
                MainActivity mMain = new MainActivity();
                boolean permSms = mMain.chekPermission(1, mContext);
                boolean permRfs = mMain.chekPermission(2, mContext);
                if (permSms && permRfs) {
                    try {
                        // The position and record are fetched at click time and passed into
                        // showPopupMenu, where every menu action works on that captured record and
                        // index. A failed lookup ends in a toast instead of a crash.
                        int pos = getAdapterPosition();
                        EIModel mEiModel = mDataset.get(pos);
                        showPopupMenu(v, mEiModel, pos);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(mContext, "Ошибка! Не удалось получить экземпляр заявки.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }else {
                    mMain.requestPermissionsSms(mContext, mActivity);
                }
            }
        }

        private class GetErrorMsg implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                // Shows the record's error text. The icon that triggers this is visible only for
                // records whose status is "Ошибка".
                String errorMsg = mDataset.get(getAdapterPosition()).getErrorMsg();

                final TextView titleText = createTextView(TV_TITLE, mContext);
                titleText.setText("ОШИБКА");

                final TextView bodyText = createTextView(TV_BODY, mContext);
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
     * Builds an unattached TextView for dialog titles (bold, 20sp, centred) or bodies (17sp,
     * selectable, so the user can copy the text). Padding values are in pixels. Any other type
     * value returns a plain TextView with default styling.
     */
    private TextView createTextView(int type, Context context){
        TextView mTextView = new TextView(context);
        switch (type){
            case TV_TITLE:
                mTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
                mTextView.setPadding(0,15,0,0);
                mTextView.setTextSize(20);
                mTextView.setTextColor(Color.BLACK);
                mTextView.setGravity(Gravity.CENTER);
                break;
            case TV_BODY:
                mTextView.setPadding(25, 50, 25, 25);
                mTextView.setTextSize(17);
                mTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                mTextView.setTextColor(Color.BLACK);
                mTextView.setTextIsSelectable(true);
                break;
        }

        return mTextView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; passing parent
        // is still needed so the card's layout params are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ei_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The displayed number is this fixed prefix joined directly to getNumMSK, so 123 shows as
        // MSK00000123 with no padding logic.
        String titleApp = "MSK00000";

        holder.tv_Num_Ei.setText(titleApp + mDataset.get(position).getNumMSK());
        holder.tv_Status_Ei.setText(mDataset.get(position).getStatus());
        holder.tv_Date.setText(getDate(mDataset.get(position).getDate()));
        holder.tv_Address.setText(mDataset.get(position).getAddress());
        // getSla receives the position as well as the SLA time, because it needs the record's
        // status and date to pick the reference time.
        holder.tv_Sla.setText(" Остаток SLA " + getSla(mDataset.get(position).getSla(), position) + " ");
        final int color = mDataset.get(position).getColor();
        holder.cv_BackGround.setCardBackgroundColor(color);

        // The comment icon is hidden when the comment is the literal text "null", not a Java null.
        // INVISIBLE keeps its space in the layout, unlike the GONE used for the error and note
        // icons below.
        if(mDataset.get(position).getCommnet().equals("null")) holder.commnetButton.setVisibility(View.INVISIBLE);
        else holder.commnetButton.setVisibility(View.VISIBLE);

        // Every branch sets visibility explicitly because holders are reused, and a value left
        // over from another record would otherwise stay on the card.
        if(mDataset.get(position).getStatus().equals("Ошибка")) holder.imgErrorMsg.setVisibility(View.VISIBLE);
        else holder.imgErrorMsg.setVisibility(View.GONE);

        if(mDataset.get(position).getNote().equals("")) holder.img_note.setVisibility(View.GONE);
        else holder.img_note.setVisibility(View.VISIBLE);

    }

    /**
     * The same menu resource is shared with other lists; only the group_ei items are made visible
     * here.
     */
    private void showPopupMenu(View v, final EIModel mEIModel, final int pos) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.inflate(R.menu.popupmenumy);
        popupMenu.getMenu().setGroupVisible(R.id.group_ei, true);
        popupMenu.getMenu().setGroupVisible(R.id.group_work, false);
        popupMenu.getMenu().setGroupVisible(R.id.group_incident, false);


        // The call item is removed when the phone string is empty, so menu_call only ever runs
        // with a non-empty number.
        if(mEIModel.getTelephone().equals("")){
            MenuItem mi = popupMenu.getMenu().findItem(R.id.menu_call);
            mi.setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                //Установка итератора даты замены
                mEIModel.setDate(System.currentTimeMillis());

                // Just before this switch, the record's date is set to the current time on any
                // menu click, even Cancel-ended dialogs. That date is what the card shows and what
                // getSla uses as the reference for a record with status "Решен".
                switch (item.getItemId()){

                    // Builds the SMS text as the record number followed by a command string from
                    // resources, and sends it to the number also stored in resources. This pattern
                    // repeats in the other SMS actions below.
                    case R.id.menu_start_ei:
                        String smsMsg = mEIModel.getNumMSK() + mContext.getString(R.string.command_si_r_s);
                        SendingSms mSendingSms = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                        mSendingSms.SendSms(true, mEIModel.getAppType(), mEIModel );
                        break;

                    case R.id.menu_send_comment_ei_self:

                        final EditText et_SelfComment = new EditText(mContext);

                        AlertDialog.Builder dlgCommentMiSelf = new AlertDialog.Builder(mContext);
                        dlgCommentMiSelf.setView(et_SelfComment);
                        dlgCommentMiSelf.setTitle("Заметка: ");
                        dlgCommentMiSelf.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Apostrophes are stripped, then TextWorker.delFirst is applied.
                                // The note is saved only if the result is non-empty; otherwise
                                // only a toast is shown.
                                String newComment = et_SelfComment.getText().toString().replace("'", "");
                                TextWorker textworker = new TextWorker();
                                newComment = textworker.delFirst(newComment);

                                if(!newComment.equals("")){
                                    DataBaseHelper mDataBase = new DataBaseHelper(mContext);
                                    mDataBase.updateNoteEI(mEIModel.getNumMSK(), newComment);
                                    // The new note is placed before the existing one, separated by
                                    // a newline. For a record with no note, "abc" becomes "abc\n",
                                    // which is non-empty, so the rebind shows the note icon.
                                    mEIModel.setNote(newComment + "\n" + mEIModel.getNote() );
                                    notifyItemChanged(pos);

                                    Toast toast = Toast.makeText(mContext, "Заметка добавлена.", Toast.LENGTH_LONG);
                                    toast.show();
                                }else {
                                    Toast toast = Toast.makeText(mContext, "Неверный формат сообщения...", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                        dlgCommentMiSelf.setNegativeButton("Закрыть", null);
                        dlgCommentMiSelf.show();

                        break;

                    case R.id.menu_call:

                        // With the star_in_call preference on, the dial string becomes prefix plus
                        // number, with "#" passed as the URI fragment. The prefix defaults to "*"
                        // when none is stored. With the preference off, the number is dialled as
                        // is. ACTION_DIAL only opens the dialer and does not place the call.
                        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
                        boolean call_in_star = mSettings.getBoolean("star_in_call", false);
                        if(call_in_star){
                            String prefix = mSettings.getString("prefix", "*");
                            String num_tel = mEIModel.getTelephone();
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.fromParts("tel", prefix + num_tel, "#"));
                            mContext.startActivity(intent);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mEIModel.getTelephone()));
                            mContext.startActivity(intent);

                        }

                        break;

                    case R.id.menu_close_ei:

                        // Passes only the number and app type; CloseActivity is started without
                        // waiting for a result, so this list is not updated from here.
                        final Intent intent = new Intent(mContext, CloseActivity.class);
                        intent.putExtra("num_msk", mEIModel.getNumMSK());
                        intent.putExtra("app_type", mEIModel.getAppType());
                        mContext.startActivity(intent);
                        break;

                    case R.id.menu_del_ei:
                        AlertDialog.Builder del_work = new AlertDialog.Builder(mContext);
                        del_work.setTitle("Внимание!");
                        del_work.setMessage("Удалить заявку?");
                        // Deletion happens only after the user confirms. The row is removed from
                        // the database, then from mDataset by object rather than by index, and the
                        // removal is announced at the position captured when the menu opened.
                        del_work.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataBaseHelper mDataBase = new DataBaseHelper(mContext);
                                mDataBase.delEI(mEIModel.getNumMSK());
                                mDataset.remove(mEIModel);
                                notifyItemRemoved(pos);
                                // When the last record is gone, MainActivity's static adapter is
                                // asked to remove the EI fragment under this tab title.
                                if(mDataset.size() == 0){
                                    MainActivity.adapter.removeFragment(MainActivity.mEIFragment, "ЕДИНИЧНЫЕ ИНЦИДЕНТЫ");
                                }
                            }
                        });

                        del_work.setNegativeButton("Отмена", null);
                        del_work.show();
                        break;

                    case R.id.return_ei_v:

                        final EditText etCommentEiV = new EditText(mContext);

                        AlertDialog.Builder dlgReturnV = new AlertDialog.Builder(mContext);
                        dlgReturnV.setView(etCommentEiV);
                        dlgReturnV.setTitle("Причина возврата:");
                        // The two return actions differ only in the resource command string they
                        // append. Both require a non-empty reason after cleanup, and the reason is
                        // appended straight after the command with no separator.
                        dlgReturnV.setPositiveButton("Вернуть", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String comment = etCommentEiV.getText().toString().replace("'", "");
                                TextWorker textworker = new TextWorker();
                                comment = textworker.delFirst(comment);

                                if(!comment.equals("")){

                                    String smsMsg = mEIModel.getNumMSK() + mContext.getString(R.string.command_si_v);
                                    smsMsg = smsMsg + comment;
                                    SendingSms mSendingSms = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                                    mSendingSms.SendSms(true, mEIModel.getAppType(), mEIModel );
                                }else {
                                    Toast toast = Toast.makeText(mContext, "Неверный формат сообщения...", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                        dlgReturnV.setNegativeButton("Отмена", null);
                        dlgReturnV.show();
                        break;

                    case R.id.return_ei_vk:

                        final EditText etCommentEiVk = new EditText(mContext);

                        AlertDialog.Builder dlgReturnVk = new AlertDialog.Builder(mContext);
                        dlgReturnVk.setView(etCommentEiVk);
                        dlgReturnVk.setTitle("Причина возврата:");
                        // Same flow as the return action above, but it uses the command_si_vk
                        // string.
                        dlgReturnVk.setPositiveButton("Вернуть", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String comment = etCommentEiVk.getText().toString().replace("'", "");
                                TextWorker textworker = new TextWorker();
                                comment = textworker.delFirst(comment);

                                if(!comment.equals("")){

                                    String smsMsg = mEIModel.getNumMSK() + mContext.getString(R.string.command_si_vk);
                                    smsMsg = smsMsg + comment;
                                    SendingSms mSendingSms = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                                    mSendingSms.SendSms(true, mEIModel.getAppType(), mEIModel );
                                }else {
                                    Toast toast = Toast.makeText(mContext, "Неверный формат сообщения...", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                        dlgReturnVk.setNegativeButton("Отмена", null);
                        dlgReturnVk.show();
                        break;

                    case R.id.menu_send_comment_ei:

                        final EditText etComment = new EditText(mContext);

                        AlertDialog.Builder dlgCommentEi = new AlertDialog.Builder(mContext);
                        dlgCommentEi.setView(etComment);
                        dlgCommentEi.setTitle("Отправить комментарий");
                        // The only SMS action here that passes false as the first SendSms
                        // argument, and the only one that shows a "sending" toast itself.
                        dlgCommentEi.setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String comment = etComment.getText().toString().replace("'", "");
                                TextWorker textworker = new TextWorker();
                                comment = textworker.delFirst(comment);

                                if(!comment.equals("")){

                                    String smsMsg = mEIModel.getNumMSK() + mContext.getString(R.string.command_si_t);
                                    smsMsg = smsMsg + comment;
                                    SendingSms mSendingSms = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                                    mSendingSms.SendSms(false, mEIModel.getAppType(), mEIModel );

                                    Toast toast = Toast.makeText(mContext, "...отправка сообщения...", Toast.LENGTH_LONG);
                                    toast.show();

                                }else {
                                    Toast toast = Toast.makeText(mContext, "Неверный формат сообщения...", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                        dlgCommentEi.setNegativeButton("Отмена", null);
                        dlgCommentEi.show();
                        break;

                    // Sends the command_si_s command immediately, with no confirmation dialog or
                    // extra text.
                    case R.id.menu_open_ei:
                        String smsMsgs = mEIModel.getNumMSK() + mContext.getString(R.string.command_si_s);
                        SendingSms mSendingSmsI = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsgs);
                        mSendingSmsI.SendSms(true, mEIModel.getAppType(), mEIModel );
                        break;
                }
                // Returns true for every item, including ids not matched above, so the click is
                // always reported as handled.
                return true;
            }
        });
        // The dismiss listener is empty; dismissing the menu has no extra effect.
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {

            }
        });
        popupMenu.show();
    }

    //Преобразовываем дату из типа long в строку
    private String getDate(long date){
        // Formats only day, month, hour and minute, with no year. For example, 5 March at 09:07
        // local time shows as "05.03 09:07". The default locale and time zone are used.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
        String dateString = formatter.format(new Date(date));

        return dateString;
    }

    //Получаем sla
    private String getSla(long inSla, int pos){
        // Returns the time from the reference moment to inSla as hours:minutes. The reference is
        // the record's stored date when the status is "Решен", and the current time otherwise.
        String sla_string = "";
        Date date = new Date();
        long referenceTime;

        if(mDataset.get(pos).getStatus().equals("Решен")) referenceTime = mDataset.get(pos).getDate();
        else referenceTime = date.getTime();

        // A positive difference is time remaining, and a negative one is time past the SLA moment.
        long corrSla = inSla-referenceTime;


        // An SLA of 0 means no SLA and is shown as "--:--", whatever the reference time is.
        if(inSla != 0) {
            if (corrSla >= 0) {
                // Hours are not wrapped at 24. For example, 5,400,000 ms gives 1 hour and 30
                // minutes, so "1:30", and 90,000,000 ms gives "25:00".
                String hours = corrSla / 1000 / 60 / 60 + "";
                String minute = corrSla / 1000 / 60 % 60 + "";
                // Minutes below 10 get a leading zero: 3,900,000 ms is 65 minutes, so 1 hour and 5
                // minutes, shown as "1:05".
                if (Integer.valueOf(minute) < 10) minute = "0" + corrSla / 1000 / 60 % 60;
                sla_string = hours + ":" + minute;
            } else {
                // Java division and remainder keep the sign, so both parts are negated and the
                // minus sign is added once in front. For example, -3,900,000 ms gives hours -(-1)
                // = 1 and minutes -(-65 % 60) = 5, so "-1:05". A gap of less than a minute gives
                // "0:00" without a minus sign.
                long hours = -(corrSla / 1000 / 60 / 60);
                long minute = -(corrSla / 1000 / 60 % 60);
                if (minute < 10) {
                    sla_string = "-" + hours + ":" + "0" + minute;
                } else {
                    sla_string = "-" + hours + ":" + minute;
                }
            }
        }else sla_string = "--:--";

        return sla_string;

    }

    @Override
    public int getItemCount() {
        // The item count follows mDataset directly, so removals made through the popup menu are
        // reflected as soon as notifyItemRemoved is called.
        return mDataset.size();
    }
}

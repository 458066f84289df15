/*
 * Shows SmsModel items in a RecyclerView, binding each item's sender and text into a card. Tapping
 * a card passes its text to the listener set through registeClickListener. The adapter keeps the
 * list passed to its constructor without copying it.
 */
package com.bridelio.avr;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class SmsAdapter extends RecyclerView.Adapter<SmsAdapter.ViewHolder> {

    private ClicListener mClickListener;

    /**
     * This must be called before any card is tapped, because the card's onClick calls
     * mClickListener directly.
     */
    void registeClickListener(ClicListener ClickListener) {
        mClickListener = ClickListener;
    }

    interface ClicListener {
        void onTagClicked(String tag);
    }

    ArrayList<SmsModel> mSmsList;


    SmsAdapter(ArrayList<SmsModel> SmsList) {
        mSmsList = SmsList;
    }


    @Override
    public SmsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvNumber.setText(mSmsList.get(position).getContact());
        holder.tvBody.setText(mSmsList.get(position).getBody());

    }


    @Override
    public int getItemCount() {
        return mSmsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNumber;
        private TextView tvBody;
        private CardView mSmsCard;


        ViewHolder(View v) {
            super(v);
            tvNumber = v.findViewById(R.id.tvNumber);
            tvBody = v.findViewById(R.id.tvBody);
            mSmsCard = v.findViewById(R.id.sms_card);
            mSmsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up when the card is tapped rather than at bind time,
                    // so the text passed on belongs to the item the holder shows now.
                    mClickListener.onTagClicked(mSmsList.get(getAdapterPosition()).getBody());
                }
            });
        }
    }
}

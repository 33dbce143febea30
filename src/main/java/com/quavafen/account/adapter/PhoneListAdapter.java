/*
 * Shows up to three phone numbers from a list in a RecyclerView and reports a tapped number to a
 * selection listener. Each view holder is built from the inflated item layout and keeps the
 * listener and list it was given when it was created. A click looks up the number by the holder's
 * current adapter position in that list. Binding only copies the string at the bound position into
 * the text view.
 */
package com.quavafen.account.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.quavafen.account.LoginActivity;

import java.util.List;

public class PhoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<String> phones;
    private LoginActivity.PhoneSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhone((PhoneViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createPhoneViewHolder(parent, viewType);
    }

    public LoginActivity.PhoneSelectListener getListener() {
        return listener;
    }

    public PhoneListAdapter(List<String> data, LoginActivity.PhoneSelectListener phoneSelectListener) {
        phones = data;
        this.listener = phoneSelectListener;
    }

    public void setListener(LoginActivity.PhoneSelectListener listener) {
        this.listener = listener;
    }

    public PhoneViewHolder createPhoneViewHolder(ViewGroup parent,int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.bg, null);
        // The holder keeps the listener that is set at this moment, so a later setListener call
        // does not reach holders that were already created.
        return new PhoneViewHolder(layout, listener, phones);
    }

    public void bindPhone(PhoneViewHolder holder, int position) {
        holder.phoneText.setText(phones.get(position));
    }

    /**
     * 最多显示3条
     */
    @Override
    public int getItemCount() {
        // Caps the count at three: a list of 5 yields 3, a list of 2 yields 2 and an empty list
        // yields 0, so no position past index 2 is ever bound.
        return phones.size() <=3 ? phones.size() : 3;
    }

    static class PhoneViewHolder extends RecyclerView.ViewHolder{

        public TextView phoneText;
        public LinearLayout itemLayout;
        public PhoneViewHolder(View itemView, final LoginActivity.PhoneSelectListener listener, final List<String> phones) {
            super(itemView);

            phoneText = (TextView) itemView.findViewById(R.id.tv_phone);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read when the click happens, not when the row is bound,
                        // so the number looked up matches the row's place in the adapter at that
                        // moment.
                        listener.onPhoneSelected(phones.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}

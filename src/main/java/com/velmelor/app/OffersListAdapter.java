/*
 * Shows billing SKU offers as a RecyclerView list of cards, one card per SkuDetails entry, filling
 * in each card's title, description and price. Card clicks are forwarded to an OfferClickListener
 * together with the card's adapter position.
 */
package com.velmelor.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class OffersListAdapter extends RecyclerView.Adapter<OffersListAdapter.OfferViewHolder> {

    private List<SkuDetails> mDataset;
    /**
     * Must be set through setClickListener before any card is clicked, because the holder's
     * onClick calls it directly.
     */
    private OfferClickListener clickListener;

    /**
     * Keeps the caller's list by reference, so changes to that list need a matching adapter notify
     * call to show on screen.
     */
    public OffersListAdapter(List<SkuDetails> mDataset) {
        this.mDataset = mDataset;
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public OfferViewHolder(CardView cv) {
            super(cv);
            cardView = cv;
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
            // longer bound to a position, and the listener then receives -1.
            clickListener.onClick(view, getAdapterPosition());
        }

    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. The offers_card
        // root must be a CardView for the cast to succeed.
        CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_card, parent, false);
        return new OfferViewHolder(v);
    }

    /**
     * Reads title, description and price from the SkuDetails at this position, looking up the
     * three text views again on every bind.
     */
    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        ((TextView) holder.cardView.findViewById(R.id.subs_title)).setText(mDataset.get(position).getTitle());
        ((TextView) holder.cardView.findViewById(R.id.subs_desc)).setText(mDataset.get(position).getDescription());
        ((TextView) holder.cardView.findViewById(R.id.subs_price)).setText(mDataset.get(position).getPrice());
    }

    @Override
    public int getItemCount() {
       // Card count equals the list size; an empty list shows no cards.
       return mDataset.size();
    }

    public void setClickListener(OfferClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

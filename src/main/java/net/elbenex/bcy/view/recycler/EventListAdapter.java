/*
 * Adapter for lists of EventEntity; it passes its context to RecyclerArrayAdapter and builds each
 * row as an EventListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.event.EventEntity;

public class EventListAdapter extends RecyclerArrayAdapter<EventEntity> {
    public EventListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventListItemViewHolder(parent);
    }
}

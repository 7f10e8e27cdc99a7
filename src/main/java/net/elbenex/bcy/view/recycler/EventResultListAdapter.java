/*
 * Adapter for lists of EventResult; it hands its context to RecyclerArrayAdapter and builds every
 * row as an EventResultListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.event.EventResult;

public class EventResultListAdapter extends RecyclerArrayAdapter<EventResult> {
    public EventResultListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventResultListItemViewHolder(parent);
    }
}

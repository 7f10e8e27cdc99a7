/*
 * Supplies the row holder for a list of Rank items, while RecyclerArrayAdapter keeps the data and
 * binds it.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.rank.Rank;

/**
 * Builds one RankListItemViewHolder per rank. viewType is ignored.
 */
public class RankListAdapter extends RecyclerArrayAdapter<Rank> {

	public RankListAdapter(Context context) {
		super(context);
	}
	
	@Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call makes a new holder; RecyclerView decides when holders are reused.
        return new RankListItemViewHolder(parent);
    }

}

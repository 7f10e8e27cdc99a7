/*
 * Supplies rows for the comic ranking list, each one a ComicRankListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.comic.ComicEntity;

public class ComicRankListAdapter extends RecyclerArrayAdapter<ComicEntity> {

	public ComicRankListAdapter(Context context) {
		super(context);
	}
	
	@Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so there is only one row kind.
        return new ComicRankListItemViewHolder(parent);
    }

}

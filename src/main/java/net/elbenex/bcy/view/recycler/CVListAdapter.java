/*
 * Binds ComicVoice items to rows with a single view type.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.comic.ComicVoice;

public class CVListAdapter extends RecyclerArrayAdapter<ComicVoice> {

	public CVListAdapter(Context context) {
		super(context);
	}
	
	@Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, whatever viewType is, gets a CVListItemViewHolder.
        return new CVListItemViewHolder(parent);
    }

}

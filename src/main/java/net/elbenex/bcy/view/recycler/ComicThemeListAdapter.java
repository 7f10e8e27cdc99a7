/*
 * Binds ComicEntity items to rows, each created as a ComicThemeListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.comic.ComicEntity;

public class ComicThemeListAdapter extends RecyclerArrayAdapter<ComicEntity> {

	public ComicThemeListAdapter(Context context) {
		super(context);
	}
	
	@Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position, whatever viewType is, gets the same holder class.
        return new ComicThemeListItemViewHolder(parent);
    }

}

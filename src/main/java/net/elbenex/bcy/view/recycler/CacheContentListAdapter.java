/*
 * Binds ChapterCache items to rows, each shown by a CacheContentListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.cache.ChapterCache;

public class CacheContentListAdapter extends RecyclerArrayAdapter<ChapterCache> {

	public CacheContentListAdapter(Context context) {
		super(context);
	}
	
	@Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so there is only one row kind.
        return new CacheContentListItemViewHolder(parent);
    }

}

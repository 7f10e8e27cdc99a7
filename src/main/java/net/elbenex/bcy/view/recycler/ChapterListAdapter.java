/*
 * Supplies the row holder for a list of ComicChapter items; RecyclerArrayAdapter keeps and binds
 * the data.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.comic.ComicChapter;

/**
 * Builds one ChapterListItemViewHolder per chapter. viewType is ignored.
 */
public class ChapterListAdapter extends RecyclerArrayAdapter<ComicChapter> {

	public ChapterListAdapter(Context context) {
		super(context);
	}
	
	@Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call makes a new holder built against parent; reusing holders is left to
        // RecyclerView.
        return new ChapterListItemViewHolder(parent);
    }

}

/*
 * Adapter for ComicEntity lists on the main screen; it forwards its context to
 * RecyclerArrayAdapter and creates every row as a MainComicListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.comic.ComicEntity;

public class MainComicListAdapter extends RecyclerArrayAdapter<ComicEntity> {
    public MainComicListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainComicListItemViewHolder(parent);
    }
}

/*
 * Adapter for ComicChapter lists on the personal screen; it passes its context to
 * RecyclerArrayAdapter and creates each row as a PersonalChapterListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.comic.ComicChapter;

public class PersonalChapterListAdapter extends RecyclerArrayAdapter<ComicChapter> {
    public PersonalChapterListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonalChapterListItemViewHolder(parent);
    }
}

/*
 * Adapter holding a list of Theme entries that creates a ThemeListItemViewHolder for each row,
 * regardless of view type.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.theme.Theme;

/**
 * 专题列表Adapter
 */
public class ThemeListAdapter extends RecyclerArrayAdapter<Theme>{

	public ThemeListAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new ThemeListItemViewHolder(parent);
	}
}

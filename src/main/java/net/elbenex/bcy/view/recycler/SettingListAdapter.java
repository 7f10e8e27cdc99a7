/*
 * Adapter holding a list of Setting entries; every row, whatever its view type, is a
 * SettingListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.setting.Setting;

public class SettingListAdapter extends RecyclerArrayAdapter<Setting>{

	public SettingListAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new SettingListItemViewHolder(parent);
	}
}

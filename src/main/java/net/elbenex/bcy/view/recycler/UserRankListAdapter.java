/*
 * Adapter holding UserEntity items for the ranking list that creates a UserRankListItemViewHolder
 * for every row, with the view type ignored.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.user.UserEntity;

/**
 * 排行榜Adapter
 */
public class UserRankListAdapter extends RecyclerArrayAdapter<UserEntity>{

	public UserRankListAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new UserRankListItemViewHolder(parent);
	}
}

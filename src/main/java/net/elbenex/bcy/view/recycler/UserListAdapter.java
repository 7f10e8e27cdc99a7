/*
 * Supplies the row holder for a list of UserEntity items; the data itself stays in
 * RecyclerArrayAdapter.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.user.UserEntity;

/**
 * 好友Adapter
 */
public class UserListAdapter extends RecyclerArrayAdapter<UserEntity>{

	/**
	 * All rows share UserListItemViewHolder; viewType is ignored.
	 */
	public UserListAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		// Each call makes a new holder built against parent; RecyclerView handles reuse.
		return new UserListItemViewHolder(parent);
	}
}

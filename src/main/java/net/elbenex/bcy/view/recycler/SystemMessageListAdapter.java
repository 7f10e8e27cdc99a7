/*
 * Supplies SystemMessage rows to a RecyclerView through the base array adapter, which holds the
 * items; this subclass only picks the row holder, and picks the same one for every viewType.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.message.SystemMessage;

public class SystemMessageListAdapter extends RecyclerArrayAdapter<SystemMessage>{

	public SystemMessageListAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		// A new holder is created for each call and inflates item_message_system.
		return new SystemMessageListItemViewHolder(parent);
	}
}

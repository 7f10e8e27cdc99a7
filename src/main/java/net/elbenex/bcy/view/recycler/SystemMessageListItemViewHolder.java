/*
 * Binds a system message to an item_message_system row, writing its creation time and content into
 * the two text views.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.message.SystemMessage;

public class SystemMessageListItemViewHolder extends BaseViewHolder<SystemMessage>{

	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView time = $(R.id.item_time);
	TextView desc = $(R.id.item_desc);
	
	public SystemMessageListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_message_system);
	}

	@Override
    public void setData(SystemMessage data) {
		// Both values go straight to setText with no formatting.
		time.setText(data.getCreate_time());
		desc.setText(data.getContent());
    }
}

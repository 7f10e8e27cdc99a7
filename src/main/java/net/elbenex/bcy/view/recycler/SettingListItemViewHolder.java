/*
 * Displays a Setting's name as the text of an item_setting row; binding changes nothing else in
 * the row.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.setting.Setting;

public class SettingListItemViewHolder extends BaseViewHolder<Setting>{

	View view = $(R.id.item);
	TextView text = $(R.id.item_text);
	
	public SettingListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_setting);
	}

	@Override
    public void setData(Setting data) {
		text.setText(data.getName());
    }
}

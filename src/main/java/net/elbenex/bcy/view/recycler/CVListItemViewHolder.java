/*
 * Fills an item_cv_select row with a voice entry's nickname and like count.
 */
package net.elbenex.bcy.view.recycler;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.TextViewW5;
import net.elbenex.bcy.entity.comic.ComicVoice;

public class CVListItemViewHolder extends BaseViewHolder<ComicVoice> {
	
	/**
	 * Field initializers run after the super constructor inflates the layout, so $ can find these
	 * views.
	 */
	TextViewW5 name = $(R.id.cv_name);
	TextViewW5 num = $(R.id.like_num);
	
	public CVListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_cv_select);
	}

	@Override
    public void setData(ComicVoice data){
		name.setText(data.getUser_nick_name());
		num.setText(data.getLike_num());
    }

}

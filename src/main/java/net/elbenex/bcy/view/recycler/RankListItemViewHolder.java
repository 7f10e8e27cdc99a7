/*
 * Shows one ranking entry in an item_main_rank row: its header image, loaded by Glide, and its
 * name.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.rank.Rank;

public class RankListItemViewHolder extends BaseViewHolder<Rank>{

	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView text = $(R.id.item_text);
	
	public RankListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_main_rank);
	}

	@Override
    public void setData(Rank data) {
		// The 1200x530 placeholder fills the image slot while the header loads.
		Glide.with(getContext()).load(data.getRank_header())
				.placeholder(R.drawable.image_default_1200x530)
				.into(img);
		text.setText(data.getRank_name());
    }
}

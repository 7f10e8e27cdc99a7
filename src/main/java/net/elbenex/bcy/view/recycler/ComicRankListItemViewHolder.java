/*
 * Fills a comic ranking row with the cover, name, intro and like count.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicEntity;

public class ComicRankListItemViewHolder extends BaseViewHolder<ComicEntity> {

	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView title = $(R.id.item_title);
	TextView desc = $(R.id.item_desc);
	TextView last = $(R.id.item_last);
	TextView like = $(R.id.item_like);
	
	public ComicRankListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_comic_rank);
	}

	@Override
    public void setData(ComicEntity data){
    	// Glide loads the comic_header cover, with the default image in place until it arrives.
    	Glide.with(getContext())
        	.load(data.getComic_header())
        	.placeholder(R.drawable.image_default_700x1000)
        	.into(img);
    	
    	title.setText(data.getComic_name());
    	
    	desc.setText(data.getComic_intro());
    	
    	// Cleared on every bind, so a recycled row never shows stale text in this slot.
    	last.setText("");
    	
    	// The like count shows as returned by getLike_num.
    	like.setText(data.getLike_num());
    }
}

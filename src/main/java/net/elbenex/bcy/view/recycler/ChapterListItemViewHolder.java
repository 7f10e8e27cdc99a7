/*
 * Draws a chapter cell with its section number, a blue or white border showing whether it is
 * cached, and an icon shown when the chapter has a voice track.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicChapter;

public class ChapterListItemViewHolder extends BaseViewHolder<ComicChapter> {
	
	View view = $(R.id.item);
	ImageView record = $(R.id.record);
	TextView num = $(R.id.num);
	
	public ChapterListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.comic_chapter_item);
	}

	@Override
    public void setData(ComicChapter data){
		// The border is reset on every bind, so recycled cells do not keep another chapter's cache
		// state.
		if(data.getHasCache()){
			view.setBackgroundResource(R.drawable.comic_chapter_item_border_blue);
		}else{
			view.setBackgroundResource(R.drawable.comic_chapter_item_border_white);
		}
		
		// Only the exact value "y" shows the icon, and any other value hides it. getIs_has_cv must
		// not return null, or equals throws.
		if(data.getIs_has_cv().equals("y")){
			record.setVisibility(View.VISIBLE);
		}else{
			record.setVisibility(View.GONE);
		}
		
		num.setText(data.getSection_num());
    }
}

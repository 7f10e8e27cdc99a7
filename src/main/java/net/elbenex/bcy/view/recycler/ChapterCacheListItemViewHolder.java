/*
 * Shows a chapter's section number with its download state, marking downloaded chapters in text
 * and background color.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicChapter;

public class ChapterCacheListItemViewHolder extends BaseViewHolder<ComicChapter> {
	
	View view = $(R.id.item);
	TextView chapterNum = $(R.id.item_chapter_num);
	TextView cacheState = $(R.id.item_chapter_state);
	
	public ChapterCacheListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_chapter_cache);
	}

	@Override
    public void setData(ComicChapter data){
		chapterNum.setText(data.getSection_num());

		// Both branches set the text and background, so a recycled row never keeps the previous
		// chapter's state.
		if(data.getHasCache()){
			// "已下载" marks a downloaded chapter on a blue background, and "未下载" marks one not yet
			// downloaded on the normal page color.
			cacheState.setText("已下载");
			view.setBackgroundResource(R.color.bg_blue);
		}else{
			cacheState.setText("未下载");
			view.setBackgroundResource(R.color.activity_bg_color);
		}
    }
}

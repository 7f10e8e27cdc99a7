/*
 * Shows a ComicChapter as a tile whose background and status icon depend on the chapter's pass
 * status, with the section number on top. setData picks both images from the status string in a
 * single switch and then sets the number.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicChapter;

public class PersonalChapterListItemViewHolder extends BaseViewHolder<ComicChapter> {
    View view;
    ImageView bg;
    ImageView status;
    TextView num;

    public PersonalChapterListItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_personal_chapter);

        view = $(R.id.item);
        bg = (ImageView) $(R.id.bg);
        status = (ImageView) $(R.id.status);
        num = (TextView) $(R.id.num);
    }

    @Override
    public void setData(final ComicChapter data) {
        // Matching is exact and case-sensitive. A null status throws NullPointerException, because
        // switching on a String calls hashCode. A status other than these four changes neither
        // image, so a recycled tile keeps the pictures from its earlier chapter.
        switch (data.getPass_status()) {
            case "audit":
                bg.setImageResource(R.drawable.chapter_item_audit_bg);
                status.setImageResource(R.drawable.chapter_item_audit);
                break;
            // "putOn" has no status icon, so a recycled holder's old one is cleared.
            case "putOn":
                bg.setImageResource(R.drawable.chapter_item_puton_bg);
                status.setImageDrawable(null);
                break;
            case "putOff":
                bg.setImageResource(R.drawable.chapter_item_putoff_bg);
                status.setImageResource(R.drawable.chapter_item_putoff);
                break;
            case "reject":
                bg.setImageResource(R.drawable.chapter_item_reject_bg);
                status.setImageResource(R.drawable.chapter_item_reject);
                break;
        }
        num.setText(data.getSection_num());
    }
}

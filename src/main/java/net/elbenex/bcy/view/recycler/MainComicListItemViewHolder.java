/*
 * Binds a comic entry into one of two columns with staggered heights. On each bind, setData takes
 * half the screen width and sets the cover height from the parity of the position, sizes the title
 * box from the same width, and then loads the cover through Glide with a placeholder chosen by the
 * same parity.
 */
package net.elbenex.bcy.view.recycler;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.tools.Utils;

public class MainComicListItemViewHolder extends BaseViewHolder<ComicEntity> {
    View view;
    ImageView img;
    TextView text;

    public MainComicListItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_main_comic);

        view = $(R.id.item);
        img = (ImageView) $(R.id.item_img);
        text  = (TextView) $(R.id.item_text);
    }

    @Override
    public void setData(final ComicEntity data) {
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels/2;

        ViewGroup.LayoutParams imgParams = img.getLayoutParams();
        int imgHeight;
        // Odd positions get the shorter 8/7 height and even positions the taller 10/7. Multiplying
        // before dividing keeps integer precision, so a width of 540 gives 4320 / 7 = 617 and 5400
        // / 7 = 771.
        if (getPosition()%2 != 0)
            imgHeight = width * 8/7;
        else
            imgHeight = width * 10/7;
        imgParams.height = imgHeight;
        img.setLayoutParams(imgParams);

        ViewGroup.LayoutParams textParams = text.getLayoutParams();
        // The title box is a fifth of the half-width minus the dip2px value for 40; with a width
        // of 540 and a result of 120 it is (540 - 120) / 5 = 84 high.
        int textWidth = width - Utils.dip2px(getContext(), 40);
        int textHeight = textWidth/5;
        textParams.height = textHeight;
        text.setLayoutParams(textParams);

        // The placeholder follows the same parity test as the height above, so the name in its
        // drawable carries the same proportion, 700 to 800 against 8/7 and 700 to 1000 against
        // 10/7.
        if (getPosition()%2 != 0)
            Glide.with(getContext()).load(data.getComic_header())
                    .placeholder(R.drawable.image_default_700x800)
                    .into(img);
        else
            Glide.with(getContext()).load(data.getComic_header())
                .placeholder(R.drawable.image_default_700x1000)
                .into(img);

        text.setText(data.getComic_name());
    }
}

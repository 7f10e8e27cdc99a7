/*
 * Binds a comic entry into a grid cell sized for three cells across. On every bind, setData works
 * out the cover height from the screen width, loads the cover with Glide and sets the name, so a
 * recycled holder gets its height recomputed each time.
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

public class ComicThemeListItemViewHolder extends BaseViewHolder<ComicEntity> {
    View view;
    ImageView img;
    TextView text;

    public ComicThemeListItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_comic_theme);

        view = $(R.id.item);
        img = (ImageView) $(R.id.item_img);
        text  = (TextView) $(R.id.item_text);
    }

    @Override
    public void setData(final ComicEntity data) {
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The value Utils.dip2px returns for 20 is taken off the screen width before dividing by
        // three; with a 1080 px screen and a result of 60, the width is (1080 - 60) / 3 = 340.
        int width = (dm.widthPixels - Utils.dip2px(getContext(), 20))/3;

        ViewGroup.LayoutParams imgParams = img.getLayoutParams();
        // The height is one and a half times the width, so 340 gives 340 * 3 / 2 = 510; only the
        // height is written back into the params.
        int imgHeight = width * 3/2;
        imgParams.height = imgHeight;
        img.setLayoutParams(imgParams);

        Glide.with(getContext()).load(data.getComic_header())
                .placeholder(R.drawable.image_default_700x1000)
                .into(img);

        text.setText(data.getComic_name());
    }
}

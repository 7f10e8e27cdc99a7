/*
 * Supplies the pages of a rolling banner: each page inflates banner_itme, shows one Ad's title and
 * its header image loaded through Glide, and makes the image tappable. The ad list comes either
 * from the caller or, with the one-argument constructor, from the application-wide ad data.
 * getCount and getView both index into that same list, so it must not shrink while the pager shows
 * it.
 */
package net.elbenex.bcy.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.TextViewW5;
import net.elbenex.bcy.entity.ad.Ad;
import net.elbenex.bcy.view.comic.ComicActivity;

public class BannerAdapter extends StaticPagerAdapter {
    private Context ctx;
    private List<Ad> list;

    public BannerAdapter(Context ctx,List<Ad> list){
        this.ctx=ctx;
        this.list=list;
    }

    public BannerAdapter(Context ctx){
        this.ctx=ctx;
        list= AppApplication.getApp().getAdlist().getTop_advertisement_list();

    }

    @Override
    public View getView(ViewGroup container, final int position) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.banner_itme, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
        TextViewW5 tx = (TextViewW5) view.findViewById(R.id.item_text);

        tx.setText(list.get(position).getTitle());



        // The placeholder drawable shows until the header image finishes loading.
        Glide.with(ctx).load(list.get(position).getHeader()).placeholder(R.drawable.image_default_1200x530).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the link types "url" and "comic" act; other strings fall through the switch
                // and the tap does nothing.
                switch (list.get(position).getLink_type()) {
                    case "url":
                        // A "url" ad hands its link value to whatever app handles ACTION_VIEW for
                        // that URI, e.g. a browser for an http link.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).getLink_value()));
                        ctx.startActivity(i);
                        break;
                    case "comic":
                        Intent mIntent=new Intent(ctx,ComicActivity.class);
                        // For a "comic" ad the link value is sent as the id; ComicActivity also
                        // gets the fixed type "comic" and is_mine "n".
                        mIntent.putExtra("id",list.get(position).getLink_value());
                        mIntent.putExtra("type", "comic");
                        mIntent.putExtra("is_mine", "n");
                        ctx.startActivity(mIntent);
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}

/*
 * Binds an EventEntity into the item_event row. setData loads the event's header image through
 * Glide, with the event placeholder showing until the image arrives, and then wires the link
 * button to that entry's link value.
 */
package net.elbenex.bcy.view.recycler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.event.EventEntity;
import net.elbenex.bcy.tools.Utils;

public class EventListItemViewHolder extends BaseViewHolder<EventEntity> {
    View view;
    ImageView img;
    Button linkButton;

    public EventListItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_event);

        view = $(R.id.item);
        img = (ImageView) $(R.id.item_event_img);
        linkButton = (Button) $(R.id.item_event_link);
    }

    @Override
    public void setData(final EventEntity data) {
        Glide.with(getContext()).load(data.getActive_header())
                .placeholder(R.drawable.event_default)
                .into(img);

        // Each bind sets a new listener that replaces the previous one. The listener captures the
        // final data, so a recycled holder's button opens the link of the entry bound most
        // recently rather than an earlier one.
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the parsed link. If no installed app handles the URI,
                // startActivity throws ActivityNotFoundException, and a toast says so.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getLink_value())));
                } catch (ActivityNotFoundException e) {
                    Utils.showToast(getContext(), "无法打开链接");
                }
            }
        });
    }
}

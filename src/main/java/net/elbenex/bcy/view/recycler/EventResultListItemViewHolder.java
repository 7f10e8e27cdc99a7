/*
 * Shows one EventResult as three text fields: the title, the creation time and the prize, each
 * copied straight from the entity in setData. The three views are looked up once in the
 * constructor and are reused whenever the holder is recycled for another result.
 */
package net.elbenex.bcy.view.recycler;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.event.EventResult;

public class EventResultListItemViewHolder extends BaseViewHolder<EventResult> {

    TextView title;
    TextView time;
    TextView result;

    public EventResultListItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_event_result);

        title = (TextView) $(R.id.item_title);
        time = (TextView) $(R.id.item_time);
        result = (TextView) $(R.id.item_result);
    }

    @Override
    public void setData(EventResult data) {
        title.setText(data.getActive_title());
        time.setText(data.getCreate_time());
        result.setText(data.getPrize());
    }
}

/*
 * Adapter for a list of Comment rows in the floor view; it passes its context to
 * RecyclerArrayAdapter and makes each row a FloorCommentListItemViewHolder.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.comment.Comment;

public class FloorCommentListAdapter extends RecyclerArrayAdapter<Comment> {
    public FloorCommentListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new FloorCommentListItemViewHolder(parent);
    }
}

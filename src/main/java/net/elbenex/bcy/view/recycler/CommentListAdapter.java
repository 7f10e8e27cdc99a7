package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.comment.Comment;

/**
 * Adapter with a single view type. Every row is a CommentListItemViewHolder, whatever
 * viewType is.
 */
public class CommentListAdapter extends RecyclerArrayAdapter<Comment> {
    public CommentListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentListItemViewHolder(parent);
    }
}

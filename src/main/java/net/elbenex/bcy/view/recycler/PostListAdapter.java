/*
 * Adapter for Post lists; it sends its context straight to RecyclerArrayAdapter, declares no
 * fields of its own, and builds every row as a PostListItemViewHolder whatever its viewType.
 */
package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.elbenex.bcy.entity.forum.Post;

public class PostListAdapter extends RecyclerArrayAdapter<Post> {
    public PostListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostListItemViewHolder(parent);
    }
}

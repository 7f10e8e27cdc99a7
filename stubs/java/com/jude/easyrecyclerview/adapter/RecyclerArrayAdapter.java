// Stand-in for the EasyRecyclerView library (com.jude.easyrecyclerview): only what this app calls.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An adapter over a list of T, with header rows before the data and one footer after it. The footer
 * (from setMore) asks for the next page when it is shown and turns into the setNoMore layout once a
 * page comes back empty, or into the setError layout after pauseMore. Every change notifies, so
 * EasyRecyclerView can stop its indicators.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    // Header rows use view types HEADER_TYPE - index.
    private static final int HEADER_TYPE = -1000;
    private static final int MORE_TYPE = -1;
    private static final int NO_MORE_TYPE = -2;
    private static final int ERROR_TYPE = -3;

    private final Context context;
    private final List<T> data = new ArrayList<>();
    private final List<ItemView> headers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView recyclerView;

    private int moreRes;
    private int noMoreRes;
    private int errorRes;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean noMore;
    private boolean error;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void addAll(Collection<? extends T> items) {
        int count = items == null ? 0 : items.size();
        if (count > 0) {
            data.addAll(items);
        }
        if (loading) {
            loading = false;
            noMore = count == 0;
        }
        error = false;
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        loading = false;
        noMore = false;
        error = false;
        notifyDataSetChanged();
    }

    /** A load failed: the footer shows the setError layout, even under no data, until the next addAll or clear. */
    public void pauseMore() {
        loading = false;
        error = true;
        notifyDataSetChanged();
    }

    public List<T> getAllData() {
        return data;
    }

    public void setMore(@LayoutRes int res, OnLoadMoreListener listener) {
        moreRes = res;
        loadMoreListener = listener;
    }

    public void setNoMore(@LayoutRes int res) {
        noMoreRes = res;
    }

    public void setError(@LayoutRes int res) {
        errorRes = res;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /** Headers are added while the screen is set up, before the list is laid out. */
    public void addHeader(ItemView view) {
        headers.add(view);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /** The footer shows only under data (after pauseMore, always), and only while it has a layout to show. */
    public int getFooterCount() {
        if (error) {
            return errorRes == 0 ? 0 : 1;
        }
        if (moreRes == 0 || data.isEmpty()) {
            return 0;
        }
        return noMore && noMoreRes == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE - position;
        }
        if (position >= headers.size() + data.size()) {
            return error ? ERROR_TYPE : noMore ? NO_MORE_TYPE : MORE_TYPE;
        }
        // Every data row gets view type 0 in this stub, unlike the library's adapter, which asks
        // its overridable getViewType(position) so that data rows can have different layouts.
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= HEADER_TYPE) {
            View view = headers.get(HEADER_TYPE - viewType).onCreateView(parent);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new BaseViewHolder(view);
        }
        if (viewType == MORE_TYPE || viewType == NO_MORE_TYPE || viewType == ERROR_TYPE) {
            int res = viewType == MORE_TYPE ? moreRes : viewType == NO_MORE_TYPE ? noMoreRes : errorRes;
            return new BaseViewHolder(LayoutInflater.from(context).inflate(res, parent, false));
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position - headers.size());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    return itemLongClickListener.onItemLongClick(position - headers.size());
                }
                return false;
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            holder.setData(data.get(position - headers.size()));
            return;
        }
        // Headers and the footer fill the whole row of a staggered grid.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager
                && !(lp instanceof StaggeredGridLayoutManager.LayoutParams
                        && ((StaggeredGridLayoutManager.LayoutParams) lp).isFullSpan())) {
            StaggeredGridLayoutManager.LayoutParams full =
                    new StaggeredGridLayoutManager.LayoutParams((ViewGroup.MarginLayoutParams) lp);
            full.setFullSpan(true);
            holder.itemView.setLayoutParams(full);
        }
        if (type <= HEADER_TYPE) {
            headers.get(HEADER_TYPE - type).onBindView(holder.itemView);
        } else if (type == MORE_TYPE && !loading && loadMoreListener != null) {
            // The footer is in sight: ask for the next page once, outside this layout pass.
            loading = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 0 ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}

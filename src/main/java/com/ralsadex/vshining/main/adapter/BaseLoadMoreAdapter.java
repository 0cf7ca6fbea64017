/*
 * RecyclerView adapter that shows a list of items followed, while more pages remain, by one footer
 * row showing either a progress view or a tappable failure text. Callers feed pages in through
 * setData, replaceData and addData. The hasMore and loadFailed flags decide whether the footer
 * exists and which state it shows. getItemViewType, createHolder and bindItem all route on the
 * footer type, and subclasses fill item rows in convert. Click and retry listeners must be set
 * before rows are created, because they are attached only when a holder is made.
 */
package com.ralsadex.vshining.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter {
    // View type of the trailing load-more footer.
    private static final int TYPE_LOAD_MORE = 0x444;
    /**
     * Returned by getTypeLayout when no item layout applies; createHolder then treats the layout
     * as not yet found and tries the footer lookup.
     */
    private static final int NULL_LAYOUT = 0;
    /**
     * When true, getItemCount adds one footer row after the items.
     */
    private boolean hasMore = false;
    /**
     * Selects the footer's failure state; addData(null) and setLoadFailed set it, and only
     * setLoadFailed(false) clears it.
     */
    private boolean loadFailed = false;
    protected Context context;
    protected List<T> items;
    private ItemTypeProvider<T> typeProvider;
    private LayoutInflater inflater;
    private int layoutRes;
    private OnItemClickListener<T> itemClickListener;
    private OnRetryListener retryListener;

    public BaseLoadMoreAdapter(Context context, int layoutRes) {
        this.context = context;
        items = new ArrayList<>();
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A listener that is still null at this moment is never attached to this holder, even if it is
     * set later.
     */
    private CommonViewHolder newViewHolder(View view, int viewType) {
        final CommonViewHolder holder = new CommonViewHolder(context, view);
        switch (viewType) {
            case TYPE_LOAD_MORE:
                bindRetry(holder);
                break;
            default:
                bindItemClick(holder);
        }
        return holder;
    }

    private boolean isHasMore() {
        return hasMore;
    }

    private void bindRetry(final CommonViewHolder holder) {
        if (retryListener != null) {
            holder.setOnClick(R.id.fail_text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the footer back to the progress view before asking for the retry,
                    // so the spinner shows at once.
                    showLoading(holder);
                    retryListener.onRetry();
                }
            });
        }
    }

    private int getLayoutIdForType(int viewType) {
        int layoutId = 0;
        switch (viewType) {
            case TYPE_LOAD_MORE:
                layoutId = R.layout.include_load_more;
                break;
        }
        return layoutId;
    }

    private void showLoading(CommonViewHolder holder) {
        holder.setVisible(R.id.fail_text, false);
        holder.setVisible(R.id.progress, true);
    }

    /**
     * Item rows use the constructor's layoutRes, or the provider's layout for the type when a
     * provider is present. The footer, and any type while items is empty, get NULL_LAYOUT, since
     * an empty list has only the footer row.
     */
    private int getTypeLayout(int viewType) {
        return !items.isEmpty() && viewType != TYPE_LOAD_MORE ?
                (typeProvider == null ? layoutRes : typeProvider.getLayoutRes(viewType)) : NULL_LAYOUT;
    }

    private void showFailed(CommonViewHolder holder) {
        holder.setVisible(R.id.fail_text, true);
        holder.setVisible(R.id.progress, false);
    }

    @Override
    public int getItemCount() {
        // Example: 20 items with hasMore true give 21 rows, the last being the footer; with
        // hasMore false the footer is gone even if loading failed.
        int count = items.size();
        if (isHasMore()) {
            count++;
        }
        return count;
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        int layoutId = getTypeLayout(viewType);
        if (layoutId == NULL_LAYOUT) {
            layoutId = getLayoutIdForType(viewType);
        }
        // Reached when neither lookup yields a layout, for example an item type created while
        // items is empty.
        if (layoutId == NULL_LAYOUT) {
            throw new RuntimeException("no recycle view holder layout for viewType = " + viewType);
        }
        return newViewHolder(inflater.inflate(layoutId, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    protected void bindItemClick(final CommonViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row shifted by later changes
                    // reports its current index in items.
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(v, position, items.get(position));
                }
            });
        }
    }

    public void bindItem(CommonViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_LOAD_MORE:
                if (loadFailed) {
                    showFailed(holder);
                } else {
                    showLoading(holder);
                }
                break;
            default:
                // Only positions below items.size() get a non-footer type, so this lookup stays in
                // range.
                convert(holder, items.get(position));
                break;
        }
    }

    protected abstract void convert(CommonViewHolder holder, T item);

    /**
     * The list must be non-null; hasMore and loadFailed are left as they are.
     */
    public void setData(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Appends a page. A null list instead marks the load as failed and keeps hasMore, so the
     * footer stays and rebinds into its failure text.
     */
    public void addData(List<T> list, boolean hasMore) {
        if (list != null) {
            this.hasMore = hasMore;
            items.addAll(list);
        } else {
            loadFailed = true;
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Positions at or past items.size() are the footer: with 20 items, position 20 is
        // TYPE_LOAD_MORE. Otherwise the provider's type is used, or the default type when there is
        // no provider.
        return position >= items.size() ? TYPE_LOAD_MORE :
                (typeProvider == null ? super.getItemViewType(position) : typeProvider.getItemType(position, items.get(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected void attachHolder(CommonViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        fullSpanIfEmpty(holder);
    }

    public void replaceData(List<T> list, boolean hasMore) {
        // hasMore is set before setData notifies, so the refreshed row count already includes or
        // drops the footer.
        setHasMore(hasMore);
        setData(list);
    }

    /**
     * Does not notify; the footer appears or goes at the next notify call.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Returns the live list, not a copy; edits to it need a notify call to show.
     */
    public List<T> getData() {
        return items;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((CommonViewHolder) holder);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * Does not notify; the footer shows the new state when it is next bound.
     */
    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    /**
     * In a staggered grid with no items, the attached row is the lone footer, which is stretched
     * across all spans; with items present, nothing changes.
     */
    protected void fullSpanIfEmpty(RecyclerView.ViewHolder holder) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams &&
                items.isEmpty()) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }


    public interface ItemTypeProvider<T> {
        int getLayoutRes(int type);

        int getItemType(int position, T item);
    }
}

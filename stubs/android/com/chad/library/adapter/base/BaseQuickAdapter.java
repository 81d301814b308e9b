/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x, written for this project: only what the app
 * calls. A RecyclerView adapter over a List<T>: subclasses bind one row in convert. It reports
 * item, long and child clicks with the row's index in the data list, can fade rows in the first
 * time they show, and can add a load-more footer as the last row.
 */
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** View type of the load-more footer; apart from the item types that the app uses. */
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE;

    protected Context mContext;
    protected List<T> mData;
    private final int rowLayout;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemChildClickListener childClickListener;

    private boolean fadeIn;
    private int lastFadedPosition = -1;

    private LoadMoreView footer;
    private RequestLoadMoreListener moreListener;
    private RecyclerView list;
    private boolean moreOn;
    private boolean hideFooterAtEnd;
    private int footerState = LoadMoreView.IDLE;

    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        rowLayout = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    /** Binds item to the row's views. */
    protected abstract void convert(K helper, T item);

    /** The view type of the data row at position. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** The layout of the data rows of viewType. */
    @LayoutRes
    protected int getLayoutId(int viewType) {
        return rowLayout;
    }

    public List<T> getData() {
        return mData;
    }

    /** Shows data instead of the current list, and starts load-more afresh. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        footerState = LoadMoreView.IDLE;
        lastFadedPosition = -1;
        notifyDataSetChanged();
    }

    /** Appends newData after the current rows (before the footer). */
    public void addData(@NonNull Collection<? extends T> newData) {
        int footersBefore = footerCount();
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size() + footerCount() - footersBefore);
    }

    /** Rows fade in the first time they show. */
    public void openLoadAnimation() {
        fadeIn = true;
    }

    public void closeLoadAnimation() {
        fadeIn = false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    /** Called by BaseViewHolder when a view given to addOnClickListener is tapped. */
    void onItemChildClick(View view, int position) {
        if (childClickListener != null) {
            childClickListener.onItemChildClick(this, view, position);
        }
    }

    // ---- load more ----

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        footer = loadMoreView;
    }

    /**
     * Turns load-more on: while the list is not empty, a footer follows the last row, and each
     * time it is bound while idle, listener is asked (on recyclerView's thread) for more.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int footersBefore = footerCount();
        moreListener = listener;
        list = recyclerView;
        moreOn = true;
        footerState = LoadMoreView.IDLE;
        notifyFooterChange(footersBefore);
    }

    /** Turns load-more on (afresh) or off. */
    public void setEnableLoadMore(boolean enable) {
        int footersBefore = footerCount();
        moreOn = enable;
        if (enable) {
            footerState = LoadMoreView.IDLE;
        }
        notifyFooterChange(footersBefore);
    }

    /** True while load-more is on, the list is not empty and loadMoreEnd has not been called. */
    public boolean isLoadMoreEnable() {
        return mayAskForMore() && footerState != LoadMoreView.ENDED;
    }

    /** The requested page has arrived: back to idle, so the footer asks again when bound. */
    public void loadMoreComplete() {
        setFooterState(LoadMoreView.IDLE);
    }

    /** The requested page failed: the footer shows its fail view, and a tap on it retries. */
    public void loadMoreFail() {
        setFooterState(LoadMoreView.FAILED);
    }

    /** Nothing more to load: the footer shows its end view. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** Nothing more to load: the footer shows its end view, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        hideFooterAtEnd = gone;
        setFooterState(LoadMoreView.ENDED);
    }

    private boolean mayAskForMore() {
        return moreListener != null && moreOn && !mData.isEmpty();
    }

    private int footerCount() {
        boolean hidden = footerState == LoadMoreView.ENDED && hideFooterAtEnd;
        return footer != null && mayAskForMore() && !hidden ? 1 : 0;
    }

    private void setFooterState(int status) {
        int footersBefore = footerCount();
        footerState = status;
        notifyFooterChange(footersBefore);
    }

    /** Tells the RecyclerView whether the footer (after the data rows) changed, came or went. */
    private void notifyFooterChange(int footersBefore) {
        int footersNow = footerCount();
        int position = mData.size();
        if (footersBefore == 1 && footersNow == 1) {
            notifyItemChanged(position);
        } else if (footersBefore == 1) {
            notifyItemRemoved(position);
        } else if (footersNow == 1) {
            notifyItemInserted(position);
        }
    }

    /** Marks load-more as loading and asks the listener once, outside the current layout pass. */
    private void askForMore() {
        footerState = LoadMoreView.LOADING;
        list.post(() -> {
            if (footerState == LoadMoreView.LOADING && moreListener != null) {
                moreListener.onLoadMoreRequested();
            }
        });
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return mData.size() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? getDefItemViewType(position) : FOOTER_VIEW_TYPE;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == FOOTER_VIEW_TYPE) {
            return holderOf(inflater.inflate(footer.getLayoutId(), parent, false));
        }
        K holder = holderOf(inflater.inflate(getLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(this, v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            return itemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && itemLongClickListener.onItemLongClick(this, v, position);
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    private K holderOf(View view) {
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() != FOOTER_VIEW_TYPE) {
            convert(holder, mData.get(position));
            return;
        }
        footer.convert(holder, footerState, v -> {
            askForMore();
            notifyItemChanged(mData.size());
        });
        if (footerState == LoadMoreView.IDLE) {
            askForMore();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (fadeIn && holder.getItemViewType() != FOOTER_VIEW_TYPE && position > lastFadedPosition) {
            lastFadedPosition = position;
            ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 0f, 1f).setDuration(300).start();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}

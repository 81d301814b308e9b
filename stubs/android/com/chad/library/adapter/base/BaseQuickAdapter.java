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
    private static final int LOADING_VIEW = 0x00000222;

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    private boolean mOpenAnimation;
    private int mLastAnimatedPosition = -1;

    private LoadMoreView mLoadMoreView;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoadMoreEnable;
    private boolean mLoadEndGone;
    private int mLoadMoreStatus = LoadMoreView.STATUS_DEFAULT;

    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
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
        return mLayoutResId;
    }

    public List<T> getData() {
        return mData;
    }

    /** Shows data instead of the current list, and starts load-more afresh. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        mLoadMoreStatus = LoadMoreView.STATUS_DEFAULT;
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Appends newData after the current rows (before the footer). */
    public void addData(@NonNull Collection<? extends T> newData) {
        int oldFooterCount = getLoadMoreViewCount();
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size() + getLoadMoreViewCount() - oldFooterCount);
    }

    /** Rows fade in the first time they show. */
    public void openLoadAnimation() {
        mOpenAnimation = true;
    }

    public void closeLoadAnimation() {
        mOpenAnimation = false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    /** Called by BaseViewHolder when a view given to addOnClickListener is tapped. */
    void onItemChildClick(View view, int position) {
        if (mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    // ---- load more ----

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    /**
     * Turns load-more on: while the list is not empty, a footer follows the last row, and each
     * time it is bound while idle, listener is asked (on recyclerView's thread) for more.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int oldFooterCount = getLoadMoreViewCount();
        mRequestLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadMoreEnable = true;
        mLoadMoreStatus = LoadMoreView.STATUS_DEFAULT;
        updateLoadMoreView(oldFooterCount);
    }

    /** Turns load-more on (afresh) or off. */
    public void setEnableLoadMore(boolean enable) {
        int oldFooterCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        if (enable) {
            mLoadMoreStatus = LoadMoreView.STATUS_DEFAULT;
        }
        updateLoadMoreView(oldFooterCount);
    }

    /** True while load-more is on, the list is not empty and loadMoreEnd has not been called. */
    public boolean isLoadMoreEnable() {
        return canLoadMore() && mLoadMoreStatus != LoadMoreView.STATUS_END;
    }

    /** The requested page has arrived: back to idle, so the footer asks again when bound. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
    }

    /** The requested page failed: the footer shows its fail view, and a tap on it retries. */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
    }

    /** Nothing more to load: the footer shows its end view. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** Nothing more to load: the footer shows its end view, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        mLoadEndGone = gone;
        setLoadMoreStatus(LoadMoreView.STATUS_END);
    }

    private boolean canLoadMore() {
        return mRequestLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty();
    }

    private int getLoadMoreViewCount() {
        boolean hidden = mLoadMoreStatus == LoadMoreView.STATUS_END && mLoadEndGone;
        return mLoadMoreView != null && canLoadMore() && !hidden ? 1 : 0;
    }

    private void setLoadMoreStatus(int status) {
        int oldFooterCount = getLoadMoreViewCount();
        mLoadMoreStatus = status;
        updateLoadMoreView(oldFooterCount);
    }

    /** Tells the RecyclerView whether the footer (after the data rows) changed, came or went. */
    private void updateLoadMoreView(int oldFooterCount) {
        int newFooterCount = getLoadMoreViewCount();
        int position = mData.size();
        if (oldFooterCount == 1 && newFooterCount == 1) {
            notifyItemChanged(position);
        } else if (oldFooterCount == 1) {
            notifyItemRemoved(position);
        } else if (newFooterCount == 1) {
            notifyItemInserted(position);
        }
    }

    /** Marks load-more as loading and asks the listener once, outside the current layout pass. */
    private void requestLoadMore() {
        mLoadMoreStatus = LoadMoreView.STATUS_LOADING;
        mRecyclerView.post(() -> {
            if (mLoadMoreStatus == LoadMoreView.STATUS_LOADING && mRequestLoadMoreListener != null) {
                mRequestLoadMoreListener.onLoadMoreRequested();
            }
        });
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? getDefItemViewType(position) : LOADING_VIEW;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == LOADING_VIEW) {
            return newViewHolder(inflater.inflate(mLoadMoreView.getLayoutId(), parent, false));
        }
        K holder = newViewHolder(inflater.inflate(getLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(this, v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && mOnItemLongClickListener.onItemLongClick(this, v, position);
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    private K newViewHolder(View view) {
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() != LOADING_VIEW) {
            convert(holder, mData.get(position));
            return;
        }
        mLoadMoreView.convert(holder, mLoadMoreStatus, v -> {
            requestLoadMore();
            notifyItemChanged(mData.size());
        });
        if (mLoadMoreStatus == LoadMoreView.STATUS_DEFAULT) {
            requestLoadMore();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (mOpenAnimation && holder.getItemViewType() != LOADING_VIEW && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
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

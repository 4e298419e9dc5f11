/*
 * Wraps another adapter and appends one footer row after its items to drive page-by-page loading.
 * The footer's view type is a layout resource id: the loading layout while hasMoreData is true,
 * and the no-more layout after a failed load. Binding a visible loading footer calls requestData
 * for the current page with the last search text, which hands the work to Onload. onSuccess
 * advances the page, and onFailure marks the end and notifies OnNoMoreCallback. Call resetPage
 * before starting over from page 0.
 */
package com.garsavel.mskt.video.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.mskt.video.R;

public class LoadMoreAdapterWrapper extends BaseAdapter {
    public interface OnNoMoreCallback {
        void onNomoreCallback();
    }

    /**
     * The next page to request. It starts at 0, grows by one per successful load, and only
     * resetPage sets it back to 0.
     */
    private int mPagePosition = 0;
    private Onload mOnLoad;
    private boolean hasMoreData = true;
    /**
     * True between requestData and its callback, so repeated footer binds do not start a second
     * load.
     */
    private boolean mLoading = false;
    OnNoMoreCallback mOnNoMoreCallback;
    private BaseAdapter mAdapter;
    /**
     * The last text passed to requestData, which footer-triggered loads reuse.
     */
    String mText;
    TextView tv_last_item;

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setmOnNoMoreCallback(OnNoMoreCallback mOnNoMoreCallback) {
        this.mOnNoMoreCallback = mOnNoMoreCallback;
    }

    public LoadMoreAdapterWrapper(BaseAdapter adapter, Onload onLoad) {
        this.mAdapter = adapter;
        this.mOnLoad = onLoad;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Footer view types are layout ids, so they must not equal any view type the wrapped
        // adapter returns. All other types are created by the wrapped adapter.
        if (viewType == R.layout.list_item_no_more) {
            Log.d("zzj","onCreateViewHolder=list_item_no_more");
            view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new NoMoreItemVH(view);
        } else if (viewType == R.layout.list_item_loading) {
            Log.d("zzj","onCreateViewHolder=list_item_loading=="+hasMoreData);
            view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new LoadingItemVH(view);
        }
        Log.d("zzj","onCreateViewHolder="+viewType);
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingItemVH) {
            // A footer at position 0 means the wrapped list is empty. It is hidden and starts no
            // load, so the first page must be requested by calling requestData directly.
            if (position == 0) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                // Reaching the footer requests the current page, using the last search text.
                if (!mLoading) {
                    requestData(mPagePosition, mText);
                }
            }

        } else if (holder instanceof NoMoreItemVH) {
            Log.d("dz", "onBindViewHolder=" + position + holder);
            if (position == 0) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                Log.d("dz", "position=" + position);
                holder.itemView.setVisibility(View.GONE);
                Log.d("dz", "itemView.isShown()=" + holder.itemView.isShown());
            }
        } else {
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    public void requestData(int pagePosition, String text) {
        mText = text;
        if (mOnLoad != null) {
            mLoading = true;
            // On success mPagePosition goes up by one whatever page was passed in, for example
            // from 0 to 1, so the next footer bind asks for page 1.
            mOnLoad.load(pagePosition, mText, new ILoadCallback() {
                @Override
                public void onSuccess() {
                    Log.d("zzj", "mOnLoad=" + pagePosition + ",pageSize=50，text=" + mText);
                    mLoading = false;
                    notifyDataSetChanged();// 刷新加载更多的状态
                    mPagePosition = mPagePosition + 1;
                    hasMoreData = true;
                }

                @Override
                public void onFailure() {
                    mLoading = false;
                    notifyDataSetChanged();
                    // After a failure, getItemViewType turns the footer into the no-more type, so
                    // binding no longer triggers loads.
                    hasMoreData = false;
                    if (mOnNoMoreCallback != null) {
                        mOnNoMoreCallback.onNomoreCallback();
                    }

                }
            });

        }
    }

    /**
     * Resets only the page index. hasMoreData and the stored text keep their values.
     */
    public void resetPage() {
        mPagePosition = 0;
    }

    public void setTv_last_item(TextView tv_last_item) {
        this.tv_last_item = tv_last_item;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 20 wrapped items, the footer is position
        // 20.
        if (position == getItemCount() - 1) {

            if (hasMoreData) {
                Log.d("dz", "View.GONE");
                return R.layout.list_item_loading;
            } else {
                Log.d("dz", "View.VISIBLE");
                return R.layout.list_item_no_more;
            }
        }
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + 1; // one more for loading at the bottom
    }

    static class NoMoreItemVH extends RecyclerView.ViewHolder {
        public NoMoreItemVH(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class LoadingItemVH extends RecyclerView.ViewHolder {
        public LoadingItemVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}

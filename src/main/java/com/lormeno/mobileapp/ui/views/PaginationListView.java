package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lormeno.mobileapp.components.framework.BaseListAdapter;

import java.util.List;

/**
 * PaginationListView adds support for loading items one page at a time while the user scrolls down.
 * Call {@link #setPaginationListener} to be notified when new items need to be loaded.
 * This view will show a <code>LoadingView</code> while a request is in progress.
 *
 */
public class PaginationListView extends ListView {

    private boolean bIsLoading;
    /**
     * Defaults to false, so nothing is requested until setHasMoreItems(true) is called.
     */
    private boolean bHasMoreItems;
    private LoadingView mLoadingView;
    private PaginationListener mPaginationListenerListener;
    private AbsListView.OnScrollListener mOnScrollListener;

    public interface PaginationListener {

        void onLoadMoreItems();
    }

    public PaginationListView(Context context) {
        super(context);
        init();
    }

    public PaginationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaginationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets a listener that will notify you when new items need to be loaded.
     *
     * @param paginationListenerListener listener that will be notified when new items need to be loaded.
     */
    public void setPaginationListener(PaginationListener paginationListenerListener) {
        mPaginationListenerListener = paginationListenerListener;
    }

    /**
     * @return True if this view is currently loading new items. False otherwise.
     */
    public boolean isLoading() {
        return bIsLoading;
    }

    /**
     * Sets whether this view is currently loading new items.
     *
     * @param isLoading boolean to represent whether this view is currently loading new items.
     */
    public void setIsLoading(boolean isLoading) {
        bIsLoading = isLoading;
    }

    /**
     * Sets whether more items can be loaded.
     *
     * @param hasMoreItems A boolean to represent whether more items can be loaded
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        bHasMoreItems = hasMoreItems;
        if (!bHasMoreItems) {
            removeFooterView(mLoadingView);
        }
        else if (getFooterViewsCount() == 0) {
            addFooterView(mLoadingView);

            // Set the wrapped adapter again so the re-added footer is shown.
            ListAdapter adapter = ((HeaderViewListAdapter) this.getAdapter()).getWrappedAdapter();
            setAdapter(adapter);
        }

    }

    /**
     * @return A boolean to represent whether more items can be loaded.
     */
    public boolean hasMoreItems() {
        return bHasMoreItems;
    }

    /**
     * Call this when you are done loading a page of new items.
     *
     * @param hasMoreItems Whether there are more items to load.
     * @param newItems     A list of new items. Can be empty or null if there are no new items.
     */
    public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems) {
        // The footer is updated before the loading flag is cleared.
        setHasMoreItems(hasMoreItems);
        setIsLoading(false);

        // Does this view have more items to show?
        if (newItems != null && newItems.size() > 0) {
            // Add the items to our list
            ListAdapter adapter = ((HeaderViewListAdapter) this.getAdapter()).getWrappedAdapter();
            // New items are appended only when the wrapped adapter is a BaseListAdapter. Otherwise
            // they are dropped.
            if (adapter instanceof BaseListAdapter) {
                BaseListAdapter wrappedAdapter = (BaseListAdapter) adapter;
                wrappedAdapter.addMoreItems(newItems);
            }
        }
    }

    private void init() {
        bIsLoading = false;
        mLoadingView = new LoadingView(getContext());
        // This is added before any setAdapter so that ListView wraps the adapter, which the casts
        // above rely on.
        addFooterView(mLoadingView);

        // super is used because the overridden setter below only stores the caller's listener.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // For example, first 10 plus 5 visible gives 15, which equals a total of 15 at the
                // bottom. The total includes the footer.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // The flag is set before the callback so further scroll events don't request the
                // same page again. Loading resumes only after onFinishLoading or
                // setIsLoading(false).
                if (!bIsLoading && bHasMoreItems && (lastInScreen == totalItemCount) && mPaginationListenerListener != null) {
                    // Notify that we need to load more items
                    bIsLoading = true;
                    mPaginationListenerListener.onLoadMoreItems();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Store the listener.
        mOnScrollListener = l;
    }
}

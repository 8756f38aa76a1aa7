package com.dorderix.mythoughtsandstories;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number (1, 2, ...) when the list is scrolled to within a
 * few items of its end. The first page is the one loaded before any scrolling; a new adapter on
 * the list starts the paging again.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // how many items from the end the next page is asked for
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    // true while a page is asked for and has not arrived yet
    private boolean loading = true;
    private RecyclerView.Adapter<?> adapter;

    /**
     * The list's layout manager is read at each scroll, as a screen may give the list a new one.
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
    }

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        // Grid rows hold several items, so the threshold counts whole rows: with 3 spans it
        // becomes 15 items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // A GridLayoutManager is also a LinearLayoutManager, so lists built with either
        // constructor pass this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // A new adapter is a new list: paging starts again from its first page.
        if (view.getAdapter() != adapter) {
            adapter = view.getAdapter();
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }
        // More items than before: the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: 20 items, last visible position 16 and threshold 5 give 21 > 20, so the next
        // page is asked for.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // Set after the call, so no further page is asked for until the item count grows.
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}

/*
 * Drives paging for a vertical list. On each scroll event, onScrolled reads the layout manager's
 * positions and calls loadMoreItems once the last loaded item is in view. Subclasses report their
 * loading and last-page state through isLoading and isLastPage.
 */
package uk.co.ixbevel.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RotaScrollListener extends RecyclerView.OnScrollListener {
    public static final int PAGE_START = 1;
    private static final int PAGE_SIZE = 10;
    private final LinearLayoutManager layoutManager;

    public RotaScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // Load the next page once the end of a full page has been scrolled into view
        if (!isLoading() && !isLastPage() && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
            // Example: 10 items loaded, first visible position 3 and 7 children visible gives 3 +
            // 7 = 10 >= 10, so the next page is requested; with fewer than PAGE_SIZE items loaded
            // it never triggers.
            loadMoreItems();
        }

        if (isLastPage() && !isLoading()) {
            // Runs on every scroll event after the last page, so showNoItemsMsg may be called many
            // times.
            showNoItemsMsg();
        }

    }

    protected abstract void loadMoreItems();

    protected abstract void showNoItemsMsg();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}

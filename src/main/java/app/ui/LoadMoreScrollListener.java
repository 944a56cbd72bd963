/*
 * Watches a RecyclerView's scroll state and, each time scrolling settles, finds the position of
 * the last fully visible item and compares it with the item count. The check is skipped while the
 * LoadMoreRecyclerView's loading flag is set.
 */
package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorneno.remotecamera.csjad.view.LoadMoreRecyclerView;

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final LoadMoreRecyclerView loadMoreView;

    public LoadMoreScrollListener(LoadMoreRecyclerView loadMoreRecyclerView) {
        this.loadMoreView = loadMoreRecyclerView;
    }

    /**
     * A staggered grid reports one last position per span, so the largest one marks how far the
     * list reaches, e.g. {3, 5, -1} gives 5. An empty array gives Integer.MIN_VALUE.
     */
    private final int findMax(int[] positions) {
        int max = Integer.MIN_VALUE;
        for (int position : positions) {
            if (position > max) {
                max = position;
            }
        }
        return max;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state counts, so the check runs once per settled scroll and not on every
        // frame.
        if (recyclerView == null || recyclerView.getLayoutManager() == null || newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        LoadMoreRecyclerView loadMoreRecyclerView = this.loadMoreView;
        if (loadMoreRecyclerView.loading) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Stays -1 for layout managers other than these two. With an empty list getItemCount() - 1
        // is also -1, so the comparison below matches.
        int lastPosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        } else {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                lastPosition = findMax(staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]));
            }
        }
        // Matches when the final item is fully on screen, e.g. 20 items with last visible position
        // 19.
        if (lastPosition == layoutManager.getItemCount() - 1) {
            loadMoreRecyclerView.getClass();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}

/*
 * Lists which adapter positions of a RecyclerView are on screen; the view must use a
 * LinearLayoutManager, or the cast fails.
 */
package ns;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewUtils {

    /** The adapter positions from the first to the last visible row. */
    public static List<Integer> getVisiblePositions(Context context, RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        List<Integer> positions = new ArrayList<>();
        int last = layoutManager.findLastVisibleItemPosition();
        // When nothing is laid out, the first position is -1, so the i >= 0 test gives an empty
        // list. For example, first 2 and last 5 give [2, 3, 4, 5].
        for (int i = layoutManager.findFirstVisibleItemPosition(); i >= 0 && i <= last; i++) {
            positions.add(i);
        }
        return positions;
    }
}

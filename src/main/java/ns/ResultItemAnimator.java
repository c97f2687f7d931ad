/*
 * Default RecyclerView item animator, with only the row-removal duration changed to 250 ms.
 */
package ns;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Removes result rows over 250 ms, the delay the result page waits before its next step.
 */
public class ResultItemAnimator extends DefaultItemAnimator {

    public ResultItemAnimator() {
        setRemoveDuration(250);
    }
}

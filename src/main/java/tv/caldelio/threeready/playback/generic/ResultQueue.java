/*
 * A LinkedBlockingQueue of command results, with purge to drain it in one call.
 */
package tv.caldelio.threeready.playback.generic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import tv.caldelio.threeready.playback.generic.results.Result;

public class ResultQueue extends LinkedBlockingQueue<Result> {
    /**
     * Method to retrieve all queue items.
     *
     * @return Collection of items which were present in the queue.
     */
    public Collection<Result> purge() {
        // The size is only a snapshot used to size the list and skip work when empty; polling goes
        // on until the queue is empty, so results added meanwhile are returned too.
        int size = this.size();
        if (size > 0) {
            List<Result> dispatchable = new ArrayList<>(size);

            while (true) {
                Result result = this.poll();
                if (result == null) {
                    return dispatchable;
                }
                dispatchable.add(result);
            }
        } else {
            // The shared immutable empty list is returned, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    private static final long serialVersionUID = -4355953418185867870L;
}

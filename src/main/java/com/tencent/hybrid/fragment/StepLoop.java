/*
 * Runs one runner again and again until it returns something other than 0, then hands that value
 * back.
 */
package com.tencent.hybrid.fragment;

import android.os.Bundle;

/** Runs steps while they return 0; -1 (all done) or another value (wait) ends the run. */
public class StepLoop {
    public interface StepRunner {
        int run(Bundle param);
    }

    private final StepRunner runner;

    public StepLoop(StepRunner runner) {
        this.runner = runner;
    }

    /** Returns the result that ended the run; calling again resumes at the next step. */
    public int execute(Bundle param) {
        int result;
        // The loop keeps no position of its own. The runner must move to its next step itself,
        // because a runner that keeps returning 0 keeps the loop going.
        do {
            result = runner.run(param);
        } while (result == 0);
        return result;
    }
}

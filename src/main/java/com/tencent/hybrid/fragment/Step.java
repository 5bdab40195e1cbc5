/*
 * A single page-building step whose return value decides whether building goes on.
 */
package com.tencent.hybrid.fragment;

import android.os.Bundle;

/** One step of building a hybrid page: 0 goes on to the next step, anything else stops the loop. */
public interface Step {
    int run(Bundle savedInstanceState);
}

// Stand-in for GrowingIO's VdsAgent (com.growingio.android.sdk.agent, an analytics service): the
// click hook does nothing.
package com.growingio.android.sdk.agent;

import android.view.View;

public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }
}

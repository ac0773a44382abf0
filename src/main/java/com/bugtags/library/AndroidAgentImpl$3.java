/*
 * Callback built around a host: it reports a fixed window size and tells callers to skip any view
 * tagged with the FAB view tag string.
 */
package com.bugtags.library;

import android.graphics.Point;
import android.view.View;

import com.bugtags.library.obfuscated.a_2;
import com.bugtags.library.obfuscated.g;
import com.bugtags.library.obfuscated.h;

public class AndroidAgentImpl$3 implements h.a_2
{

    final a_2 host;

    public AndroidAgentImpl$3(a_2 agenthost)
    {
        host = agenthost;
    }

    @Override
    public Point adjustWindowSize(Point point)
    {
        // The incoming point is ignored; the result depends only on g.s() and g.r().
        return new Point(g.s(), g.r());
    }

    @Override
    public boolean shouldIgnore(View view)
    {
        // A null view is never ignored, and equals is called on the constant, so a null tag yields
        // false.
        return view != null && "X-COM-BUGTAGS-FAB-VIEW-TAG".equals(view.getTag());
    }
}

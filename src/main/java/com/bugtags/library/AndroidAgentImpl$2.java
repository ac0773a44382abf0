/*
 * Runnable that, when run, reaches the host's start callback through a_2.a, aD and
 * getStartCallback, and invokes it.
 */
package com.bugtags.library;

import com.bugtags.library.obfuscated.a_2;

public class AndroidAgentImpl$2 implements Runnable
{

    final a_2 host;

    public AndroidAgentImpl$2(a_2 agenthost)
    {
        host = agenthost;
    }

    @Override
    public void run()
    {
        a_2.a(host).aD().getStartCallback().run();
    }
}

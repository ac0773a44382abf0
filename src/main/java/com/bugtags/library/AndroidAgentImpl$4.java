/*
 * Listener run on issue creation: it passes a message naming the current thread to n.d, then runs
 * the Runnable that aK returns for the host, if it is not null.
 */
package com.bugtags.library;

import com.bugtags.library.obfuscated.a_2;
import com.bugtags.library.obfuscated.cr;
import com.bugtags.library.obfuscated.n;

public class AndroidAgentImpl$4 implements cr.a_2
{

    final a_2 host;

    public AndroidAgentImpl$4(a_2 agenthost)
    {
        host = agenthost;
    }

    @Override
    public void onIssueCreate()
    {
        n.d((new StringBuilder()).append("Initializer:").append(Thread.currentThread().toString()).toString(), new Object[0]);
        if (a_2.a(host).aK() != null)
        {
            // Exceptions from the callback are printed and swallowed, so they never escape
            // onIssueCreate.
            try
            {
                a_2.a(host).aK().run();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }
}

/*
 * Listener run when an issue is sent: it passes the current thread's name to n.d, then runs the
 * Runnable that aJ returns for the host, if it is not null.
 */
package com.bugtags.library;

import com.bugtags.library.obfuscated.a_2;
import com.bugtags.library.obfuscated.ct;
import com.bugtags.library.obfuscated.n;

public class AndroidAgentImpl$5 implements ct.a_2
{

    final a_2 host;

    public AndroidAgentImpl$5(a_2 agenthost)
    {
        host = agenthost;
    }

    @Override
    public void onIssueSent()
    {
        // The thread name goes in as an argument here, not appended to the message.
        n.d((new StringBuilder()).append("Initializer:").toString(), Thread.currentThread().toString());
        if (a_2.a(host).aJ() != null)
        {
            // A failing callback is printed and swallowed, so the exception never escapes
            // onIssueSent.
            try
            {
                a_2.a(host).aJ().run();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }
}

// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): WeChat's answer;
// errCode 0 is success, -1 failure, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}

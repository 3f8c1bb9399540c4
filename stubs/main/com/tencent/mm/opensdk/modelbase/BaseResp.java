package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat open SDK's BaseResp: the base of WeChat's answers. */
public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}

package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat open SDK's BaseReq: the base of requests sent to WeChat. */
public abstract class BaseReq {
}

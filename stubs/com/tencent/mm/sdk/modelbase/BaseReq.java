// Stand-in for the WeChat SDK's request base type (the WeChat app is not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}

// Stand-in for the WeChat SDK's response base type: errCode 0 = done, -2 = cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}

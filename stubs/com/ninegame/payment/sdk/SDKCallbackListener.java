// Stand-in for the 9game payment SDK, which no registry here serves: only what XComics calls. See SDKCore.java.
package com.ninegame.payment.sdk;

public interface SDKCallbackListener
{
	void onSuccessful(int iRequestCode, Response response);

	void onErrorResponse(SDKError sdkError);
}

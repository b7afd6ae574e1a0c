// Stand-in for the 9game payment SDK, which no registry here serves: only what XComics calls. See SDKCore.java.
package com.ninegame.payment.sdk;

public class SDKError extends Exception
{
	public SDKError(String strMessage) { super(strMessage); }
}

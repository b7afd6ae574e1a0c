// Stand-in for the 9game payment SDK, which no registry here serves: only what XComics calls. See SDKCore.java.
package com.ninegame.payment.sdk;

public class Response
{
	private final int m_iType;

	Response(int iType) { m_iType = iType; }

	public int getType() { return m_iType; }
}

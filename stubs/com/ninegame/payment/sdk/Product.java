// Stand-in for the 9game payment SDK, which no registry here serves: only what XComics calls. See SDKCore.java.
package com.ninegame.payment.sdk;

public class Product
{
	private final String m_strID;

	Product(String strID) { m_strID = strID; }

	public String getId() { return m_strID; }
}

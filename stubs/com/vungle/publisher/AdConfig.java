// Stand-in for the Vungle SDK 5, which no registry here serves: only what XComics calls. See VunglePub.java.
package com.vungle.publisher;

public class AdConfig
{
}

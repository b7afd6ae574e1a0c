// Stand-in for the Vungle SDK 5, which no registry here serves: only what XComics calls. See VunglePub.java.
package com.vungle.publisher;

public interface VungleAdEventListener
{
	void onAdEnd(String placementId, boolean completed, boolean byUser);

	void onAdStart(String placementId);

	void onUnableToPlayAd(String placementId, String reason);

	void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);
}

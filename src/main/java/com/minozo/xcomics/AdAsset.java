/*
 * Contract for an ad source: AdManager calls Initialize once when adding it, then Show and
 * lifecycle callbacks.
 */
package com.minozo.xcomics;

import android.app.Activity;

public abstract class AdAsset
{
    protected final String TAG = AdAsset.class.getSimpleName();
    public abstract void Initialize( Activity kActivity );

    public abstract void Show();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();
}

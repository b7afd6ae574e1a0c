/*
 * Runs work on the main thread: at once when the caller is already on it, otherwise posted to a
 * main-looper handler to run later.
 */
package com.minozo.xcomics;

import android.os.Handler;
import android.os.Looper;

public class Utils
{
  private static Handler m_kHandler = new Handler(Looper.getMainLooper());

  public static void runOnUiThread(Runnable runnable) {
    if (isUiThread()) {
      runnable.run();
    } else {
      m_kHandler.post(runnable);
    }
  }

  public static boolean isUiThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }
}

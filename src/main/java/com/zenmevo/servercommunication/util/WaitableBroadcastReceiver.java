package com.zenmevo.servercommunication.util;

import android.content.BroadcastReceiver;

/**
 This is a Wrapper to use as a broadcast receiver which needs to be checked for being received
 */
public abstract class WaitableBroadcastReceiver extends BroadcastReceiver {

      /**
       * Starts false. Subclasses set it, and nothing here resets it.
       */
      protected boolean received = false;

      public boolean getReceived() {
            return received;
      }

}

package com.zenmevo.servercommunication.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 This is a centralized class of AsyncTask to make executing in parallel easier.
 OS version >= HONEYCOMB runs all tasks in parallel, below versions run them serial!
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

      /**
       Subclasses should use this method to run requests in parallel
       */
      @SuppressLint("NewApi")
      public void executeOnBestExecutor(Params... params) {

            // From Honeycomb on, execute() queues every task on one serial executor, so the thread
            // pool is named explicitly here; executeOnExecutor does not exist on older releases.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                  executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                  execute(params);
      }

}

/*
 * When the inherited preference load reports completion, this starts MainActivity from the
 * loading-screen activity it was given.
 */
package com.valvaren.pianolite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvaren.task.PreferenceLoadTask;

class LoadingScreenTask extends PreferenceLoadTask { 
  final LoadingScreenActivity activity; 
  
    public LoadingScreenTask (LoadingScreenActivity activity, Context ctx, SharedPreferences prefs) {
        super(ctx, prefs); 
        this.activity = activity; 
    } 
  
    @Override
    protected void onLoadFinished(Boolean result) { 
      // The result is passed on to the superclass and not checked, so MainActivity starts whatever
      // the load returned.
      super.onLoadFinished(result); 
        Intent intent = new Intent(activity, 
            MainActivity.class); 
      activity.startActivity(intent); 
    } 
}

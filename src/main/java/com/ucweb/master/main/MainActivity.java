/*
 * Main activity whose behaviour comes from MainComponent; start opens it from any context with a
 * chosen entry.
 */
package com.ucweb.master.main;

import android.content.Context;
import android.content.Intent;

import com.ucweb.base.app.ActivityBase;
import com.ucweb.base.app.ActivityComponent;

public class MainActivity
  extends ActivityBase
{
  public static void start(Context paramContext, int paramInt)
  {
    Intent localIntent = new Intent(paramContext, MainActivity.class);
    // NEW_TASK lets a non-activity context, such as a service or receiver, start the activity.
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    localIntent.putExtra("entry_id", paramInt);
    // The entry_id extra also decides in MainController.start whether a poster shows.
    localIntent.putExtra("entry_from", 1);
    paramContext.startActivity(localIntent);
  }
  
  @Override
  protected final ActivityComponent createComponent()
  {
    return new MainComponent(this);
  }
}

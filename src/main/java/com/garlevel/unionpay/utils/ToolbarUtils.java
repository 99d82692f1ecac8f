/*
 * Sets up an activity's toolbar from fixed view ids in its layout. setupToolbar must run first,
 * because setBackIcon uses the support action bar that it installs. getTitleView looks up a
 * separate title TextView, which can be null if the layout lacks that id.
 */
package com.garlevel.unionpay.utils;

import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.garlevel.unionpay.R;

public final class ToolbarUtils {
  private static boolean appBarOutlineEnabled = true;
  private static boolean appBarFlag = false;

  //setup toolbar
  public static Toolbar setupToolbar(AppCompatActivity context) {
    // The layout must contain x_toolbar; getSupportActionBar on the next lines returns the action
    // bar that setSupportActionBar has just installed.
    Toolbar toolbar = context.findViewById(R.id.x_toolbar);
    context.setSupportActionBar(toolbar);
    context.getSupportActionBar().setTitle("");
    context.getSupportActionBar().setElevation(0);
    // View elevation exists only from API 21, so older versions rely on the action bar call above.
    if (Build.VERSION.SDK_INT >= 21)
      toolbar.setElevation(0);

    if (!appBarOutlineEnabled) {
      AppBarLayout appBarLayout = context.findViewById(R.id.x_appbarlayout);
      if (Build.VERSION.SDK_INT >= 21 && appBarLayout != null)
        appBarLayout.setOutlineProvider(null);
    }
    return toolbar;
  }

  /**
   * set the home-as-up icon, falling back to the default back arrow
   */
  public static void setBackIcon(AppCompatActivity context, int homeicon) {
    context.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ActionBar actionBar = context.getSupportActionBar();
    // A resource id of 0 or less selects the AppCompat default back arrow instead.
    if (homeicon > 0)
      actionBar.setHomeAsUpIndicator(homeicon);
    else
      actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
  }


  // return the tittle view of toolbar
  public static TextView getTitleView(AppCompatActivity context) {
    TextView title = context.findViewById(R.id.x_toolbar_tittle_tv);
    return title;
  }

}

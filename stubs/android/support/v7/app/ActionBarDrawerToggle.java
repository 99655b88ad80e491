// Stand-in for appcompat-v7's android.support.v7.app.ActionBarDrawerToggle, which no Maven registry
// serves: the framework action bar's home button shows as up and describes what a tap on it does
// to the drawer (open it or close it).
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        mActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Only sets the content description here; appcompat's syncState also sets the drawer indicator
     * to match the drawer.
     */
    public void syncState() {
        setDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START)
                ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /**
     * Empty here; appcompat's toggle moves its drawer-arrow indicator with slideOffset.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setDescription(mCloseDrawerContentDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setDescription(mOpenDrawerContentDescRes);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void setDescription(int contentDescRes) {
        mActivity.getActionBar().setHomeActionContentDescription(contentDescRes);
    }
}

/*
 * Supplies exactly two pages to a view pager: a dashboard fragment at position 0 and a scanning
 * fragment at position 1. Both fragments are created once, together with the adapter, and the
 * pager gets those same instances each time it asks for a page.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorlatec.storage.cleaner.dupfilesremover.views.fragments.DashboardFragment;
import com.lorlatec.storage.cleaner.dupfilesremover.views.fragments.ScanningFragment;

public class FixedViewPagerAdapter extends FragmentStatePagerAdapter {

    private DashboardFragment dashboardFragment = new DashboardFragment();
    private ScanningFragment scanningFragment = new ScanningFragment();

    public FixedViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public DashboardFragment getDashboardFragment() {
        return dashboardFragment;
    }

    /**
     * Affects only later getItem calls for position 0.
     */
    public void setDashboardFragment(DashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return dashboardFragment;
            case 1:
                return scanningFragment;
        }
        // Positions other than 0 and 1 return null; getCount keeps the pager from asking for them.
        return null;
    }

    public int getCount() {
        return 2;
    }
}

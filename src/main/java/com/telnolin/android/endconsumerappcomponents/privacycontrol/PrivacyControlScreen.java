/*
 * Builds the privacy-control submenu screen: two fixed tabs kept in step with a ViewPager, with
 * the apps list on the first page and the permissions list on the second. getFeatureStatus asks
 * FeatureStatusStorage for the privacy status on each call, and getLayout supplies the screen's
 * layout. init logs an analytics event and sets the submenu title. It builds the tabs, the pager
 * and their listeners only while the TabLayout is still empty, so calling init again adds no
 * duplicate tabs or listeners.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlAppsFragment;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.permissions.PrivacyControlPermissionsFragment;
import com.telnolin.android.endconsumerappcomponents.safetystatus.FeatureStatusStorage;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;

public final class PrivacyControlScreen extends TorrilixSubMenuFragment {

    @Override
    protected int getLayout() {
        return R.layout.privacy_control_screen;
    }

    @Override
    protected FeatureStatus getFeatureStatus() {
        // Passes the hosting activity, which getActivity returns as null when the fragment is not
        // attached.
        return FeatureStatusStorage.updatePrivacyStatus(getActivity());

    }


    @Override
    protected void init() {
        // The analytics event is logged only when a context is available. The rest of init runs
        // either way.
        if (getContext() != null)
            FirebaseAnalytics.getInstance(getContext()).logEvent("PrivacyControl_screen_init", null);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        setFragmentData(R.string.main_menu_privacy_control);

        // Guards the whole setup. On a second init the tabs already exist, so the existing adapter
        // and listeners stay in place.
        if (tabLayout.getTabCount() == 0) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.apps)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.permissions_title)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            // The page count is read after both tabs are added, so it is 2. The child fragment
            // manager ties the pages to this fragment's lifecycle.
            final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            // This listener and the tab listener below sync in both directions: swiping a page
            // selects its tab, and tapping a tab moves the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // Opens on the apps page.
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Creates page fragments on demand from their position. getCount, fixed at construction,
     * limits which positions the pager asks for.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {

        int tabsCount;

        public PagerAdapter(FragmentManager fm, int tabsCount) {
            super(fm);
            this.tabsCount = tabsCount;
        }

        @Override
        public Fragment getItem(int position) {

            // The positions match the order in which the tabs were added: 0 is apps and 1 is
            // permissions.
            switch (position) {

                case 0:
                    return new PrivacyControlAppsFragment();

                case 1:
                    return new PrivacyControlPermissionsFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabsCount;
        }
    }
}

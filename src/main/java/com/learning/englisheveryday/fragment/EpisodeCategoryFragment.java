/*
 * Builds a tabbed screen of episode lists for one category code and starts a one-time data
 * migration. When the view is created it reads a saved flag from the activity's private
 * preferences. If that flag is not "true", it runs a MigradeDataRequest, which calls back
 * onMigradeDataComplete to store success or failure in the same flag. It then reads the category
 * from the arguments, fills a ViewPager with one child fragment per tab, and links a TabLayout to
 * it. The pager is kept in MainActivity's viewPager field, so this fragment and the activity share
 * it.
 */
package com.learning.englisheveryday.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.learning.englisheveryday.MainActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.baseclass.MigradeDataRequest;
import com.learning.englisheveryday.common.Enumaration;
import com.learning.englisheveryday.interfaces.onMigradeDataComplete;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the completion listener of the migration request it starts, so the callback can
 * arrive after the view has been built.
 */
public class EpisodeCategoryFragment extends Fragment implements onMigradeDataComplete {

    /**
     * Set from the host activity on each view creation and used for the migration request and the
     * shared pager field.
     */
    MainActivity context;
    TabLayout tabLayout;
    /**
     * Selects which tab set setupViewPager builds; the "category" argument replaces it whenever
     * arguments are present.
     */
    public String Category = "HomePage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so fields such as Category survive
        // when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires the host to be MainActivity, because its viewPager field is written
        // below.
        context = (MainActivity) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_episode_category, container, false);

        // Migration starts only while the stored flag is not "true"; the result arrives later
        // through onMigradeDataComplete.
        if (!checkIsMigradeData()) {
            new MigradeDataRequest(context, this).execute();
        }

        // Read before the pager is built, because setupViewPager branches on this value.
        Bundle args = getArguments();
        if (args != null) {
            Category = args.getString("category");
        }

        // The adapter is attached inside setupViewPager before the tab layout is linked, so the
        // tabs are created from its pages and titles.
        context.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupViewPager(context.viewPager, Category);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        tabLayout.setupWithViewPager(context.viewPager);

        return rootView;
    }

    /**
     * Keeps pages and titles in two parallel lists that addFrag keeps aligned, so position N in
     * one list matches position N in the other.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
         * pages are rebuilt rather than reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Maps a category code to tabs. Year-based codes get one HomeFragment per year, counting down
     * from the current year to a fixed first year, so the newest tab comes first; for example, in
     * 2018 "LGH" gives 2018, 2017 and 2016. Other known codes get fixed sub-category tabs, and any
     * other code gets a single untitled tab that passes the code through.
     */
    private void setupViewPager(ViewPager viewPager, String Category) {

        // Using the child fragment manager ties the pages' lifecycle to this fragment instead of
        // to the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        Bundle bundle;
        HomeFragment fragment;
        Fragment fragmentlocal;
        Bundle mbundle;

        if (Category.equals("6M") || Category.equals("TEWS")) {

            for (int i = year; i >= 2015; i--) {
                bundle = new Bundle();
                bundle.putString("category", Category);

                fragment = new HomeFragment();

                // Each year page gets its own bundle that carries both the parent code and the
                // year.
                bundle.putInt("year", i);
                fragment.setArguments(bundle);

                adapter.addFrag(fragment, i + "");
            }
        } else if (Category.equals("LGH")){
            for (int i = year; i >= 2016; i--) {
                bundle = new Bundle();
                bundle.putString("category", Category);

                fragment = new HomeFragment();

                bundle.putInt("year", i);
                fragment.setArguments(bundle);
                adapter.addFrag(fragment, i + "");
            }
        }
        else if (Category.equals("HomePage")) {
            bundle = new Bundle();
            bundle.putString("category", Category);

            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, "New episodes");

            // The second home tab is an EpisodeFragment showing locally stored episodes, selected
            // by the "LOCAL" code.
            mbundle = new Bundle();
            mbundle.putString("category", "LOCAL");
            fragmentlocal = new EpisodeFragment();
            fragmentlocal.setArguments(mbundle);
            adapter.addFrag(fragmentlocal, "Local views");
        } else if (Category.equals("6MV")) {
            // The parent code is split into two sub-codes, one per tab; a new bundle is created
            // for each page, so the pages do not share arguments.
            bundle = new Bundle();
            bundle.putString("category", "6MVB");

            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, "Basic");

            bundle = new Bundle();
            bundle.putString("category", "6MVI");

            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, "Intermediate");
        }else if (Category.equals("6MG")) {
            bundle = new Bundle();
            bundle.putString("category", "6MGB");

            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, "Basic");

            bundle = new Bundle();
            bundle.putString("category", "6MGI");

            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, "Intermediate");
        }
        else if (Category.equals("OTHER")) {
            bundle = new Bundle();
            bundle.putString("category", "DRM");

            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, "Drama");

            bundle = new Bundle();
            bundle.putString("category", "EAW");

            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, "At Work");

            bundle = new Bundle();
            bundle.putString("category", "EXE");

            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, "Express");
        } else {
            // A code that matches no branch still produces one page, so the pager always has an
            // adapter with at least one item.
            bundle = new Bundle();
            bundle.putString("category", Category);

            fragment = new HomeFragment();
            fragment.setArguments(bundle);

            adapter.addFrag(fragment, "");
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Stores the result as the string "true" or "false" under the migrade_data key, which
     * checkIsMigradeData reads on the next view creation. ERROR writes "false", so migration runs
     * again the next time the view is created. Nothing is saved when the fragment is no longer
     * attached.
     */
    @Override
    public void onMigradeDataComplete(Enumaration.MigradeDataStatus status) {
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                if(status == Enumaration.MigradeDataStatus.ERROR)
                {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(getString(R.string.migrade_data), "false");
                    // commit writes synchronously, so the flag is persisted before the toast
                    // appears.
                    editor.commit();

                    Toast.makeText(getActivity(), "Migrate data error, please try again later!!!", Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(getString(R.string.migrade_data), "true");
                    editor.commit();

                    Toast.makeText(getActivity(), "Complete migrate data", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns true only when the stored value equals "true", ignoring case. A missing key reads as
     * the empty default and gives false.
     */
    public Boolean checkIsMigradeData() {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        String value = preferences.getString(getString(R.string.migrade_data), "");
        if (value != "" && value.toUpperCase().equals("TRUE")) {
            return true;
        }
        return false;
    }
}

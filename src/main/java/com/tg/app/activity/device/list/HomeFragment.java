/*
 * Hosts a bottom tab bar that switches one container among three child pages: the device list,
 * messages and the "mine" page. onCreateView first reuses any children the child fragment manager
 * already holds, links the message and mine pages to the device list, and then calls initTabViews.
 * initTabViews binds the tab views and calls selectTab with the saved tab or the home tab.
 * selectTab creates the requested page only when it is missing, hides the others and caps them at
 * STARTED, and records currentTab, which back handling and state saving read. Activity results,
 * restarts and app-status events go only to the device list page.
 */
package com.tg.app.activity.device.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.base.BaseFragment;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.flutter.navigation.FeatureFlutterNavigator;
import com.tg.app.R;
import com.tg.message.msg.MessageFragment;

import java.util.List;

/**
 * Home Fragment
 */
public class HomeFragment extends BaseFragment {
    public static final String TAG = "HomeFragmentTAG";

    /**
     * Copies the caller's bundle into a fresh arguments bundle, and null gives empty arguments.
     * selectTab later passes these arguments to DeviceListFragment.newInstance and
     * MessageFragment.newInstance.
     */
    public static HomeFragment newInstance(Bundle bundle) {
        HomeFragment fragment = new HomeFragment();

        Bundle args = new Bundle();

        if (bundle != null) {
            args.putAll(bundle);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /* Views */
    public View rootView;
    public View bottomTabLayout;
    public View subTabSplit;
    public View subTabContainer;

    public View homeTabRoot;
    public ImageView homeIcon;
    public TextView homeText;

    public View mineTabRoot;
    public ImageView mineIcon;
    public TextView mineText;

    public View messageTabRoot;
    public ImageView messageIcon;
    public TextView messageText;

    /* Page */
    public boolean topBarVisible = false;

    /* Properties */
    public static final int TAB_UNSET = -1;
    public static final int TAB_HOME = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_MINE = 2;
    /**
     * Starts as TAB_UNSET so the first selectTab call never returns early and skips onTabReShow on
     * the device list.
     */
    public int currentTab = TAB_UNSET;

    public MessageFragment.DeviceListCallback deviceListCallback;

    /* Objects */
    public MessageFragment messageFragment;
    public DeviceListFragment deviceListFragment;
    public MineFragment mineFragment;
    /**
     * The page shown last. selectTab hides it when a different tab is picked.
     */
    public Fragment currentFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_brirolin_home_tabs_container, container, false);

        // After recreation the child fragment manager restores its children itself. Picking them
        // up here keeps selectTab from adding duplicates, because it creates a page only when the
        // matching field is null.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DeviceListFragment) {
                deviceListFragment = (DeviceListFragment) fragment;
            } else if (fragment instanceof MessageFragment) {
                messageFragment = (MessageFragment) fragment;
            } else if (fragment instanceof MineFragment) {
                mineFragment = (MineFragment) fragment;
            }
        }

        if (messageFragment != null) {
            // The lambda reads the device list on each call, so the message page sees null until a
            // device list page exists.
            messageFragment.setDeviceListCallback(() -> getDeviceListOrNull());
        }
        if (mineFragment != null && deviceListFragment != null) {
            mineFragment.setDeviceListFragment(deviceListFragment);
        }
        // Resetting to -1 makes sure the restored tab passes selectTab's equality check, even if
        // this field kept a value from an earlier view.
        currentTab = -1;

        int tab = 0;
        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes. A missing key falls back to 0,
            // which is TAB_HOME.
            tab = savedInstanceState.getInt("home_tab", 0);
        }
        initTabViews(tab);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the tab selected when the state was captured, which onCreateView reads back under
        // the same key.
        outState.putInt("home_tab", currentTab);

        super.onSaveInstanceState(outState);
    }

    /**
     * Must run after rootView is inflated. The three tab roots, icons and texts are used without
     * null checks, while the bottom layout, split and sub-tab container are each checked.
     */
    public final void initTabViews(int tab) {
        homeTabRoot = rootView.findViewById(R.id.bottom_tab_home_root);
        homeIcon = rootView.findViewById(R.id.bottom_tab_home_icon);
        homeText = rootView.findViewById(R.id.bottom_tab_home_text);

        messageTabRoot = rootView.findViewById(R.id.bottom_tab_message_root);
        messageIcon = rootView.findViewById(R.id.bottom_tab_message_icon);
        messageText = rootView.findViewById(R.id.bottom_tab_message_text);

        mineTabRoot = rootView.findViewById(R.id.bottom_tab_mine_root);
        mineIcon = rootView.findViewById(R.id.bottom_tab_mine_icon);
        mineText = rootView.findViewById(R.id.bottom_tab_mine_text);
        bottomTabLayout = rootView.findViewById(R.id.bottom_tab_layout);
        subTabSplit = rootView.findViewById(R.id.sub_tab_split);
        subTabContainer = rootView.findViewById(R.id.sub_tab_container);

        // Top bar visible
        topBarVisible = getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_home_page_top_bar_visible) == 1;

        // Bottom nav visible
        if (getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_home_page_bottom_tab_visible) == 0) {
            // When the resource integer is 0, the bar and split are hidden and the container gets
            // ALIGN_PARENT_BOTTOM. That rule is added only when its layout params are
            // RelativeLayout params.
            if (bottomTabLayout != null) {
                bottomTabLayout.setVisibility(View.GONE);
            }
            if (subTabSplit != null) {
                subTabSplit.setVisibility(View.GONE);
            }
            if (subTabContainer != null) {
                ViewGroup.LayoutParams params = subTabContainer.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    subTabContainer.setLayoutParams(lp);
                }
            }
        }

        homeTabRoot.setOnClickListener(v -> onHomeTabClick(v));
        messageTabRoot.setOnClickListener(v -> onMessageTabClick(v));
        mineTabRoot.setOnClickListener(v -> onMineTabClick(v));

        // Runs last, because selectTab recolors the icons and texts bound above.
        selectTab(tab);
    }

    /**
     * Returns the same result as getDeviceListForCallback. This one serves the callback set on
     * restored message pages in onCreateView.
     */
    public final List getDeviceListOrNull() {
        if (deviceListFragment == null) {
            return null;
        }
        return deviceListFragment.getDeviceList();
    }

    public final List getDeviceListForCallback() {
        if (deviceListFragment != null) {
            return deviceListFragment.getDeviceList();
        }
        return null;
    }

    private void onHomeTabClick(View view) {
        selectTab(TAB_HOME);
    }

    private void onMessageTabClick(View view) {
        selectTab(TAB_MESSAGE);
    }

    private void onMineTabClick(View view) {
        selectTab(TAB_MINE);
    }

    /**
     * Example: tapping Message while Home is shown recolors the icons and texts, creates and adds
     * messageFragment if it is null, hides Home capped at STARTED, shows Message allowed to reach
     * RESUMED, sets a white status bar and stores currentTab = 1. Reselecting the current tab does
     * nothing.
     */
    public final void selectTab(int tab) {
        if (currentTab == tab) {
            return;
        }

        // White status bar for the message tab and light gray otherwise, with light status-bar
        // mode in both cases. The color is applied only after the commit.
        int statusBarColor;
        if (tab == TAB_MESSAGE) {
            getActivity().getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_message_page_style);

            statusBarColor = getResources().getColor(com.welveto.custom.R.color.white);
            StatusBarUtil.setLightStatusBar(getActivity(), true);
        } else {
            statusBarColor = getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray);
            StatusBarUtil.setLightStatusBar(getActivity(), true);
        }

        // A single transaction collects every add, hide and show, so the switch commits as one
        // unit.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        homeIcon.setImageResource(tab == TAB_HOME ? com.welveto.custom.R.drawable.ic_brirolin_global_icon_home_main_color : com.welveto.custom.R.drawable.ic_brirolin_global_icon_home_gray);
        messageIcon.setImageResource(tab == TAB_MESSAGE ? com.welveto.custom.R.drawable.ic_brirolin_global_icon_msg_main_color : com.welveto.custom.R.drawable.ic_brirolin_global_icon_msg_gray);
        mineIcon.setImageResource(tab == TAB_MINE ? com.welveto.custom.R.drawable.ic_brirolin_global_icon_mine_main_color : com.welveto.custom.R.drawable.ic_brirolin_global_icon_mine_gray);
        homeText.setTextColor(getResources().getColor(tab == TAB_HOME ? com.welveto.custom.R.color.global_customize_main_color : com.welveto.custom.R.color.global_customize_fixed_color_gray));
        messageText.setTextColor(getResources().getColor(tab == TAB_MESSAGE ? com.welveto.custom.R.color.global_customize_main_color : com.welveto.custom.R.color.global_customize_fixed_color_gray));
        mineText.setTextColor(getResources().getColor(tab == TAB_MINE ? com.welveto.custom.R.color.global_customize_main_color : com.welveto.custom.R.color.global_customize_fixed_color_gray));

        // Hide current
        Fragment hideFragment = currentFragment;

        // Create & Show fragments
        if (deviceListCallback == null) {
            // Created once and handed to any MessageFragment created later in this method.
            deviceListCallback = () -> getDeviceListForCallback();
        }

        if (tab == TAB_HOME) {
            if (deviceListFragment == null) {
                // Relies on topBarVisible, which initTabViews reads from resources before it calls
                // selectTab.
                deviceListFragment = DeviceListFragment.newInstance(topBarVisible, getArguments());
                if (mineFragment != null) {
                    // The mine page can exist before the device list, for example when it was
                    // restored or opened first, so it is linked here once the device list is
                    // created.
                    mineFragment.setDeviceListFragment(deviceListFragment);
                }

                transaction.add(R.id.sub_tab_container, deviceListFragment);
            } else {
                // currentTab still holds the previous tab at this point, so onTabReShow runs only
                // when switching back from another tab. It is skipped on the first selection after
                // the view is created.
                if (currentTab != TAB_UNSET) {
                    deviceListFragment.onTabReShow();
                }
            }

            currentFragment = deviceListFragment;

        } else if (tab == TAB_MESSAGE) {
            if (messageFragment == null) {
                messageFragment = MessageFragment.newInstance(getArguments(), false);
                messageFragment.setDeviceListCallback(deviceListCallback);

                transaction.add(R.id.sub_tab_container, messageFragment);
            }
            currentFragment = messageFragment;

        } else if (tab == TAB_MINE) {
            if (mineFragment == null) {
                mineFragment = MineFragment.newInstance();
                if (deviceListFragment != null) {
                    mineFragment.setDeviceListFragment(deviceListFragment);
                }

                transaction.add(R.id.sub_tab_container, mineFragment);
            }
            currentFragment = mineFragment;
        }

        // Hide & show
        if (hideFragment != null) {
            // The previous page is hidden explicitly here, and the loop below also hides every
            // other child the manager holds.
            if (hideFragment != currentFragment) {
                transaction.hide(hideFragment);
            }
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != currentFragment) {
                // Capping hidden pages at STARTED keeps them from staying resumed. Only the shown
                // page may reach RESUMED.
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        transaction.show(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.RESUMED);

        // Commit
        transaction.commitAllowingStateLoss();

        StatusNavUtils.setStatusBarColor(getActivity(), statusBarColor);

        // Updated only after the commit, so every check earlier in this method sees the previous
        // tab.
        currentTab = tab;
    }

    /**
     * Passes the back key to the current tab's page. Returns false, meaning not consumed, when no
     * tab is set or the page is null.
     */
    public boolean onBackKeyClicked() {
        if (currentTab == TAB_HOME) {
            if (deviceListFragment != null) {
                return deviceListFragment.onBackKeyClicked();
            }
        }
        if (currentTab == TAB_MESSAGE) {
            if (messageFragment != null) {
                return messageFragment.onBackKeyClicked();
            }
        }
        if (currentTab == TAB_MINE) {
            if (mineFragment != null) {
                return mineFragment.onBackKeyClicked();
            }
        }
        return false;
    }

    /**
     * Only the device list page receives results through this override.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (deviceListFragment != null) {
            deviceListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityRestart() {
        if (deviceListFragment != null) {
            deviceListFragment.onActivityRestart();
        }
    }

    public void onHomeAppStatus(Activity activity, int status, int code) {
        if (deviceListFragment != null) {
            deviceListFragment.onStatusChange(activity, status, code);
        }
    }

    /**
     * On the home tab, defers to the device list's own native back handling and returns false if
     * that page is null. Other tabs fall back to onBackKeyClicked.
     */
    public boolean consumeNativeBackPressed() {
        if (currentTab == TAB_HOME) {
            return deviceListFragment != null && deviceListFragment.consumeNativeBackPressed();
        }

        return onBackKeyClicked();
    }

    public DeviceListFragment getDeviceListPage() {
        return deviceListFragment;
    }

    /**
     * Calls removeChatFragment on the child fragment manager of each DeviceListFragment child.
     */
    public void removeLegacyNestedChat() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof DeviceListFragment) {
                FeatureFlutterNavigator.removeChatFragment(f.getChildFragmentManager());
            }
        }
    }
}

package com.pellabex.phonerepair.views;

import android.support.v4.app.Fragment;

/**
 * Tab 0 of the category screens; its indicator is hidden and the screens open on another tab.
 */
public class HomePageFragment extends Fragment {
}

package com.zallelin.nologin.fragment;

import android.support.v4.app.Fragment;

// The heart page slot of MainFragmentActivity; the heart views live in HomeActivity's heart tab.
public class HeartFragment extends Fragment {
}

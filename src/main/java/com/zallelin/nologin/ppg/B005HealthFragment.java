/*
 * J1632Fragment on the B005 heart layout; the constructor sets the layout before onCreateView
 * inflates it.
 */
package com.zallelin.nologin.ppg;

import com.zallelin.nologin.R;

public class B005HealthFragment extends J1632Fragment {
	public B005HealthFragment() {
		layout = R.layout.fragment_heart_b005;
	}
}

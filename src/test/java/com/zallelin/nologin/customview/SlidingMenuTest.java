package com.zallelin.nologin.customview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.SportPlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlidingMenuTest extends AppTest {
	// Job 5: menu clicks are ignored while the menu is closed; the title opens it, a pick closes it.
	@Test
	public void menuPicksNeedTheMenuOpen() {
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		SlidingMenu menu = a.findViewById(R.id.slidingmenu);
		a.findViewById(R.id.button_menu_plan).performClick();
		idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof HomeActivity);
		a.findViewById(R.id.myTitleView_home).findViewById(R.id.mtv_left).performClick();
		assertTrue(menu.isOpen);
		a.findViewById(R.id.button_menu_plan).performClick();
		idle();
		assertFalse(menu.isOpen);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof SportPlanActivity);
	}
}

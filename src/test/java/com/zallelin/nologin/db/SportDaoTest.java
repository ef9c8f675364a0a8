/*
 * Robolectric tests of the two sport stores. DbDao holds rows per time bucket of a day, 96 buckets
 * to a day; SportDetailDao holds one total per day. Addresses A and B show that every query and
 * delete stays within one band.
 */
package com.zallelin.nologin.db;

import static org.junit.Assert.assertEquals;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SportDaoTest extends AppTest {
	private static final String A = "AA:01", B = "BB:02";

	/**
	 * Builds a row with only the fields these tests read; the bucket is left null for day totals.
	 */
	private static SportData row(String address, String date, String bucket, int steps, int deep) {
		SportData d = new SportData();
		d.setAddress(address);
		d.setDate(date);
		d.setTime_bucket(bucket);
		d.setSteps(steps);
		d.setDeepSleep(deep);
		return d;
	}

	private static List<String> dates(List<SportData> l) {
		List<String> r = new ArrayList<>();
		for (SportData d : l) r.add(d.getDate());
		return r;
	}

	// HomeActivity's day queries and re-sync delete, unbind/factory-reset delete of one band's rows.
	@Test
	public void detailRowsByDay() throws Exception {
		DbDao dao = DbDao.getDBdao(app);
		dao.insertDatas(Arrays.asList(row(A, "25-01-01", "01:00", 0, 20), row(A, "24-12-31", "12:00", 0, 30),
				row(A, "24-12-31", "00:00", 5, 0), row(B, "25-01-02", "00:00", 9, 0)));
		// A second insert for the same address, day and bucket, with 7 steps. The 7 read back
		// below shows that it replaced the earlier 5.
		dao.insertDatas(Collections.singletonList(row(A, "24-12-31", "00:00", 7, 0)));
		ArrayList<SportData> day = dao.queryData(A, "24-12-31");
		// A day query returns all 96 buckets in order even though only three rows were stored;
		// buckets with no row come back with 0.
		assertEquals(96, day.size());
		for (int i = 0; i < 96; i++) assertEquals(DateUtil.timeBucket(i), day.get(i).getTime_bucket());
		assertEquals(7, day.get(0).getSteps());
		assertEquals(0, day.get(1).getSteps());
		// "12:00" is bucket 48 by the timeBucket check above, so its 30 deep sleep lands at index
		// 48.
		assertEquals(30, day.get(48).getDeepSleep());
		// A has no row on this date, so the result is empty rather than 96 zero rows.
		assertEquals(0, dao.queryData(A, "25-01-02").size());
		ArrayList<String> saved = dao.getSaveDate(A);
		// Saved dates come back distinct and in ascending order.
		assertEquals(Arrays.asList("24-12-31", "25-01-01"), saved);
		Calendar cal = Calendar.getInstance();
		// The last saved date is parsed with the same yy-MM-dd pattern the rows use, and deleting
		// that day leaves only 24-12-31.
		cal.setTime(new SimpleDateFormat("yy-MM-dd").parse(saved.get(saved.size() - 1)));
		dao.deleteSpecificDayData(A, cal);
		assertEquals(Collections.singletonList("24-12-31"), dao.getSaveDate(A));
		dao.deleteData(A);
		assertEquals(0, dao.queryAllData(A).size());
		assertEquals(1, dao.queryAllData(B).size());
	}

	// Day totals never null, live updates replace, the plan's inclusive range, history, delete per band.
	@Test
	public void dayTotalsAndRanges() {
		SportDetailDao dao = new SportDetailDao(app);
		// A day with nothing stored still returns an object with 0 steps.
		SportData today = dao.findDetailData(A, "25-01-01");
		assertEquals(0, today.getSteps());
		today.setSteps(100);
		// Two updates of the same day leave one total holding the later value, 150.
		dao.updateData(today);
		today.setSteps(150);
		dao.updateData(today);
		assertEquals(150, dao.findDetailData(A, "25-01-01").getSteps());
		// Three more days for A make four in all. The range 24-12-31 to 25-01-01 returns both end
		// days in ascending order and leaves out 24-12-30 and 25-01-02.
		for (String d : new String[] {"25-01-02", "24-12-30", "24-12-31"}) dao.insertSportData(row(A, d, null, 1, 0));
		dao.insertSportData(row(B, "25-01-01", null, 1, 0));
		assertEquals(Arrays.asList("24-12-31", "25-01-01"), dates(dao.findDetailData(A, "24-12-31", "25-01-01")));
		// "00-00-00" to "99-99-99" spans every yy-MM-dd string, so all four of A's days are
		// returned.
		assertEquals(4, dao.findDetailData(A, "00-00-00", "99-99-99").size());
		dao.deleteData(A);
		assertEquals(0, dao.findDetailData(A, "00-00-00", "99-99-99").size());
		assertEquals(1, dao.findDetailData(B, "00-00-00", "99-99-99").size());
	}
}

/*
 * Covers the ECG path from recording on a B005 band to ReportActivity. It also covers how the
 * report handles a missing file and a file with no beats. The report is opened with a "filepath"
 * extra naming the saved samples.
 */
package com.zallelin.nologin;

import static com.zallelin.nologin.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.zallelin.nologin.ppg.HeartTest;
import com.zallelin.nologin.stubs.Band;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

public class EcgReportTest extends AppTest {
	private ReportActivity report(String file) {
		return Robolectric.buildActivity(ReportActivity.class, new Intent(app, ReportActivity.class).putExtra("filepath", file)).setup().get();
	}

	// ECG streamed by a B005 band at RR 760/800/840/800 ms is recorded, the report shows 75 bpm and a problem dialog opens.
	@Test
	public void ecgRecordedAndReported() {
		Band band = new Band("C0:11:22:33:B0:05", "B005", 0xb0, 0x05, 0);
		EcgActivityWatch e = HeartTest.open(HeartTest.heartTab(sp, band, "b005"), R.id.bt_b005_toheart, EcgActivityWatch.class);
		// These are the gaps between peaks in samples; against 760/800/840/800 ms, each sample is
		// 20 ms. Their mean, 40 samples or 800 ms, gives 60000 / 800 = 75 bpm.
		int[] rr = {38, 40, 42, 40};
		band.ecg = new int[1540];
		// Places one peak of 1000 every rr gap from sample 20 on, cycling through the four gaps to
		// the end of the 1540 samples.
		for (int i = 20, beat = 0; i < band.ecg.length; i += rr[beat++ % 4]) band.ecg[i] = 1000;
		e.findViewById(R.id.ecg_bt_start).performClick();
		// 31 s of fake time lets the recording end and the screen start the report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Intent i = shadowOf(e).getNextStartedActivity();
		assertTrue(e.isFinishing());
		ReportActivity r = Robolectric.buildActivity(ReportActivity.class, i).setup().get();
		assertEquals("75", text(r, R.id.bt_report_ecg_bpm));
		assertTrue(text(r, R.id.tv_report_advice).length() > 0);
		r.findViewById(R.id.bt_report_ecg2).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The problem dialog for this recording is titled "Stress".
		assertEquals("Stress", text(d.getWindow().getDecorView(), R.id.button_ecg_errroe_title));
	}

	// Rule: a missing file and a file without beats each give their error toast and no report.
	@Test
	public void missingOrFlatFile() throws Exception {
		ReportActivity r = report(new File(app.getFilesDir(), "none.txt").getPath());
		assertEquals(app.getString(R.string.HRV_Report_fileisnotexist), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(r, R.id.bt_report_ecg_bpm));
		File flat = new File(app.getFilesDir(), "flat.txt");
		try (FileWriter w = new FileWriter(flat)) {
			// 1500 zero samples: the file exists but holds no beat.
			for (int i = 0; i < 1500; i++) w.write("0\n");
		}
		r = report(flat.getPath());
		assertEquals(app.getString(R.string.HRV_Report_error), ShadowToast.getTextOfLatestToast());
		// No advice text when the file gives no beats.
		assertEquals("", text(r, R.id.tv_report_advice));
	}
}

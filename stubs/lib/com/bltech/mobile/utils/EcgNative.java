// Stands in for the native ecgalgo library's JNI class: R peaks and HRV values from an ECG file of EcgActivityWatch (one sample per line).
package com.bltech.mobile.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class EcgNative {
	private static int rate = 50;

	public static void EcgIni(int r) {
		rate = r;
	}

	// des: beats, mean RR ms, RMSSD ms, stress index, SD1/SD2 %, heart rate; returns SDNN ms.
	// analyze: 0 rate out of 60..100, 1 stress > 150, 2 RMSSD < 20, 3 irregular beats, 4 SDNN < 30, 7 SD1/SD2 out of 25..100 %.
	public static float HRV_des(String file, int[] des, int[] analyze) {
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(file));
		} catch (IOException e) {
			return 0;
		}
		int n = lines.size(), w = rate / 2;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) x[i] = Double.parseDouble(lines.get(i).trim());
		double max = 0;
		for (int i = 0; i < n; i++) {
			double s = 0;
			int a = Math.max(0, i - w), b = Math.min(n - 1, i + w);
			for (int j = a; j <= b; j++) s += x[j];
			y[i] = x[i] - s / (b - a + 1);
			max = Math.max(max, y[i]);
		}
		List<Double> peaks = new ArrayList<>();
		int last = -rate;
		for (int i = 1; i < n - 1; i++) {
			if (y[i] <= 0 || y[i] < max / 2 || y[i] < y[i - 1] || y[i] < y[i + 1]) continue;
			double d = y[i - 1] - 2 * y[i] + y[i + 1], p = i + (d == 0 ? 0 : 0.5 * (y[i - 1] - y[i + 1]) / d);
			if (i - last < rate / 4) {
				if (y[i] <= y[last]) continue;
				peaks.remove(peaks.size() - 1);
			}
			peaks.add(p);
			last = i;
		}
		int m = peaks.size() - 1;
		if (m < 2) return 0;
		double[] rr = new double[m];
		double mean = 0, min = 1e9, maxRr = 0;
		for (int i = 0; i < m; i++) {
			rr[i] = (peaks.get(i + 1) - peaks.get(i)) * 1000 / rate;
			mean += rr[i] / m;
			min = Math.min(min, rr[i]);
			maxRr = Math.max(maxRr, rr[i]);
		}
		double var = 0, sq = 0, dm = 0, dv = 0;
		int irregular = 0;
		int[] bins = new int[64];
		for (int i = 0; i < m; i++) {
			var += (rr[i] - mean) * (rr[i] - mean) / m;
			if (Math.abs(rr[i] - mean) > 0.2 * mean) irregular++;
			bins[Math.min(63, (int) (rr[i] / 50))]++;
			if (i > 0) {
				double df = rr[i] - rr[i - 1];
				sq += df * df / (m - 1);
				dm += df / (m - 1);
			}
		}
		for (int i = 1; i < m; i++) dv += (rr[i] - rr[i - 1] - dm) * (rr[i] - rr[i - 1] - dm) / (m - 1);
		int mode = 0;
		for (int i = 1; i < 64; i++) if (bins[i] > bins[mode]) mode = i;
		double sdnn = Math.sqrt(var), rmssd = Math.sqrt(sq), sd1 = Math.sqrt(dv / 2), sd2 = Math.sqrt(Math.max(0, 2 * var - sd1 * sd1));
		double stress = 100.0 * bins[mode] / m / (2 * (mode * 50 + 25) / 1000.0 * Math.max(maxRr - min, 1) / 1000);
		int hr = (int) Math.round(60000 / mean), balance = (int) Math.min(9999, Math.round(100 * sd1 / sd2));
		int[] v = {m + 1, (int) Math.round(mean), (int) Math.round(rmssd), (int) Math.min(Math.round(stress), 9999), balance, hr};
		System.arraycopy(v, 0, des, 0, 6);
		analyze[0] = hr < 60 || hr > 100 ? 1 : 0;
		analyze[1] = stress > 150 ? 1 : 0;
		analyze[2] = rmssd < 20 ? 1 : 0;
		analyze[3] = irregular;
		analyze[4] = sdnn < 30 ? 1 : 0;
		analyze[7] = balance < 25 || balance > 100 ? 1 : 0;
		return (float) sdnn;
	}
}

/*
 * Reads hardware figures once and caches them in static fields. The processor count comes from the
 * runtime; the maximum CPU frequency and total memory come from shell commands reading system
 * files. A failed read stores -1, which stays cached, so a failure is never retried.
 */
package com.tencent.wns.util;

import android.text.TextUtils;

import com.tencent.base.os.CommandRunner;
import com.tencent.wns.log.Logger;

import java.io.BufferedReader;
import java.io.StringReader;

public class PerformanceUtil {

	private static int cpuCount = 0;

	public static int getCpuCount() {
		int cores;
		// 0 means not yet read. availableProcessors returns at least 1, so the cache is filled on
		// the first call.
		if (cpuCount == 0) {
			cores = Runtime.getRuntime().availableProcessors();
			cpuCount = cores;
		} else {
			cores = cpuCount;
		}
		return cores;
	}

	private static volatile long maxCpuFreq = 0;

	public static long getMaxCpuFreq() {
		if (maxCpuFreq != 0) {
			return maxCpuFreq;
		}
		// Set to -1 before the read, so later callers see a non-zero value and skip the command. A
		// parse failure leaves -1 cached. The value keeps whatever unit the file reports.
		maxCpuFreq = -1;
		BufferedReader reader = null;
		String result = null;
		try {
			result = CommandRunner.run("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", 500);
			if (result != null) {
				reader = new BufferedReader(new StringReader(result));
				String line = reader.readLine();
				if (!TextUtils.isEmpty(line)) {
					maxCpuFreq = Long.parseLong(line);
					return maxCpuFreq;
				}
			}
			return -1;
		} catch (Throwable t) {
			Logger.log(16, "PerformanceUtil", "", t);
			return -1;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable t) {
					Logger.log(16, "PerformanceUtil", "", t);
				}
			}
		}
	}

	private volatile static long totalMemory = 0;

	public static long getTotalMemory() {
		if (totalMemory == 0) {
			totalMemory = -1;
			try {
				String result = CommandRunner.run("cat /proc/meminfo", 500);
				if (result != null) {
					BufferedReader reader = new BufferedReader(new StringReader(result), 8192);
					String firstLine = reader.readLine();
					if (firstLine != null) {
						String[] memWords = firstLine.split("\\s+");
						// The second word of the first line is the figure; multiplying by 1024
						// turns the kB value into bytes, so "MemTotal: 2048 kB" gives 2097152.
						long memSize = Long.valueOf(memWords[1]);
						memSize = memSize * 1024;
						totalMemory = memSize;
					}
					reader.close();
				}
			} catch (Throwable t) {
				Logger.log(16, "PerformanceUtil", "", t);
			}
		}
		return totalMemory;
	}
}

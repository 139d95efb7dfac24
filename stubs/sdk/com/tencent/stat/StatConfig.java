// Stand-in for the statistics service's settings: a plain stand-in that records nothing.
package com.tencent.stat;

public class StatConfig {
	public static void setEnableStatService(boolean enabled) {
	}
}

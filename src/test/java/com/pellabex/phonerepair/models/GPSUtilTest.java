/*
 * Converts a Beijing GCJ-02 point back to WGS-84 within 1e-5 degrees, and checks that a Paris
 * point, outside the box, is returned exactly (delta 0).
 */
package com.pellabex.phonerepair.models;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class GPSUtilTest {

	@Test
	public void gcjPositionInChinaGoesBackToWgsAndOthersStay() {
		// WGS-84 (39.915, 116.404) is GCJ-02 (39.91640428, 116.41024450) in Beijing
		Map<String, Double> wgs = GPSUtil.gcj2wgs(116.41024449916938, 39.91640428150164);
		assertEquals(39.915, wgs.get("lat"), 1e-5);
		assertEquals(116.404, wgs.get("lon"), 1e-5);

		Map<String, Double> paris = GPSUtil.gcj2wgs(2.3522, 48.8566);
		assertEquals(48.8566, paris.get("lat"), 0);
		assertEquals(2.3522, paris.get("lon"), 0);
	}
}

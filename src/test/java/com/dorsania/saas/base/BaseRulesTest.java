/*
 * Checks that a Param with a nested Session and map survives JSONHelper unchanged, alone and in a
 * list, and that time differences come out in whole seconds.
 */
package com.dorsania.saas.base;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the stored and uploaded events rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

	@Test
	public void paramWithSessionAndMapRoundTripsThroughJSON() throws Exception {
		Session session = new Session();
		session.setOpType("action");
		session.setOpTime("2026-12-16 10:00:00");
		session.setEventId("buy");
		Map<String, String> map = new HashMap<String, String>();
		// Embedded quotes make sure escaping is undone exactly on the way back.
		map.put("item", "book \"2\"");
		map.put("count", "3");
		session.setMap(map);
		Param param = new Param("app-key", "Android 15", "1.0", "channel", null, "Pixel", "push", session);
		String json = JSONHelper.toJSON(param);

		Param back = JSONHelper.parseObject(json, Param.class);

		assertEquals(json, JSONHelper.toJSON(back));
		assertEquals("[" + json + "]", JSONHelper.toJSON(Collections.singletonList(back)));
		// A null field is left out by toJSON and skipped by parseObject, so it comes back null.
		assertEquals(null, back.getUserkey());
	}

	@Test
	public void differenceTimeIsInSecondsAndZeroWithoutAStart() {
		// Crossing midnight: 60 seconds to 00:00:00 plus 5 more gives 65.
		assertEquals(65, Utils.getDifferenceTime("2026-12-16 23:59:00", "2026-12-17 00:00:05"));
		// Both times are formatted in the same zone, so 90000 ms apart gives 90 whatever the zone.
		assertEquals(90, Utils.getDifferenceTime(Utils.getTime(0), Utils.getTime(90000)));
		assertEquals(0, Utils.getDifferenceTime(null, Utils.getTime()));
	}
}

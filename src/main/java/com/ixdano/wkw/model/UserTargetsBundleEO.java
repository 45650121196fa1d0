/*
 * Parses the "targets2" JSON array into Targets2 records holding counters, a name and a derived
 * progress value. createByJson returns null for a null stream and otherwise keeps the records in
 * array order. Any exception is printed, and the records read before it are kept.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTargetsBundleEO {

	public List<Targets2> targets;

	public static class Targets2 {
		public int tid;
		public int days;
		public int bsum;
		public int msum;
		public int prog;		// percentage of msum over mavr, at least 1
		
		public String tname;

		public int getTid() {
			return tid;
		}

		public int getDays() {
			return days;
		}

		public int getBsum() {
			return bsum;
		}

		public int getMsum() {
			return msum;
		}

		public int getProg() {
			return prog;
		}
		
		public String getTname() {
			return tname;
		}

	}

	public List<Targets2> getTargets() {
		return targets;
	}

	public static UserTargetsBundleEO createByJson(JsonStreamReader stream) {

		UserTargetsBundleEO item = stream.isNull() ? null : new UserTargetsBundleEO();
		if (item == null) {
			return null;
		}
		item.targets = new ArrayList<UserTargetsBundleEO.Targets2>();

		if (item.targets.size() > 0) {
			item.targets.clear();
		}

		try {
			JSONObject root = new JSONObject(stream.toString());
			JSONArray array = root.getJSONArray("targets2");

			for (int i = 0; i < array.length(); i++) {

				UserTargetsBundleEO.Targets2 targets = new UserTargetsBundleEO.Targets2();

				JSONObject jsonobj = new JSONObject(array.get(i).toString());
				targets.tid = jsonobj.getInt("tid");
				targets.days = jsonobj.getInt("days");
				targets.bsum = jsonobj.getInt("bsum");
				targets.msum = jsonobj.getInt("msum");
				targets.tname = jsonobj.getString("tname");
				
				// Both values are widened to float so the ratio keeps its fraction. "mavr" is
				// required, so an element without it ends the loop.
				final float t1 = jsonobj.getInt("msum");
				final float t2 = jsonobj.getLong("mavr");
				
				final float progress = t1/t2;
				// Examples: msum 30 and mavr 120 give 0.25 and then 25; msum 10 and mavr 30 give
				// 33.33, truncated to 33; msum 0 gives 0, raised to 1. When mavr is 0 and msum is
				// positive, the ratio is infinity, which the cast turns into Integer.MAX_VALUE.
				targets.prog = Math.max(1, (int)(progress * 100));

				item.targets.add(targets);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;

	}

}

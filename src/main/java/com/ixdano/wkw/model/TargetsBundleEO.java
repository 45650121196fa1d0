/*
 * Turns JSON text with a "targets" array into a list of Targets, each holding four integers. The
 * values are read with strict getters, so every element must carry "tid", "bnum", "mnum" and
 * "num". createByJson returns null for a null stream and otherwise a bundle whose list keeps the
 * array order. Books and Book are plain holders that createByJson never fills.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetsBundleEO {

	public List<Targets> targets;

	public static class Books {
		public Book book;
		public int mcnt;
		public int mnum;
		public int fllw;

		public Book getBook() {
			return book;
		}

		public int getMcnt() {
			return mcnt;
		}

		public int getMnum() {
			return mnum;
		}

		public int getFllw() {
			return fllw;
		}

	}

	public static class Book {
		public long bid;
		public String bid_str;
		public String isbn;
		public String title;
		public String small_image;
		public String medium_image;
		public String large_image;

		public long getBid() {
			return bid;
		}

		public String getBid_str() {
			return bid_str;
		}

		public String getIsbn() {
			return isbn;
		}

		public String getTitle() {
			return title;
		}

		public String getSmall_image() {
			return small_image;
		}

		public String getMedium_image() {
			return medium_image;
		}

		public String getLarge_image() {
			return large_image;
		}

	}

	public static class Targets {

		public int tid;
		public int bnum;
		public int mnum;
		public int num;

		public int getTid() {
			return tid;
		}

		public int getBnum() {
			return bnum;
		}

		public int getMnum() {
			return mnum;
		}

		public int getNum() {
			return num;
		}

	}

	public List<Targets> getTargets() {
		return targets;
	}

	/**
	 * Any exception while reading is printed and swallowed. The bundle then holds only the targets
	 * parsed before the failing element: an error in element 3 leaves elements 0 to 2 in the list.
	 */
	public static TargetsBundleEO createByJson(JsonStreamReader stream) {

		TargetsBundleEO item = stream.isNull() ? null : new TargetsBundleEO();
		if (item == null) {
			return null;
		}
		item.targets = new ArrayList<TargetsBundleEO.Targets>();

		if (item.targets.size() > 0) {
			item.targets.clear();
		}

		try {
			JSONObject root = new JSONObject(stream.toString());
			JSONArray array = root.getJSONArray("targets");

			for (int i = 0; i < array.length(); i++) {

				TargetsBundleEO.Targets targets = new TargetsBundleEO.Targets();

				JSONObject jsonobj = new JSONObject(array.get(i).toString());
				targets.tid = jsonobj.getInt("tid");
				targets.bnum = jsonobj.getInt("bnum");
				targets.mnum = jsonobj.getInt("mnum");
				targets.num = jsonobj.getInt("num");

				item.targets.add(targets);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;

	}

}

/*
 * Parses a "targets" JSON array into Targets records, in two shapes that share one holder class.
 * createByJson reads "tname", "is_dir" and "path". createByJson2 reads "tname", "is_dir" and the
 * four counters "tid", "bnum", "mnum" and "num". Fields a variant does not read keep their
 * defaults, null or 0. Both methods return null for a null stream.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetsEO {
	
	
	public static class Targets {
		
		public String name;				//get tname
		public int is_dir;
		public String path;
		public int tid;
		public int bnum;
		public int mnum;
		public int num;
		

		public String getName() {
			return name;
		}
		public int getIs_dir() {
			return is_dir;
		}
		public String getPath() {
			return path;
		}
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

	
	public List<Targets> targets;

	public List<Targets> getTargets() {
		return targets;
	}
	
	
	/**
	 * Only JSONException is caught and printed. The object returned then keeps the targets added
	 * before the failure, so a missing "path" in the second element yields a list of one.
	 */
	public static TargetsEO createByJson(JsonStreamReader stream) {

		TargetsEO item = stream.isNull() ? null : new TargetsEO();
		if (item == null) {
			return null;
		}
		item.targets  = new ArrayList<Targets>();
		
		try {
			JSONObject jsonObject = new JSONObject(stream.toString());
			JSONArray array = jsonObject.getJSONArray("targets");
			
			for (int i = 0; i < array.length(); i++) {
				Targets targets = new Targets();
				JSONObject obh = new JSONObject(array.get(i).toString());
				targets.name = obh.getString("tname");
				targets.is_dir = obh.getInt("is_dir");
				targets.path = obh.getString("path");
				item.targets.add(targets);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;

	}
	
	
	/**
	 * Follows the same flow as createByJson, but path stays null and the counters are filled
	 * instead. Each key is required, so an element lacking "num" ends the loop.
	 */
	public static TargetsEO createByJson2(JsonStreamReader stream) {

		TargetsEO item = stream.isNull() ? null : new TargetsEO();
		if (item == null) {
			return null;
		}
		item.targets  = new ArrayList<Targets>();
		
		try {
			JSONObject jsonObject = new JSONObject(stream.toString());
			JSONArray array = jsonObject.getJSONArray("targets");
			
			for (int i = 0; i < array.length(); i++) {
				Targets targets = new Targets();
				JSONObject obh = new JSONObject(array.get(i).toString());
				targets.name = obh.getString("tname");
				targets.is_dir = obh.getInt("is_dir");
				targets.tid = obh.getInt("tid");
				targets.bnum = obh.getInt("bnum");
				targets.mnum = obh.getInt("mnum");
				targets.num = obh.getInt("num");
				
				item.targets.add(targets);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;

	}

}

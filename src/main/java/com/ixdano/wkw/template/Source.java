/*
 * Keeps a set of template entries, each a name with a hash key and a Base64 encoded, compressed
 * payload, merged from a cached plist in app storage and a bundled asset plist. load reads the
 * cache first and then the assets, so an asset entry replaces a cached one only when their hashes
 * match, and a cached entry with a different hash is kept. putData adds new entries, and save
 * writes back only the non-asset entries, deleting the cache file when none remain. loadByName
 * looks up one template the same way, with the cache taking priority over the assets.
 */
package com.ixdano.wkw.template;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.ixdano.wkw.enums.TemplateType;
import com.ixdano.wkw.utils.Asserts;
import com.ixdano.wkw.utils.json.JsonStreamWriter;
import com.ixdano.wkw.utils.util.EncryptDecryptUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Source {
	private static final String TAG = Source.class.getSimpleName();
	
	private static final String ASSET_NAME = "templates.plist";
	
	
	private static final  String DATA_PATH = "Messages/MyPictures/templates.plist";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	
	/**
	 * Outcome of compareData: no entry under the name, an entry with another hash, or an entry
	 * with the same hash.
	 */
	public static enum CompareResult {
		NOT_FOUND,
		NOT_EQUAL,
		EQUAL;
	}
	
	public static class SourceData {
		public final String name;
		public final String hashKey;
		public final String data;
		/**
		 * True when the entry came from the bundled asset plist; save never writes such entries to
		 * the cache file.
		 */
		public final boolean isAsset;
		
		private SourceData(String name, String hashKey, String data, boolean isAsset) {
			this.name = name;
			this.hashKey = hashKey;
			this.data = data;
			this.isAsset = isAsset;
		}
		
		public SourceData(String name, String hashKey, String data) {
			this(name, hashKey, data, false);
		}
		
		/**
		 * Base64 decodes data, decompresses the bytes and reads them as UTF-8; it returns null
		 * only when the Base64 step yields null.
		 */
		public String getJsonData() {
			byte[] buf = EncryptDecryptUtil.decodeBase64(this.data);
			if(buf == null) {
				Log.e(TAG, "decode data failed: " + this.name);
				return null;
			} else {
				return new String(EncryptDecryptUtil.decompressBytes(buf), UTF8);
			}
		}
	}
	
	/**
	 * Entries keyed by template name; a later put under the same name replaces the earlier entry.
	 */
	private Map<String, SourceData> dataMap = new HashMap<String, SourceData>();
	
	/**
	 * Set when the cache file no longer matches the map, either after putData or when an asset
	 * entry replaced a cached entry with the same hash.
	 */
	private boolean needSave = false;
	
	/**
	 * Returns null when the file is missing, as when nothing has been cached yet, or when it
	 * cannot be parsed as a dictionary plist.
	 */
	private static NSDictionary loadFromPath(File path) {
		NSDictionary r = null;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			r = (NSDictionary)PropertyListParser.parse(in);
		} catch(FileNotFoundException e) {
			// no cache
		} catch(Exception e) {
			Log.e(TAG, "open file failed: " + path);
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(IOException e) {
					// pass
				}
			}
		}
		return r;
	}
	
	private static NSDictionary loadFromAssets(Context context, String path) {
		NSDictionary r = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			r = (NSDictionary)PropertyListParser.parse(in);
		} catch(Exception e) {
			Log.e(TAG, "open assets failed: " + path);
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(IOException e) {
					// pass
				}
			}
		}
		return r;
	}
	
	/**
	 * Merges every entry of r into source; each value must be a dictionary with string "key" and
	 * "val", and a malformed one ends the loop, keeping the entries already added.
	 */
	private static void readAll(boolean isAsset, NSDictionary r, Source source) {
		try {
			for(String name : r.allKeys()) {
				NSDictionary ns = (NSDictionary)r.objectForKey(name);
				String hashKey = ((NSString)ns.objectForKey("key")).getContent();
				// NOT_FOUND goes to default and adds the entry; EQUAL from the assets sets
				// needSave and falls through, replacing the cached copy with the asset one; EQUAL
				// from the cache and NOT_EQUAL keep the existing entry.
				switch(source.compareData(name, hashKey)) {
				case EQUAL:
					if(isAsset) {
						source.needSave = true;
					} else {
						continue;
					}
				default:
					String data = ((NSString)ns.objectForKey("val")).getContent();
					source.initData(new SourceData(name, hashKey, data, isAsset));
					break;
				case NOT_EQUAL:
					continue;
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "read error", e);
		}
	}
	
	/**
	 * Adds only the entry stored under name and returns true; returns false if that entry is
	 * absent or malformed.
	 */
	private static boolean readByName(boolean isAsset, NSDictionary r, String name, Source source) {
		try {
			for(String n : r.allKeys()) {
				if(!n.equals(name)) {
					continue;
				}
				NSDictionary ns = (NSDictionary)r.objectForKey(n);
				String hashKey = ((NSString)ns.objectForKey("key")).getContent();
				String data = ((NSString)ns.objectForKey("val")).getContent();
				source.initData(new SourceData(n, hashKey, data, isAsset));
				return true;
			}
			
		} catch(Exception e) {
			Log.e(TAG, "read error", e);
		}
		return false;
	}
	
	public static Source load(Context context) {
		Asserts.checkNotNull(context);
		
		Source source = new Source();
		
		// load from file
		File dataFile = new File(context.getFilesDir(), DATA_PATH);
		
		// The cache is read first so that the asset pass can compare its hashes against the cached
		// entries.
		NSDictionary ns = loadFromPath(dataFile);
		if(ns != null) {
			readAll(false, ns, source);
		}
		
		// load from assets
		ns = loadFromAssets(context, ASSET_NAME);
		if(ns != null) {
			readAll(true, ns, source);
		}
		
		return source;
	}
	
	public static Source loadByName(Context context, TemplateType type) {
		Asserts.checkNotNull(context);
		
		if(type == null) {
			return null;
		} else {
			Source r = new Source();
			NSDictionary ns = loadFromPath(new File(context.getFilesDir(), DATA_PATH));
			// A cached entry is returned without reading the assets; the returned Source holds at
			// most one entry.
			if(ns != null && readByName(false, ns, type.name, r)) {
				return r;
			}
			
			ns = loadFromAssets(context, ASSET_NAME);
			if(ns != null && readByName(true, ns, type.name, r)) {
				return r;
			}
			return null;
		}
	}
	
	public boolean isExist(String name) {
		return this.dataMap.containsKey(name);
	}
	
	public Source.CompareResult compareData(String name, String hashKey) {
		SourceData sourceData = this.dataMap.get(name);
		if(sourceData == null) {
			return CompareResult.NOT_FOUND;
		} else if(sourceData.hashKey.equals(hashKey)) {
			return CompareResult.EQUAL;
		} else {
			return CompareResult.NOT_EQUAL;
		}
	}
	
	/**
	 * HashMap.values() is a live view, so later putData calls show up in the returned collection.
	 */
	public Collection<Source.SourceData> gets() {
		return this.dataMap.values();
	}
	
	public Source.SourceData getByType(TemplateType type) {
		Asserts.checkNotNull(type);
		return this.dataMap.get(type.name);
	}
	
	/**
	 * Builds a JSON object mapping each autoUpdate template's name to its hash, using "" for one
	 * not loaded, e.g. {"x":"ab12","y":""} when only x is present.
	 */
	public String createAutoUpdateKeys() {
		JsonStreamWriter w = JsonStreamWriter.create();
		w.beginObject();
		for(TemplateType t : TemplateType.values()) {
			if(!t.autoUpdate) {
				continue;
			}
			
			SourceData sd = this.dataMap.get(t.name);
			w.property(t.name, sd == null ? "" : sd.hashKey);
		}
		w.endObject();
		return w.toJson();
	}
	
	/**
	 * Entries built with the public constructor are non-asset, so the next save writes them.
	 */
	public void putData(SourceData sourceData) {
		this.dataMap.put(sourceData.name, sourceData);
		this.needSave = true;
	}
	
	private void initData(SourceData sourceData) {
		this.dataMap.put(sourceData.name, sourceData);
	}
	
	public boolean save(Context context) {
		// Without pending changes nothing touches the disk and the call reports success.
		if(this.needSave) {
			File f = new File(context.getFilesDir(), DATA_PATH);
			boolean isAllAsset = true;
			for(SourceData sd : this.dataMap.values()) {
				if(!sd.isAsset) {
					isAllAsset = false;
					break;
				}
			}
			// An empty map also counts as all-asset; a failed delete is only logged and still
			// returns true.
			if(isAllAsset) {
				if(!f.delete()) {
					Log.w(TAG, "remove failed");
				}
				return true;
			} else {
				try {
					NSDictionary ns = new NSDictionary();
					// Each non-asset entry is written as name -> {key, val}, the same layout that
					// readAll and readByName read back.
					for(SourceData sd : this.dataMap.values()) {
						if(sd.isAsset) {
							continue;
						}
						NSDictionary d = new NSDictionary();
						d.put("key", sd.hashKey);
						d.put("val", sd.data);
						ns.put(sd.name, d);
					}
					
					PropertyListParser.saveAsXML(ns, f);
					
					return true;
				} catch(Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return false;
			}
		}
		
		return true;
	}
}

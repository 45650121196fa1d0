/*
 * Parses a "tree" JSON object into a Tree with a path, a name, an icon and an ordered list of
 * Items. An item of type 0 keeps its own name, icon and path. An item of type 1 carries an Objects
 * with a header, an otype-specific payload and an optional in_group. createByJson stores the Tree
 * in the static field tree for getTree to read, while the instance it returns carries no data.
 * Keys are read with opt getters, so missing scalar keys become "" or 0 instead of failing.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeBooksBundleEO {

	/**
	 * This field is class-wide. It is replaced only after a whole tree has parsed, so a failed
	 * parse leaves the previous tree for getTree.
	 */
	public static Tree tree;

	public static class In_Group {
		public Long cid;
		public String cid_str;

		public Long getCid() {
			return cid;
		}

		public String getCid_str() {
			return cid_str;
		}
	}

	public static class Cell {
		public String title;
		public String small_image;

		public String getTitle() {
			return title;
		}

		public String getSmall_image() {
			return small_image;
		}
	}

	public static class App {
		public String name;
		public String small_icon;
		public String large_icon;

		public String getName() {
			return name;
		}

		public String getSmall_icon() {
			return small_icon;
		}

		public String getLarge_icon() {
			return large_icon;
		}
	}

	public static class Book {
		public String isbn;
		public String title;
		public String small_image;
		public String medium_image;
		public String large_image;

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

	public static class Objects {
		public int otype;
		public Long oid;
		public String oid_str;
		public String oname;
		public Book book;
		public App app;
		public Cell cell;
		public In_Group in_group;

		public int getOtype() {
			return otype;
		}

		public Long getOid() {
			return oid;
		}

		public String getOid_str() {
			return oid_str;
		}

		public String getOname() {
			return oname;
		}

		public Book getBook() {
			return book;
		}

		public App getApp() {
			return app;
		}

		public Cell getCell() {
			return cell;
		}

		public In_Group getIn_group() {
			return in_group;
		}
	}

	public static class Items {

		public int type;
		public String name;
		public String icon;
		public String path;
		public Objects objects;

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public String getPath() {
			return path;
		}

		public Objects getObjects() {
			return objects;
		}

	}

	public static class Tree {
		public String path;
		public String name;
		public String icon;
		public List<Items> itemses;

		public String getPath() {
			return path;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public List<Items> getItemses() {
			return itemses;
		}
	}

	/**
	 * Returns the tree from the last parse that reached its end, or null before any has.
	 */
	public static Tree getTree() {
		return tree;
	}

	/**
	 * stream.isNull is not consulted, so a new instance is returned whenever the method completes.
	 * A JSONException is printed and swallowed.
	 */
	public static TreeBooksBundleEO createByJson(JsonStreamReader stream) {

		TreeBooksBundleEO item = new TreeBooksBundleEO();

		try {
			JSONObject root = new JSONObject(stream.toString());
			JSONObject object = root.optJSONObject("tree");
			Tree tree = new Tree();

			tree.path = object.optString("path");
			tree.name = object.optString("name");
			tree.icon = object.optString("icon");

			JSONArray items = object.optJSONArray("items");
			tree.itemses = new ArrayList<TreeBooksBundleEO.Items>();

			// Items are added in array order. An item whose type is neither 0 nor 1 is still
			// added, with type set and every other field left null.
			for (int i = 0; i < items.length(); i++) {
				JSONObject obj = items.optJSONObject(i);
				Items its = new Items();
				// optInt gives 0 when "type" is absent, so such an item is taken as type 0 with ""
				// for its name, icon and path.
				its.type = obj.optInt("type");

				if (its.type == 0) {
					its.name = obj.optString("name");
					its.icon = obj.optString("icon");
					its.path = obj.optString("path");
				} else
				// 目标内容
				if (its.type == 1) {
					JSONObject obj2 = obj.optJSONObject("object");

					Objects objects = new Objects();
					objects.otype = obj2.optInt("otype");
					objects.oid = obj2.optLong("oid");
					objects.oid_str = obj2.optString("oid_str");
					objects.oname = obj2.optString("oname");

					// Only otype 1, 4 and 5 get a payload. For example, otype 6 leaves book, app
					// and cell null while the header and in_group are still read.
					if (objects.otype == 1) {

						JSONObject obook = obj2.optJSONObject("book");
						Book book = new Book();

						book.isbn = obook.optString("isbn");
						book.title = obook.optString("title");
						book.small_image = obook.optString("small_image");
						book.medium_image = obook.optString("medium_image");
						book.large_image = obook.optString("large_image");

						objects.book = book;

					} else if (objects.otype == 4) {
						JSONObject oapp = obj2.optJSONObject("app");
						App app = new App();

						app.name = oapp.optString("name");
						app.small_icon = oapp.optString("small_icon");
						app.large_icon = oapp.optString("large_icon");

						objects.app = app;

					} else if (objects.otype == 5) {
						JSONObject ocell = obj2.optJSONObject("cell");
						Cell cell = new Cell();

						cell.title = ocell.optString("title");
						cell.small_image = ocell.optString("small_image");

						objects.cell = cell;

					}

					// in_group is read for any otype. A missing "cid" gives 0 and a missing
					// "cid_str" gives "".
					JSONObject object1 = obj2.optJSONObject("in_group");

					if (object1 != null) {
						In_Group in_group = new In_Group();

						in_group.cid = object1.optLong("cid");
						in_group.cid_str = object1.optString("cid_str");

						objects.in_group = in_group;

					}

					its.objects = objects;
				}

				tree.itemses.add(its);
			}
			TreeBooksBundleEO.tree = tree;

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return item;
	}

}

/*
 * A tag with id, name, style and optional child tags, converted to and from JSON with org.json.
 * The string overloads delegate to the object overloads, and parseJson(JSONObject) and
 * parseJsonArray(JSONArray) call each other to read nested Tags to any depth. parseTagSet reads an
 * object whose keys each hold an array of tags into a map. Errors are printed and yield null
 * results or skipped items, and neither the parsers nor toJson touch Type, Files or Image.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements Serializable {


	public Integer TagId = 0;
	public String Name;
	public Integer Style = 0;
	public Integer Type = 0;
	public String Files = "";
	public String Image = "";
	public List<Tag> Tags;

	public Tag() {

	}

	/**
	 * 构造函数
	 * 
	 * @param tagId
	 *            标签ID
	 * @param name
	 *            标签名称
	 * @param style
	 *            标签类型
	 */
	public Tag(int tagId, String name, int style) {
		this.TagId = tagId;
		this.Name = name;
		this.Style = style;
	}

	/**
	 * 将json转成Tag对象
	 * 
	 * @param json
	 * @return Tag
	 */
	public static Tag parseJson(String json) {
		Tag result = null;

		if (json != null) {

			try {
				JSONObject obj = new JSONObject(json);

				result = parseJson(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * Only TagId, Name, Style and Tags are read. A type error partway returns the partly filled
	 * tag, keeping the defaults of 0 for fields not yet set.
	 */
	public static Tag parseJson(JSONObject obj) {
		Tag result = null;
		if (obj == null) {

		} else {
			result = new Tag();
			try {
				if (!obj.isNull("TagId")) {
					result.TagId = obj.getInt("TagId");
				}
				if (!obj.isNull("Name")) {
					result.Name = obj.getString("Name");
				}
				if (!obj.isNull("Style")) {
					result.Style = obj.getInt("Style");
				}
				if (!obj.isNull("Tags")) {
					// Recurses through parseJsonArray, so each child's own Tags are read the same
					// way.
					result.Tags = parseJsonArray(obj.getJSONArray("Tags"));
				}
			} catch (JSONException exp) {
				exp.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将json转成Tag数组
	 * 
	 * @param json
	 * @return ArrayList<Tag>
	 */
	public static ArrayList<Tag> parseJsonArray(String json) {
		ArrayList<Tag> result = null;

		try {
			JSONArray array = new JSONArray(json);

			result = parseJsonArray(array);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public static ArrayList<Tag> parseJsonArray(JSONArray array) {
		ArrayList<Tag> result = null;

		if (array != null) {
			result = new ArrayList<Tag>();
			for (int i = 0; i < array.length(); i++) {
				Tag item = null;
				try {
					item = Tag.parseJson(array.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (item != null) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * 将json转成Map
	 * 
	 * @param json
	 * @return Map<String, List<Tag>>
	 */
	public static Map<String, List<Tag>> parseTagSet(String json) {

		Map<String, List<Tag>> result = null;
		if (json == null) {
			result = null;
		} else {
			result = new HashMap<String, List<Tag>>();
			try {
				JSONObject obj = new JSONObject(json);

				// Walks the keys by position. A key whose value is not an array throws and ends
				// the loop, leaving the keys before it in the map; {"a":[...],"b":[...]} gives a
				// map with keys a and b.
				for (int i = 0; i < obj.length(); i++) {
					String name = obj.names().get(i).toString();

					result.put(name, Tag.parseJsonArray(obj.getJSONArray(name)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public String toJson() {
		String result = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("TagId", this.TagId);
			obj.put("Name", this.Name);
			obj.put("Style", this.Style);

			if (this.Tags != null) {
				// Children are written by way of List.toString, which joins each child's toString
				// (its toJson) inside brackets, such as "[{...}, {...}]". The result is then
				// re-parsed as a JSONArray, so nested children are written recursively.
				JSONArray jsonArray = new JSONArray(this.Tags.toString());

				obj.put("Tags", jsonArray);
			}

			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public String toString() {
		return this.toJson();
	}

}

/*
 * Asks the red-dot service about a set of entry ids and returns a map from each id found in the
 * reply to its parsed RedDotInfo. buildBody sends the ids with busId 1, and parseRedDots reads the
 * reply's data object, which is keyed by id.
 */
package com.tencent.kapu.feeds.request;

import androidx.collection.ArrayMap;

import com.tencent.kapu.follow.JsonRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedDotQuery extends JsonRequest {

	private final int[] entryIds;

	/**
	 * The flags are true only for the value 1, missing fields read as 0 or false, and childId
	 * comes from the first child alone.
	 */
	public static class RedDotInfo {
		public int id;
		public int childId;
		public boolean showRedDot;
		public boolean penetrable;

		private RedDotInfo(JSONObject json) {
			try {
				this.id = json.optInt("id");
				this.showRedDot = json.optInt("showReddot") == 1;
				this.penetrable = json.optInt("isPenetable") == 1;
				JSONArray array = json.optJSONArray("children");
				if (array != null && array.length() > 0) {
					this.childId = array.getJSONObject(0).getInt("id");
				}
			} catch (Exception e) {
				// a malformed entry keeps the values parsed so far
			}
		}
	}

	public RedDotQuery() {
		// The default entry ids are 8, 9 and 10.
		this(8, 9, 10);
	}

	public RedDotQuery(int... entryIds) {
		this.entryIds = entryIds;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object parseResponse(JSONObject resp) throws JSONException {
		return parseRedDots(resp);
	}

	@Override
	protected void buildBody(JSONObject body) throws JSONException {
		body.put("busId", 1);
		JSONArray entryIdArr = new JSONArray();
		for (int i = 0; i < entryIds.length; i++) {
			entryIdArr.put(entryIds[i]);
		}
		body.put("entryId", entryIdArr);
	}

	@SuppressWarnings("unchecked")
	protected Map<Integer, RedDotInfo> parseRedDots(JSONObject resp) throws JSONException {
		// Stays the shared empty map until an entry is found, so a reply with no entries yields an
		// immutable empty map.
		Map<Integer, RedDotInfo> redDots = Collections.emptyMap();
		// A reply without data throws JSONException to the caller.
		JSONObject result = resp.getJSONObject("data");
		for (int i = 0; i < entryIds.length; i++) {
			int entryId = entryIds[i];
			// Ids absent from data are skipped, e.g. for ids 8, 9 and 10 with data holding only
			// "9", the map has one entry.
			JSONObject redDot = result.optJSONObject(String.valueOf(entryId));
			if (redDot != null) {
				if (redDots == Collections.EMPTY_MAP) {
					redDots = new ArrayMap<>();
				}
				redDots.put(entryId, new RedDotInfo(redDot));
			}
		}
		return redDots;
	}

	@Override
	public String getCommand() {
		return "cmshowar_reddot.query";
	}
}

/*
 * Turns a JSON array of objects into rank rules, each holding a title and a content string.
 */
package com.tencent.kapu.live.info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tencent.common.log.Logger;

public class LiveRankRule {
    public String content;
    public String title;

    public LiveRankRule(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public static List<LiveRankRule> parseRules(JSONArray rulesJson) {
        List<LiveRankRule> ruleList = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (rulesJson == null || rulesJson.length() == 0) {
            return ruleList;
        }
        int i = 0;
        try {
            while (i < rulesJson.length()) {
                JSONObject rule = rulesJson.optJSONObject(i);
                // optString gives an empty string for a missing key. Any exception ends the loop,
                // and the rules parsed before it are still returned.
                ruleList.add(new LiveRankRule(rule.optString("title"), rule.optString("content")));
                i++;
            }
        } catch (Exception e) {
            Logger.exception("LiveRankRuleInfo", 1, e, new Object[0]);
        }
        return ruleList;
    }
}

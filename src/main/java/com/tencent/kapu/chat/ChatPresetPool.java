/*
 * Static, process-wide pool of preset chat entries filled from outside. Quick replies and
 * greetings are drawn at random, and keyword rules are matched against text. Each lookup returns
 * null when its array is null or empty.
 */
package com.tencent.kapu.chat;

import android.text.TextUtils;

import java.util.Random;

public class ChatPresetPool {
    /**
     * One generator shared by both random pickers.
     */
    private static Random random = new Random();
    public static String defaultText;
    public static int sendType;
    public static PresetEntry[] quickReplies;
    public static PresetEntry[] greetings;
    public static PresetEntry[] keywordRules;
    public static int cooldown;
    public static int lastIndex;
    public static int pageCount;
    
    public static class PresetEntry {
        public String[] keywords;
        public int priority;
        public int weight;
    }
    
    public static PresetEntry randomQuickReply() {
        if (quickReplies != null && quickReplies.length > 0) {
            return quickReplies[random.nextInt(quickReplies.length)];
        }
        return null;
    }
    
    public static PresetEntry randomGreeting() {
        if (greetings != null && greetings.length > 0) {
            return greetings[random.nextInt(greetings.length)];
        }
        return null;
    }
    
    /**
     * Scans rules in array order and each rule's keywords in order, returning the first rule with
     * a keyword contained in the text; priority and weight play no part. E.g. keyword "hi" matches
     * the text "this".
     */
    public static PresetEntry findByKeyword(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (keywordRules != null && keywordRules.length > 0) {
            for (int i = 0; i < keywordRules.length; i++) {
                PresetEntry entry = keywordRules[i];
                if (entry != null && entry.keywords != null) {
                    int length = entry.keywords.length;
                    for (int j = 0; j < length; j++) {
                        // Empty keywords are skipped because every string contains the empty
                        // string, so such a keyword would match any text.
                        if (!TextUtils.isEmpty(entry.keywords[j]) && text.contains(entry.keywords[j])) {
                            return entry;
                        }
                    }
                }
            }
        }
        return null;
    }
}

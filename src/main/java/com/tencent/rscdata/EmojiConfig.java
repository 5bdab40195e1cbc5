/*
 * Plain holder for one emoji entry's name, description, enabled flag, type id and URL.
 */
package com.tencent.rscdata;

public class EmojiConfig {
    public String name;
    public String description;
    public boolean enabled;
    public int typeId;
    public String url;
}

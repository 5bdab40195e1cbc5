/*
 * Holds one page of results along with the token, the end flag and the total that came with it.
 */
package com.tencent.kapu.feeds.request;

import java.util.List;

public class PagingResult<T> {
	public String roundParam;
	public boolean over;
	public long total;
	public List<T> itemList;

	@Override
	public String toString() {
		// Items follow the header one per line, with no newline after the last, e.g. two items
		// give "...total=2, itemList=\nA\nB}".
		StringBuffer sb = new StringBuffer("PagingResult{");
		sb.append("roundParam=").append(roundParam);
		sb.append(", over=").append(over);
		sb.append(", total=").append(total);
		if (itemList != null) {
			sb.append(", itemList=\n");
			for (int i = 0; i < itemList.size(); ++i) {
				sb.append(itemList.get(i));
				if (i != itemList.size() - 1) {
					sb.append('\n');
				}
			}
		} else {
			sb.append(", itemList=null");
		}
		sb.append('}');
		return sb.toString();
	}
}

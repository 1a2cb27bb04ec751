/*
 * Models the home column list response. NavInfo items sort by numeric id and are equal by id, so
 * sorting and list contains/remove treat two objects with the same id as one column.
 */
package com.elretor.jkty.bean;

import java.util.List;

/**
 * 首页栏目信息 {"code":"1","result":[{"id":"3","name":"...","link":"http://..."}]}
 */
public class MouldNavInfo {

	public String code;
	public List<NavInfo> result;

	public List<NavInfo> getResult() {
		return result;
	}

	public static class NavInfo implements Comparable<NavInfo> {
		public String id;
		public String name;
		public String link;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getLink() {
			return link;
		}

		// 按数字id排序
		@Override
		public int compareTo(NavInfo another) {
			// id must be a decimal integer string, or parseInt throws NumberFormatException and
			// the sort fails. For example, "10" and "9" sort as 9 then 10, not in text order.
			int a = Integer.parseInt(id);
			int b = Integer.parseInt(another.id);
			return a < b ? -1 : (a == b ? 0 : 1);
		}

		// contains/remove按id比较
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof NavInfo)) {
				return false;
			}
			String otherId = ((NavInfo) o).id;
			return id == null ? otherId == null : id.equals(otherId);
		}

		@Override
		public int hashCode() {
			// The same id gives the same hash, matching equals. A null id hashes to 0.
			return id == null ? 0 : id.hashCode();
		}
	}
}

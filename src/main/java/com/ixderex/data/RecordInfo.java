/*
 * Page wraps a single count so the reply's JSON nesting is kept. Like RecordDataInfo, it is
 * Serializable, which the outer object needs in order to serialize as a whole; data is null until
 * set, not an empty list.
 */
package com.ixderex.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the cut-record query (1037): code, page.total_page and the records of this page.
 */
public class RecordInfo implements Serializable {

	public int code;
	public Page page;
	public List<RecordDataInfo> data;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

	public Page getPage() {
		return page;
	}
	public void setPage(Page page) {
		this.page = page;
	}

	public List<RecordDataInfo> getData() {
		return data;
	}
	public void setData(List<RecordDataInfo> data) {
		this.data = data;
	}

	public static class Page implements Serializable {

		public int total_page;

		public int getTotal_page() {
			return total_page;
		}
		public void setTotal_page(int total_page) {
			this.total_page = total_page;
		}

	}

}

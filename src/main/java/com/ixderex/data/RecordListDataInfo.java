package com.ixderex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All loaded cut records as three index-aligned lists: create time, brand name, membrane name.
 */
public class RecordListDataInfo implements Serializable {

	public List<String> recordCreadteTimeList = new ArrayList<>();
	public List<String> recordBrandNameList = new ArrayList<>();
	public List<String> recordMembrannNameList = new ArrayList<>();

	public List<String> getRecordCreadteTimeList() {
		return recordCreadteTimeList;
	}

	public List<String> getRecordBrandNameList() {
		return recordBrandNameList;
	}

	public List<String> getRecordMembrannNameList() {
		return recordMembrannNameList;
	}

}

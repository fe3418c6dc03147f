package com.ixderex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All loaded cut records as three index-aligned lists: create time, brand name, membrane name.
 */
public class RecordListDataInfo implements Serializable {

	public List<String> recordCreateTimeList = new ArrayList<>();
	public List<String> recordBrandNameList = new ArrayList<>();
	public List<String> recordMembraneNameList = new ArrayList<>();

	public List<String> getRecordCreateTimeList() {
		return recordCreateTimeList;
	}

	public List<String> getRecordBrandNameList() {
		return recordBrandNameList;
	}

	public List<String> getRecordMembraneNameList() {
		return recordMembraneNameList;
	}

}

/*
 * Carries one chosen film between screens and into storage: brand and membrane names in two forms,
 * the model's size and x/y as strings, its picture URL, the more-file reference, three ids,
 * selectType and modelStart. BackFilmCuttingActivity reads it from the intent and loads modelUrl
 * as the preview. It also sends modelMemBraneId with the cut request and gives membraneName to the
 * cut task. The JSON text from toString identifies an entry in the collection file, so the
 * property names also serve as stored keys.
 */
package com.ixderex.data;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * The film/model chosen for cutting; passed to the cutting screens as "MEMBRANE_CUT_DATA" and
 * stored one JSON line per entry in the file "collection" (keys = the property names below).
 */
public class MembraneDataCutInfo implements Serializable {

	public String brandName;
	public String brandEnName;
	public String membraneName;
	public String membraneEnName;
	public String modelSize;
	public String modelX;
	public String modelY;
	public String modelUrl;
	public String modelFileMore;
	/**
	 * The int fields default to 0 when never set, so an unset id cannot be told apart from a real
	 * id of 0.
	 */
	public int modelBrandId;
	public int modelModelId;
	public int modelMemBraneId;
	public int selectType;
	public int modelStart;

	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandEnName() {
		return brandEnName;
	}
	public void setBrandEnName(String brandEnName) {
		this.brandEnName = brandEnName;
	}

	public String getMembraneName() {
		return membraneName;
	}
	public void setMembraneName(String membraneName) {
		this.membraneName = membraneName;
	}

	public String getMembraneEnName() {
		return membraneEnName;
	}
	public void setMembraneEnName(String membraneEnName) {
		this.membraneEnName = membraneEnName;
	}

	public String getModelSize() {
		return modelSize;
	}
	public void setModelSize(String modelSize) {
		this.modelSize = modelSize;
	}

	public String getModelX() {
		return modelX;
	}
	public void setModelX(String modelX) {
		this.modelX = modelX;
	}

	public String getModelY() {
		return modelY;
	}
	public void setModelY(String modelY) {
		this.modelY = modelY;
	}

	public String getModelUrl() {
		return modelUrl;
	}
	public void setModelUrl(String modelUrl) {
		this.modelUrl = modelUrl;
	}

	public String getModelFileMore() {
		return modelFileMore;
	}
	public void setModelFileMore(String modelFileMore) {
		this.modelFileMore = modelFileMore;
	}

	public int getModelBrandId() {
		return modelBrandId;
	}
	public void setModelBrandId(int modelBrandId) {
		this.modelBrandId = modelBrandId;
	}

	public int getModelModelId() {
		return modelModelId;
	}
	public void setModelModelId(int modelModelId) {
		this.modelModelId = modelModelId;
	}

	public int getModelMemBraneId() {
		return modelMemBraneId;
	}
	public void setModelMemBraneId(int modelMemBraneId) {
		this.modelMemBraneId = modelMemBraneId;
	}

	public int getSelectType() {
		return selectType;
	}
	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public int getModelStart() {
		return modelStart;
	}
	public void setModelStart(int modelStart) {
		this.modelStart = modelStart;
	}

	// the same text as a line of the "collection" file (CollectionDeleteCallback compares them)
	@Override
	public String toString() {
		// Matching a stored line is plain text equality: adding, removing or renaming a property,
		// or changing any value, changes this string and stops older lines from matching.
		return JSON.toJSONString(this);
	}

}

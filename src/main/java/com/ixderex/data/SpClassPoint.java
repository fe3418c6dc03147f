/*
 * Bundles one plot part's points with how the part is shown: pen type, selected flag, per-axis
 * zoom factors and integer offsets. setPointList stores the given list itself, so the caller and
 * this object then share it. Only deepCopy gives a part whose list and points are independent.
 */
package com.ixderex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One stroke/part of a plot: its points plus pen number (SPn), selection, zoom and offset.
 */
public class SpClassPoint implements Serializable {

	public List<PltDataPoint> pointList = new ArrayList<>();
	public int type;
	public boolean select;
	/**
	 * Both zoom factors start at 1.0, while type and the offsets start at 0.
	 */
	public float zoomNumX = 1.0f;
	public float zoomNumY = 1.0f;
	public int offsetX;
	public int offsetY;

	public List<PltDataPoint> getPointList() {
		return pointList;
	}
	public void setPointList(List<PltDataPoint> pointList) {
		this.pointList = pointList;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public boolean getSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}

	public float getZoomNumX() {
		return zoomNumX;
	}
	public void setZoomNumX(float zoomNumX) {
		this.zoomNumX = zoomNumX;
	}

	public float getZoomNumY() {
		return zoomNumY;
	}
	public void setZoomNumY(float zoomNumY) {
		this.zoomNumY = zoomNumY;
	}

	public int getOffsetX() {
		return offsetX;
	}
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	// copy with a new point list, so the original can be cleared or changed
	public SpClassPoint deepCopy() {
		SpClassPoint copy = new SpClassPoint();
		copy.type = type;
		copy.select = select;
		copy.zoomNumX = zoomNumX;
		copy.zoomNumY = zoomNumY;
		copy.offsetX = offsetX;
		copy.offsetY = offsetY;
		for (PltDataPoint p : pointList) {
			// Each point goes through PltDataPoint's copy constructor, so edits to x, y or PD on
			// the copy leave the original's points alone; copying only the list would still share
			// the point objects.
			copy.pointList.add(new PltDataPoint(p));
		}
		return copy;
	}

}

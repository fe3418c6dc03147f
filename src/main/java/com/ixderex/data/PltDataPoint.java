package com.ixderex.data;

import java.io.Serializable;

/**
 * One plotter point in plotter units (1 mm = 40). PD 'U' = pen up (start of a stroke), 'D' = pen down.
 */
public class PltDataPoint implements Serializable {

	public int x;
	public int y;
	public char PD;

	public PltDataPoint() {
	}

	public PltDataPoint(PltDataPoint other) {
		this.x = other.x;
		this.y = other.y;
		this.PD = other.PD;
	}

	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}

	public char getPD() {
		return PD;
	}
	public void setPD(char PD) {
		this.PD = PD;
	}

}

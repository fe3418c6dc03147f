/*
 * Holds one cut record: when it was made, plus the brand and membrane names in two forms each, all
 * as strings. The public fields use the reply's snake_case keys, and their accessor pairs share
 * the same stem, so either access path reads the same value.
 */
package com.ixderex.data;

import java.io.Serializable;

/**
 * One cut record; create_time starts with yyyy-MM-dd.
 */
public class RecordDataInfo implements Serializable {

	public String create_time;
	public String brand_name;
	public String brand_en_name;
	public String membrane_name;
	public String membrane_en_name;

	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getBrand_en_name() {
		return brand_en_name;
	}
	public void setBrand_en_name(String brand_en_name) {
		this.brand_en_name = brand_en_name;
	}

	public String getMembrane_name() {
		return membrane_name;
	}
	public void setMembrane_name(String membrane_name) {
		this.membrane_name = membrane_name;
	}

	public String getMembrane_en_name() {
		return membrane_en_name;
	}
	public void setMembrane_en_name(String membrane_en_name) {
		this.membrane_en_name = membrane_en_name;
	}

}

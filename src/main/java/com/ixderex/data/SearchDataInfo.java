/*
 * Holds one search hit: the model's id and names in two forms, its brand's id and names, and a
 * picture path. The public snake_case fields match the reply's keys, each with a getter/setter
 * pair, and Serializable lets a hit be passed in an Intent. The int ids read 0 when never set.
 */
package com.ixderex.data;

import java.io.Serializable;

/**
 * One model found by the keyword search (1035).
 */
public class SearchDataInfo implements Serializable {

	public int model_id;
	public String model_name;
	public String model_en_name;
	public int brand_id;
	public String brand_name;
	public String brand_en_name;
	public String img;

	public int getModel_id() {
		return model_id;
	}
	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}

	public String getModel_name() {
		return model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getModel_en_name() {
		return model_en_name;
	}
	public void setModel_en_name(String model_en_name) {
		this.model_en_name = model_en_name;
	}

	public int getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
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

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}

}

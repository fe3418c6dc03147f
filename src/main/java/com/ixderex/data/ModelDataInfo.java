/*
 * Serializable holder for one entry's numeric id, image string, name and English name, plus an
 * integer sort position that starts at 0; every field is public, so callers can bypass the getters
 * and setters.
 */
package com.ixderex.data;

import java.io.Serializable;

public class ModelDataInfo implements Serializable {

	public int id;
	public String img;
	public int list_order=0;
	public String name;
	public String en_name;

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}


	/**
	 * The getter and setter drop the underscore of the list_order field they read and write.
	 */
	public int getListOrder() {
		return list_order;
	}
	public void setListOrder(int list_order) {
		this.list_order = list_order;
	}


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}



}

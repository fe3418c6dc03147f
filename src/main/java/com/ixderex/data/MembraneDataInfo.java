/*
 * Holds one film's row: id, two names, picture path, the more reference, size, x and y kept as
 * strings, a star count and a list order. The fields are public with accessor pairs, and
 * Serializable lets a row travel in an Intent.
 */
package com.ixderex.data;

import java.io.Serializable;

/**
 * One film (membrane) of a model: a row of the server list (1034) or of table cmf_membrane.
 */
public class MembraneDataInfo implements Serializable {

	public int id;
	public String name;
	public String en_name;
	public String img;
	public String more;
	public String size;
	public String x;
	public String y;
	public int star;
	/**
	 * Its accessors are getListOrder/setListOrder while the field is list_order, so access by
	 * accessor name sees listOrder and access by field sees list_order; it starts at 0 when not
	 * supplied.
	 */
	public int list_order=0;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getEn_name() {
		return en_name;
	}
	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}

	public String getMore() {
		return more;
	}
	public void setMore(String more) {
		this.more = more;
	}

	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}

	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}

	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}

	public int getListOrder() {
		return list_order;
	}
	public void setListOrder(int list_order) {
		this.list_order = list_order;
	}

}

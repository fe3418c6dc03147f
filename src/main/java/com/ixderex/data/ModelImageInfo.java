/*
 * Serializable holder for one model_image string, readable directly or through its getter and
 * setter.
 */
package com.ixderex.data;

import java.io.Serializable;

public class ModelImageInfo implements Serializable {
	public String model_image;

	public String getModel_image() {
		return model_image;
	}

	public void setModel_image(String model_image) {
		this.model_image = model_image;
	}

}

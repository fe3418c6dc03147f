/*
 * Pairs a pattern's local file path and its URL with the add flag, as public fields with
 * accessors; being Serializable, it can be passed in an Intent extra.
 */
package com.ixderex.data;

import java.io.Serializable;

/**
 * A custom pattern file queued for CustomBackFilmActivity; add = already taken.
 */
public class CustomDataTypeInfo implements Serializable {

	public boolean add;
	public String localPath;
	public String urlPath;

	public boolean isAdd() {
		return add;
	}
	public void setAdd(boolean add) {
		this.add = add;
	}

	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

}

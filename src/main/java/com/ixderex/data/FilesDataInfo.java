package com.ixderex.data;

import java.io.Serializable;

/**
 * One entry of file_more "files": the cut file's name and its path under the upload base.
 */
public class FilesDataInfo implements Serializable {

	public String name;
	public String url;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}

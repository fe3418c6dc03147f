/*
 * Holds the upgrade-check reply as plain properties: a top-level flag and a nested Info with the
 * version, version name, download URL and two information texts. Each field is public and has a
 * getter/setter pair named after it, so access by field or by accessor reads the same keys. The
 * flag's accessors are getIsNeedUpdate/setIsNeedUpdate, not isNeedUpdate().
 */
package com.ixderex.data;

import java.io.Serializable;

/**
 * Reply of the app upgrade check (1010): {"isNeedUpdate":bool,"info":{...}}.
 */
public class ApkDataInfo implements Serializable {

	public boolean isNeedUpdate;
	public Info info;

	public boolean getIsNeedUpdate() {
		return isNeedUpdate;
	}
	public void setIsNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public Info getInfo() {
		return info;
	}
	public void setInfo(Info info) {
		this.info = info;
	}

	/**
	 * Info has to be Serializable as well, or serializing the outer reply would fail on this
	 * field.
	 */
	public static class Info implements Serializable {

		public String apk_version;
		public String apk_version_name;
		public String apk_url;
		public String apk_information;
		public String apk_information_en;

		public String getApk_version() {
			return apk_version;
		}
		public void setApk_version(String apk_version) {
			this.apk_version = apk_version;
		}

		public String getApk_version_name() {
			return apk_version_name;
		}
		public void setApk_version_name(String apk_version_name) {
			this.apk_version_name = apk_version_name;
		}

		public String getApk_url() {
			return apk_url;
		}
		public void setApk_url(String apk_url) {
			this.apk_url = apk_url;
		}

		public String getApk_information() {
			return apk_information;
		}
		public void setApk_information(String apk_information) {
			this.apk_information = apk_information;
		}

		public String getApk_information_en() {
			return apk_information_en;
		}
		public void setApk_information_en(String apk_information_en) {
			this.apk_information_en = apk_information_en;
		}

	}

}

// Stand-in for the Pgyer update SDK's release description (the update SDK is not available).
package com.pgyersdk.javabean;

public class AppBean {

	private String versionName;
	private String releaseNote;
	private String downloadURL;

	public AppBean(String versionName, String releaseNote, String downloadURL) {
		this.versionName = versionName;
		this.releaseNote = releaseNote;
		this.downloadURL = downloadURL;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}

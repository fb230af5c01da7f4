/*
 * Bundles four strings fixed in the constructor and exposed only by getters, so a share's data
 * cannot change once built; none of them is checked, so null or empty values pass straight
 * through.
 */
package com.zalroto.share;

/**
 * What a share carries: the page url, its title, a text and an image url.
 */
public class ShareData {

	private String url;
	private String title;
	private String content;
	private String imageUrl;

	public ShareData(String url, String title, String content, String imageUrl) {
		this.url = url;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}

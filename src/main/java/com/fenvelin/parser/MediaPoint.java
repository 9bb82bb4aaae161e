package com.fenvelin.parser;

import java.io.Serializable;

/** A media (e.g. an image) attached to a point of interest. */
public class MediaPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type, title, lang, url;

	public void setType(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}

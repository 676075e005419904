package com.ixvitix.api.model.media;

public interface HtmlMedia extends Media {

	public static final String HTML_MEDIA_URL_PREFIX = "html://"; 
	
	public static final String PROPERTY_HTML = "html";
	/**
	 * Empty markup is the default, not null.
	 */
	public static final String DEFAULT_HTML = "";

	/**
	 * The default browser size is 1920 wide by 1080 high.
	 */
	public static final int DEFAULT_BROWSER_WIDTH = 1920;

	public static final int DEFAULT_BROWSER_HEIGHT = 1080;
	
	public String getHtml();
	public void setHtml(String html);

	/**
	 * This is just a human understandable textual representation of this media.
	 */
	public String getTextIdentifier();
}

package com.ixvitix.api.model.media;

public interface WebMedia extends Media
{
    String                  PROPERTY_URL            = "url";
    String                  PROPERTY_RELOAD_PERIOD  = "reloadPeriod";
    //Javascript to run on a web page after it is loaded (onloadend).
    String                  PROPERTY_ON_LOAD_END_JS = "onloadendJs";

    // Default reload period for web media.
    int DEFAULT_RELOAD_PERIOD = 0;

    //Default browser window size.
    int DEFAULT_BROWSER_WIDTH  = 1920;
    int DEFAULT_BROWSER_HEIGHT = 1080;

    //Upper limit for the total pixel count (width*height) of the browser window.
    long PIXEL_LIMIT_FOR_BROWSER_WINDOW = 30720000L;

    /**
     * The default URL holds only the scheme.
     */
    String DEFAULT_WEB_MEDIA_URL           = "http://";
    String DEFAULT_WEB_MEDIA_ON_LOAD_END_JS =
            "ixvitix_hide_scrollbars();";

    public String getUrl ();
    public void setUrl (String url);

    public int getReloadPeriod ();
    public void setReloadPeriod (int seconds);
    
    public String getOnLoadEndJs ();
    public void setOnLoadEndJs (String jsCode);
}

/*
 * Singleton special file rep named "Web" standing for a web page. Copy returns the shared instance
 * instead of a new object.
 */
package com.ixvitix.api.file;

/**
 * Special pseudo file for web browser.
 */
public class WebFileRep extends SpecialFileRep {
    
    private static final WebFileRep instance = new WebFileRep();
    
    public static WebFileRep getInstance() {
        return instance;
    }

    private WebFileRep() {
        super("Web", "Web page");
    }
    
    @Override
    public FileRep copy() {
        return instance;
    }
    
}

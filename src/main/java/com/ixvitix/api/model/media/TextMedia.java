/*
 * Declares the contract for a text media item: its text, font family, style, size and color, and
 * how it scrolls. It also holds the property key strings for those attributes and their default
 * values. Three nested enums map between stable integer ids and constants. Each enum fills a
 * lookup array indexed by id in its static initializer, so `valueOf(int)` is a single array read.
 * Each `valueOf(long)` overload narrows to int and reuses that lookup.
 */
package com.ixvitix.api.model.media;

import java.awt.Color;

/**
 * Represents a Text Media
 *
 */
public interface TextMedia extends Media
{
    String TEXT_MEDIA_URL_PREFIX = "text://";

    String PROPERTY_TEXT                = "text";
    String DEFAULT_TEXT                 = "";
    
    /**
     * Default media size is 1920 wide by 360 high, a 16:3 ratio.
     */
    int DEFAULT_MEDIA_WIDTH = 1920;
    int DEFAULT_MEDIA_HEIGHT = 360;
    //Hardcoded browser window height for horizontal scrolling texts.
    int DEFAULT_BROWSER_HEIGHT_FOR_HORIZONTAL_SCROLLING_TEXT = 1024;
    
    String PROPERTY_FONT_FAMILY         = "font_family";
    String PROPERTY_FONT_SIZE           = "font_size";
    String PROPERTY_FONT_COLOR          = "font_color";
    String PROPERTY_FONT_STYLE          = "font_style";
    String PROPERTY_SCROLL_DIRECTION    = "scroll_direction";
    String PROPERTY_SCROLL_SPEED        = "scroll_speed";
    String PROPERTY_SCROLL_BOUNCE       = "scroll_bounce";
    
    /**
     * Defaults are a plain sans-serif face at size 32 in white, with no scrolling and no bounce.
     */
    FontStyle           DEFAULT_FONT_STYLE          = FontStyle.NORMAL;
    FontFamily          DEFAULT_FONT_FAMILY         = FontFamily.SANS_SERIF;
    ScrollDirection     DEFAULT_SCROLL_DIRECTION    = ScrollDirection.NO_SCROLLING;
    int                 DEFAULT_SCROLL_SPEED        = 3;
    boolean             DEFAULT_SCROLL_BOUNCE       = false;
    int                 DEFAULT_FONT_SIZE           = 32;
    Color               DEFAULT_FONT_COLOR          = Color.WHITE;
    
    /**
     * Each constant carries a numeric id and a CSS generic font family keyword.
     */
    public static enum FontFamily
    {
        SERIF (0, "serif"),
        SANS_SERIF (1, "sans-serif"),
        MONOSPACE (2, "monospace");
 
        private final int id;
        private final String value;
        /**
         * MAX_ID must equal the largest id among the constants. The array below has MAX_ID+1
         * slots, so a constant with a larger id would index past the end while the static
         * initializer runs, and class initialization would fail.
         */
        private static final int MAX_ID = 2; // maximum id value !
        private static final FontFamily map[] = new FontFamily[MAX_ID+1];
 
        /**
         * Runs after all constants exist, so `values()` is complete and map[id] ends up holding
         * the constant with that id.
         */
        static
        {
            for (FontFamily type : FontFamily.values())
            {
                map[type.id] = type;
            }
        }
 
        FontFamily(final int id, String title)
        {
            this.id = id;
            this.value = title;
        }
 
        /**
         * Returns the CSS keyword, for example "sans-serif" for SANS_SERIF.
         */
        public String getFontFamily()
        {
            return value;
        }
 
        public int getId()
        {
            return id;
        }

        /**
         * Widens the id to long, pairing with the long `valueOf` overload.
         */
        public long getLongId()
        {
            return id;
        }

        /**
         * For example, id 1 returns SANS_SERIF, while id 3 fails the `id <= MAX_ID` test and
         * throws IllegalArgumentException.
         */
        public static FontFamily valueOf (final int id)
        {
            if (id <= MAX_ID && map[id] != null)
                return map[id];
            throw new IllegalArgumentException("No font family with id " + id);
        }

        /**
         * The cast keeps only the low 32 bits, so 4294967297L becomes 1 and returns SANS_SERIF.
         */
        public static FontFamily valueOf (final long id)
        {
            return valueOf ((int) id);
        }
    }

    /**
     * BOLD_ITALICS combines bold and italics under its own id, 3. Lookup works as in FontFamily.
     */
    public static enum FontStyle
    {
        NORMAL (0),
        BOLD (1),
        ITALICS (2),
        BOLD_ITALICS (3);
 
        /**
         * Must equal the largest id, 3, so that BOLD_ITALICS fits in the array.
         */
        private static final int MAX_ID = 3;
        private static final FontStyle[] map = new FontStyle[MAX_ID+1];
        
        private final int id;
 
        static
        {
            for (FontStyle type : FontStyle.values())
            {
                map[type.id] = type;
            }
        }
 
        FontStyle(final int id)
        {
            this.id = id;
        }
 
        
        public int getId()
        {
            return id;
        }

        public long getLongId()
        {
            return id;
        }

        /**
         * For example, 2 returns ITALICS and 4 throws IllegalArgumentException.
         */
        public static FontStyle valueOf (final int id)
        {
            if (id <= MAX_ID && map[id] != null)
                return map[id];
            throw new IllegalArgumentException("No font style with id " + id);
        }

        public static FontStyle valueOf (final long id)
        {
            return valueOf ((int) id);
        }
    }

    /**
     * Id 0 means the text stays still, and ids 1 to 4 name the direction of movement.
     */
    public static enum ScrollDirection
    {
        NO_SCROLLING (0),
        LEFT (1),
        RIGHT (2),
        UP (3),
        DOWN (4);
        
        /**
         * Must equal the largest id, 4, which is DOWN.
         */
        private static final int MAX_ID = 4;
        private static final ScrollDirection[] map = new ScrollDirection[MAX_ID+1];
        
        private final int id;
        
        static
        {
            for (ScrollDirection type : ScrollDirection.values())
            {
                map[type.id] = type;
            }
        }
        
        ScrollDirection(final int id)
        {
            this.id = id;
        }

        
        public int getId()
        {
            return id;
        }

        public long getLongId()
        {
            return id;
        }

        /**
         * For example, 4 returns DOWN and 5 throws IllegalArgumentException.
         */
        public static ScrollDirection valueOf (final int id)
        {
            if (id <= MAX_ID && map[id] != null)
                return map[id];
            throw new IllegalArgumentException("No scroll direction with id " + id);
        }

        public static ScrollDirection valueOf (final long id)
        {
            return valueOf ((int) id);
        }
    }

    public String getText ();
    public void setText (String text);

    public FontFamily getFontFamily ();
    public void setFontFamily (FontFamily fontFamily);
    
    public FontStyle getFontStyle ();
    public void setFontStyle (FontStyle fontStyle);
    
    public int getFontSize ();
    public void setFontSize (int fontSize);
    
    /**
     * Returns font color.
     */
    public Color getFontColor ();
    public void setFontColor (Color fontColor);
    
    public ScrollDirection getScrollDirection ();
    public void setScrollDirection (ScrollDirection scrollDirection);
    
    public int getScrollSpeed ();
    public void setScrollSpeed (int speed);
    
    public boolean getScrollBounce ();
    public void setScrollBounce (boolean bounce);
    
    /**
     * @return Returns text media's font color in css format
    */
    public String getFontColorForCss ();
    
    public String getTextIdentifier ();
}

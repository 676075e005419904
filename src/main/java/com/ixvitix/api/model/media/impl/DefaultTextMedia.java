/*
 * Holds a text item with font and scrolling settings. Size defaults to 32, scroll speed to 3 and
 * bounce to off, the other settings come from TextMedia constants, and the preferred size is 1920
 * by 360. Each setter compares the new value with the current one, stores it only on change and
 * then fires a property change with a key such as "font_size" through eventBroker when one is set.
 * The object-valued setters also reject null, while the integer and boolean setters accept any
 * value. copy constructs an instance from the name and text and then lets copyFrom overwrite every
 * field; hashCode feeds getTextIdentifier.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.TextMedia;

import java.awt.Color;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DefaultTextMedia extends AbstractMedia implements TextMedia {
	private static final long serialVersionUID = 1L;
	private String text;
	private FontFamily fontFamily;
	private int fontSize;
	private Color fontColor;
	private FontStyle fontStyle;
	private ScrollDirection scrollDirection;
	private int scrollSpeed;
	private boolean scrollBounce;

	public DefaultTextMedia(String name, String text) {
		super(MediaType.TEXT);
		// The text is checked for null before the name, so a call with both null reports "Null
		// text".
		this.text = Objects.requireNonNull(text, "Null text");
		setName(Objects.requireNonNull(name, "Null name"));
		this.fontColor = TextMedia.DEFAULT_FONT_COLOR;
		this.fontFamily = TextMedia.DEFAULT_FONT_FAMILY;
		this.fontSize = 32;
		this.fontStyle = TextMedia.DEFAULT_FONT_STYLE;
		this.scrollDirection = TextMedia.DEFAULT_SCROLL_DIRECTION;
		this.scrollSpeed = 3;
		this.scrollBounce = false;
		// Preferred height of 360 against a width of 1920 gives a wide, short default area.
		setPreferredHeight(360);
		setPreferredWidth(1920);
	}

	public DefaultTextMedia() {
		this("Untitled Text Media", "");
	}
	
	@Override
	public String getLocalFile() {
		return null;
	}
	@Override
	public void setLocalFile(String value) {
	}
	
	@Override
	public boolean isLockedLocalFile() {
		return false;
	}
	
	@Override
	public String getRemoteFile() {
		return null;
	}
	
	@Override
	public void setRemoteFile(String value) {
	}
	
	@Override
	public void copyFrom(Media media) {
		// Any TextMedia implementation is accepted; null or another media type throws
		// IllegalArgumentException before anything is copied.
		if(!(media instanceof TextMedia))
		{
			throw new IllegalArgumentException("Can only copy from media of same type");
		}
		super.copyFrom(media);
		TextMedia textMedia = (TextMedia)media;
		// Fields are assigned directly, bypassing the setters' null checks and firing no text or
		// font events.
		text = textMedia.getText();
		fontFamily = textMedia.getFontFamily();
		fontStyle = textMedia.getFontStyle();
		fontSize = textMedia.getFontSize();
		fontColor = textMedia.getFontColor();
		scrollDirection = textMedia.getScrollDirection();
		scrollSpeed = textMedia.getScrollSpeed();
		scrollBounce = textMedia.getScrollBounce();		
	}
	
	@Override
	public Media copy() {
		DefaultTextMedia copy = new DefaultTextMedia(getName(), getText());
		copy.copyFrom(this);
		return copy;
	}

	@Override
	public int hashCode() {
	    // Covers the same fields that equals compares, together with the base hash; Objects.hash
	    // boxes the primitives.
	    return Objects.hash(super.hashCode(), text, fontFamily, fontStyle, fontSize, fontColor, scrollDirection, scrollSpeed, scrollBounce);
	}

	@Override
	public boolean equals(Object obj) {
	    if (obj == null) {
	        return false;
	    } else if (obj == this) {
	        return true;
	    } else if (getClass() != obj.getClass()) {
	        return false;
	    }
		final DefaultTextMedia other = (DefaultTextMedia)obj;
	    // Primitive fields are compared first; once one mismatches, EqualsBuilder ignores the
	    // remaining appends.
	    return new EqualsBuilder()
	    	    .appendSuper(super.equals(obj))
	    	    .append(this.fontSize, other.fontSize)
	    	    .append(this.scrollSpeed, other.scrollSpeed)
				.append(this.scrollBounce, other.scrollBounce)
	    	    .append(this.text, other.text)
	    	    .append(this.fontFamily, other.fontFamily)
	    	    .append(this.fontColor, other.fontColor)
	    	    .append(this.fontStyle, other.fontStyle)
				.append(this.scrollDirection, other.scrollDirection)
	    	    .isEquals();
	}
	
	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String newValue) {
		Objects.requireNonNull(newValue, "Text cannot be null");
		String oldValue = text;
		if(!Objects.equals(oldValue, newValue)) {
			text = newValue;
			
			if(eventBroker != null) {
				eventBroker.firePropertyChange("text", oldValue, newValue);
			} 
		} 
	}

	@Override
	public FontFamily getFontFamily() {
		return fontFamily;
	}

	@Override
	public void setFontFamily(FontFamily newValue) {
		Objects.requireNonNull(newValue, "Font family cannot be null");
		FontFamily oldValue = fontFamily;
		if(!Objects.equals(oldValue, newValue)) {
			fontFamily = newValue;
			
			if(eventBroker != null) {
				eventBroker.firePropertyChange("font_family", oldValue, newValue);
			} 
		}
	}

	@Override
	public int getFontSize() {
	    return fontSize;
	}

	@Override
	public void setFontSize(int newValue) {
		int oldValue = fontSize;
		// Any int is stored, including zero or negative sizes.
		if(newValue != oldValue) {
			fontSize = newValue;
			
			if(eventBroker != null) {
				eventBroker.firePropertyChange("font_size", oldValue, newValue);
			} 
		}
	}

	@Override
	public Color getFontColor() {
	    return fontColor;
	}

	@Override
	public void setFontColor(Color newValue) {
		Objects.requireNonNull(newValue, "Font color cannot be null");
		Color oldValue = fontColor;
		if(!Objects.equals(oldValue, newValue)) {
			fontColor = newValue;
			
			if(eventBroker != null) {
				eventBroker.firePropertyChange("font_color", oldValue, newValue);
			} 
		}
	}

	@Override
	public FontStyle getFontStyle() {
	    return fontStyle;
	}

	@Override
	public void setFontStyle(FontStyle newValue) {
		Objects.requireNonNull(newValue, "Font style cannot be null");
		FontStyle oldValue = fontStyle;
		if(!Objects.equals(oldValue, newValue)) {
			fontStyle = newValue;
			
			if(eventBroker != null) {
				eventBroker.firePropertyChange("font_style", oldValue, newValue);
			} 
		}
	}
	
	@Override
	public String getFontColorForCss() {
		// Formats each RGB channel as two lowercase hex digits and drops alpha; Color(255, 128, 0)
		// yields "#ff8000".
		return String.format("#%02x%02x%02x", fontColor.getRed(), fontColor.getGreen(), fontColor.getBlue()); 
	}
	
	@Override
	public String getTextIdentifier() {
		// Uses the same sign-clearing mask as the hash-based identifiers in the other media
		// classes, so editing the text, font or scroll settings produces a new identifier.
		return "text://" + Integer.toString(Math.abs(hashCode() & Integer.MAX_VALUE));
	}

	@Override
	public ScrollDirection getScrollDirection() {
		return scrollDirection;
	}

	@Override
	public void setScrollDirection(ScrollDirection newValue) {
		Objects.requireNonNull(newValue, "Scroll direction cannot be null");
		ScrollDirection oldValue = scrollDirection;
		if (!Objects.equals(oldValue, newValue)) {
			scrollDirection = newValue;

			if (eventBroker != null) {
				eventBroker.firePropertyChange("scroll_direction", oldValue, newValue);
			}
		}
	}

	@Override
	public int getScrollSpeed() {
		return scrollSpeed;
	}

	@Override
	public void setScrollSpeed(int newValue) {
		int oldValue = scrollSpeed;
		// Any int is stored; no range is enforced for the speed.
		if (newValue != oldValue) {
			scrollSpeed = newValue;

			if (eventBroker != null) {
				eventBroker.firePropertyChange("scroll_speed", oldValue, newValue);
			}
		}
	}

	@Override
	public boolean getScrollBounce() {
		return scrollBounce;
	}

	@Override
	public void setScrollBounce(boolean newValue) {
		boolean oldValue = scrollBounce;
		// Fires only when the flag actually flips.
		if (newValue != oldValue) {
			scrollBounce = newValue;

			if (eventBroker != null) {
				eventBroker.firePropertyChange("scroll_bounce", oldValue, newValue);
			}
		}
	}

	@Override
	public boolean thumbnailSupport() {
		return false;
	}
}

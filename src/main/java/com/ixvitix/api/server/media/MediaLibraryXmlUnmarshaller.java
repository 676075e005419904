/*
 * Turns a media library XML document into a MediaLibrary: a mediacollections root holds collection
 * elements, and each collection holds media elements whose attributes describe one media placed in
 * a numbered slot. unmarshallFromString parses text into a JDOM document and hands it to
 * unmarshallFromDocument. That method walks collections and medias by position and passes each
 * media's attributes to parseMediaElement. parseMediaElement picks a type-specific builder from
 * the type attribute, then applies the attributes shared by all media; every step removes the
 * attributes it reads from one shared map, so whatever is left at the end is stored as unknown
 * properties. Most structural and value errors are raised as MediaManagerException prefixed with
 * SYNTAX_ERROR_MESSAGE, while many missing type-specific attributes only log a warning.
 */
package com.ixvitix.api.server.media;

import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.model.media.CrossfadeType;
import com.ixvitix.api.model.media.DefaultPlayMode;
import com.ixvitix.api.model.media.FileMedia;
import com.ixvitix.api.model.media.HtmlMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.SpxLayers;
import com.ixvitix.api.model.media.SpxMedia;
import com.ixvitix.api.model.media.StreamMedia;
import com.ixvitix.api.model.media.TextMedia;
import com.ixvitix.api.model.media.WebMedia;
import com.ixvitix.api.model.media.impl.DefaultHtmlMedia;
import com.ixvitix.api.model.media.impl.DefaultInputMedia;
import com.ixvitix.api.model.media.impl.DefaultMediaLibrary;
import com.ixvitix.api.model.media.impl.DefaultRemoteFileMedia;
import com.ixvitix.api.model.media.impl.DefaultSpxMedia;
import com.ixvitix.api.model.media.impl.DefaultStreamMedia;
import com.ixvitix.api.model.media.impl.DefaultTextMedia;
import com.ixvitix.api.model.media.impl.DefaultTransferMedia;
import com.ixvitix.api.model.media.impl.DefaultWebMedia;
import com.ixvitix.api.video.CodecType;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state besides the static logger, so one instance can parse several documents
 * in turn; each call builds a fresh library.
 */
public class MediaLibraryXmlUnmarshaller {
    
    
    private static final Logger log = LoggerFactory.getLogger(MediaLibraryXmlUnmarshaller.class);
    
    /**
     * Prefix for every MediaManagerException message built here and for the missing-attribute
     * warnings.
     */
    public static final String SYNTAX_ERROR_MESSAGE = "Failed to parse media XML: ";
    
    /**
     * Parsing the text into a Document is left to JdomUtils.readDocument; the result then goes
     * through the same checks as a document passed in directly.
     */
    public MediaLibrary unmarshallFromString(String xml) {
        Document doc = JdomUtils.readDocument(xml);
        
        return unmarshallFromDocument(doc);
    }
    
    /**
     * Builds a new DefaultMediaLibrary and fills it in place. The i-th collection element goes
     * into the library's collection i, and each media element goes into the slot named by its own
     * index attribute rather than by its position. Any error aborts the whole call, so a caller
     * never receives a partly filled library.
     */
    public MediaLibrary unmarshallFromDocument(Document doc) {
        Element root = doc.getRootElement();
        
        // The root name is compared case-insensitively, so MediaCollections passes as well, while
        // the child elements below are matched by exact name in the marshaller's namespace.
        if (!"mediacollections".equalsIgnoreCase(root.getName()))
            throw new MediaManagerException(SYNTAX_ERROR_MESSAGE + "mediacollections root element expected");
        
        MediaLibrary library = new DefaultMediaLibrary();
        
        // Only elements named collection in that namespace count; other children of the root are
        // ignored.
        List<Element> collections = root.getChildren("collection", MediaLibraryXmlMarshaller.namespace);
        int collectionCount = collections.size();
        
        // The library comes with its collections already created, and a document listing more
        // collection elements than that is rejected before anything is filled; if the library
        // holds 8 collections, a ninth collection element fails the whole document.
        if (collectionCount > library.getCollectionCount())
            throw new MediaManagerException(SYNTAX_ERROR_MESSAGE + " too many libraries");
        
        for (int i = 0; i < collectionCount; ++i) {
            
            Element mediaCollectionEl = collections.get(i);
            // The marshaller writes no name for a collection it never created, read as empty.
            String collectionName = mediaCollectionEl.getAttributeValue("name", "");
            List<Element> medias = mediaCollectionEl.getChildren("media", MediaLibraryXmlMarshaller.namespace);
            int mediaCount = medias.size();
            
            // A collection with no name and no media is skipped, leaving library collection i as
            // constructed; the position still counts, so the next element maps to i + 1.
            if (collectionName.isEmpty() && mediaCount == 0)
                continue;
            
            MediaCollection collection = library.getCollection(i);
            
            // Only the number of media elements is checked against the slot count here; this
            // method does not compare the index values themselves with it.
            if (mediaCount > collection.getSlotCount())
                throw new MediaManagerException(SYNTAX_ERROR_MESSAGE + " too many medias in collection " + i);
            
            // The name is set even when empty, as long as the collection has at least one media.
            collection.setName(collectionName);
            
            for (int j = 0; j < mediaCount; ++j) {
                Element mediaEl = medias.get(j);
                
                // Attributes are copied into a map keyed by local name so each parsing step can
                // remove what it reads. Two attributes with the same local name in different
                // namespaces collapse into one entry, the later one in document order winning.
                Map<String, Attribute> attributes = new HashMap<>();
                for (Attribute attribute : mediaEl.getAttributes()) {
                    attributes.put(attribute.getName(), attribute);
                }
                
                
                // The index is removed first so it never ends up among the unknown properties, and
                // it is mandatory because it alone decides the slot.
                Attribute indexAttribute = attributes.remove("index");
                if (indexAttribute == null)
                    throw missingAttributeError("index", j, i);
                
                int index;
                try {
                    // A non-integer value such as index="two" makes JDOM throw
                    // DataConversionException, which is reported as a malformed attribute.
                    index = indexAttribute.getIntValue();
                } catch (DataConversionException ex) {
                    throw malformedAttributeValue("index", ex, j, i);
                }
                
                
                // A non-null lazy slot for this index is treated as the index already being used
                // in this collection; two media elements both with index="3" fail on the second
                // one, and the message names its position j.
                if (collection.getLazySlot(index) != null) {
                    throw new MediaManagerException(SYNTAX_ERROR_MESSAGE + "duplicate media index " + index + " in collection " + i + " (failed at " + j + ")");
                }
                
                // The argument order matters here: this method takes the collection position i
                // before the media position j, while the error helpers take the media position
                // first.
                Media media = parseMediaElement(attributes, i, j);
                
                // The slot receives whatever ensureRegistration returns for the parsed media,
                // which is not necessarily the object just built.
                collection.getSlot(index).setMedia(library.ensureRegistration(media));
            }
        }
        
        return library;
    }
    
    /**
     * Used when an attribute was read but names no known value, such as an unknown enum name; the
     * raw value is quoted in the message and the cause is kept.
     */
    private MediaManagerException illegalAttributeValue(String attributeName, String attributeValue, Exception ex, int mediaIndex, int collectionIndex) {
        return new MediaManagerException(SYNTAX_ERROR_MESSAGE + "illegal media " + attributeName + " value [" + attributeValue + "] for media " + mediaIndex + " in collection " + collectionIndex, ex);
    }
    
    /**
     * Used when a value could not be converted to the expected number or boolean; unlike
     * illegalAttributeValue, this message does not repeat the raw value.
     */
    private MediaManagerException malformedAttributeValue(String attributeName, Exception ex, int mediaIndex, int collectionIndex) {
        return new MediaManagerException(SYNTAX_ERROR_MESSAGE + "malformed attribute " + attributeName + " value for media " + mediaIndex + " in collection " + collectionIndex, ex);
    }
    
    /**
     * Index and file are the only attributes mandatory for every media; this helper reports either
     * one, with the media position first.
     */
    private MediaManagerException missingAttributeError(String attributeName, int mediaIndex, int collectionIndex) {
        return new MediaManagerException(SYNTAX_ERROR_MESSAGE + "missing mandatory attribute " + attributeName + " for media " + mediaIndex + " in collection " + collectionIndex);
    }
    
    private MediaManagerException missingAttributeForTypeError(String attributeName, String mediaType, int mediaIndex, int collectionIndex) {
        return new MediaManagerException(SYNTAX_ERROR_MESSAGE + "missing mandatory attribute " + attributeName + " for " + mediaType + " media " + mediaIndex + " in collection " + collectionIndex);
    }
    
    /**
     * Missing type-specific attributes are only logged at warn level; the media keeps whatever its
     * constructor set for that field, and parsing goes on.
     */
    private void logMissingAttributeForType(String attributeName, String mediaType, int mediaIndex, int collectionIndex) {
        log.warn(SYNTAX_ERROR_MESSAGE + "missing attribute " + attributeName + " for " + mediaType + " media " + mediaIndex + " in collection " + collectionIndex);
    }
    
    /**
     * Builds one media from the attribute map, consuming entries as it goes: file and type first,
     * then the type-specific helper, then the common attributes in a fixed order, and finally
     * whatever remains as unknown properties. The map is modified, so the caller must not rely on
     * its contents afterwards. Parameter i is the collection position and j the media position.
     */
    private Media parseMediaElement(Map<String, Attribute> attributes, int i, int j) {
        Media media;
        String attrName;
        
        attrName = "file";
        Attribute remoteFileAttribute = attributes.remove(attrName);
        // The file attribute is mandatory for every type, since it serves as file path, URL or
        // fallback name depending on the type.
        if (remoteFileAttribute == null)
            throw missingAttributeError(attrName, j, i);
        
        String remoteFile = remoteFileAttribute.getValue();
        
        attrName = "type";
        Attribute typeAttribute = attributes.remove(attrName);
        
        MediaType type;
        // An absent type defaults to FILE, so plain file entries need no type attribute.
        if (typeAttribute == null) {
            log.debug("No type for media " + remoteFile + ", assuming file media.");
            type = MediaType.FILE;
        } else {
            try {
                // The lookup is by exact constant name and is case-sensitive: type="STREAM"
                // selects STREAM, while type="stream" throws IllegalArgumentException and is
                // reported as an illegal value.
                type = MediaType.valueOf(typeAttribute.getValue());
            } catch (IllegalArgumentException ex) {
                throw illegalAttributeValue(attrName, typeAttribute.getValue(), ex, j, i);
            }
        }
        
        // The type-specific helpers run before the common attributes so that their own attributes
        // are removed from the map and do not turn into unknown properties. TRANSFER and FILE
        // share one helper, which chooses the concrete class.
        switch (type) {
            case INPUT:
                media = new DefaultInputMedia(remoteFile);
                break;
            case HTML:
                media = htmlMediaAttributes(remoteFile, type, attributes, i, j);
                break;
            case TEXT:
                media = textMediaAttributes(remoteFile, type, attributes, i, j);
                break;
            case WEB:
                media = webMediaAttributes(remoteFile, type, attributes, i, j);
                break;
            case STREAM:
                media = streamMediaAttributes(remoteFile, type, attributes, i, j);
                break;
            case TRANSFER:
                media = fileMediaCommon(remoteFile, type, attributes, i, j);
                break;
            case FILE:
                media = fileMediaCommon(remoteFile, type, attributes, i, j);
                break;
            case SPX:
                media = spxMediaAttributes(remoteFile, type, attributes, i, j);
                break;
            // Any MediaType constant without a case here ends the parse with
            // UnsupportedOperationException, which is not wrapped in MediaManagerException.
            default:
                throw new UnsupportedOperationException("Unsupported media type " + type);
        }
        
        ((Media) media).setOffline(false);
        
        attrName = "name";
        Attribute nameAttribute = attributes.remove(attrName);
        // Without a name attribute the media is named after its file value, so an entry with
        // file="clip.mov" shows as clip.mov.
        if (nameAttribute == null)
            ((Media) media).setName(remoteFile);
        else
            ((Media) media).setName(nameAttribute.getValue());
        
        attrName = "description";
        Attribute descriptionAttribute = attributes.remove(attrName);
        if (descriptionAttribute != null)
            ((Media) media).setDescription(descriptionAttribute.getValue());
        
        attrName = "fps";
        Attribute fpsAttribute = attributes.remove(attrName);
        // The optional numeric attributes below follow one pattern: an absent one leaves the
        // media's current value, and one that is present but cannot be converted aborts with a
        // malformed-attribute error naming it.
        if (fpsAttribute != null) {
            try {
                ((Media) media).setFps(fpsAttribute.getDoubleValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        attrName = "size";
        Attribute sizeAttribute = attributes.remove(attrName);
        if (sizeAttribute != null) {
            try {
                ((Media) media).setSize(sizeAttribute.getLongValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "in";
        Attribute inAttribute = attributes.remove(attrName);
        if (inAttribute != null) {
            try {
                ((Media) media).setIn(inAttribute.getDoubleValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "out";
        Attribute outAttribute = attributes.remove(attrName);
        if (outAttribute != null) {
            try {
                ((Media) media).setOut(outAttribute.getDoubleValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "is_sequence";
        Attribute isSequenceAttribute = attributes.remove(attrName);
        // The boolean attributes use JDOM's conversion, so a value it does not accept as true or
        // false, such as "maybe", is a malformed attribute.
        if (isSequenceAttribute != null) {
            try {
                ((Media) media).setIsSequence(isSequenceAttribute.getBooleanValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "preferred_width";
        Attribute preferredWidthAttribute = attributes.remove(attrName);
        if (preferredWidthAttribute != null) {
            try {
                ((Media) media).setPreferredWidth(preferredWidthAttribute.getIntValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "preferred_height";
        Attribute preferredHeightAttribute = attributes.remove(attrName);
        if (preferredHeightAttribute != null) {
            try {
                ((Media) media).setPreferredHeight(preferredHeightAttribute.getIntValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "encoding";
        Attribute encodingAttribute = attributes.remove(attrName);
        // An empty encoding is treated like an absent one, so encoding="" leaves the codec type
        // untouched instead of failing the lookup.
        if (encodingAttribute != null && !encodingAttribute.getValue().isEmpty()) {
            try {
                ((Media) media).setCodecType(CodecType.valueOf(encodingAttribute.getValue()));
            } catch (IllegalArgumentException ex) {
                throw illegalAttributeValue(attrName, encodingAttribute.getValue(), ex, j, i);
            }
        }
        
        attrName = "transition_type";
        Attribute transitionTypeAttribute = attributes.remove(attrName);
        // transition_type holds an integer code. A non-integer fails in getIntValue as malformed,
        // while an integer that CrossfadeType.valueOf rejects with IllegalArgumentException is
        // reported as illegal, quoting the raw value. An empty value is skipped, as it is for
        // encoding.
        if (transitionTypeAttribute != null && !transitionTypeAttribute.getValue().isEmpty()) {
            try {
                ((Media) media).setCrossfadeType(CrossfadeType.valueOf(transitionTypeAttribute.getIntValue()));
            } catch (IllegalArgumentException ex) {
                throw illegalAttributeValue(attrName, transitionTypeAttribute.getValue(), ex, j, i);
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "transition_duration";
        Attribute transitionDurationAttribute = attributes.remove(attrName);
        if (transitionDurationAttribute != null) {
            try {
                ((Media) media).setCrossfadeDuration(transitionDurationAttribute.getDoubleValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }

        
        attrName = "transition_smoothing";
        Attribute transitionSmoothingAttribute = attributes.remove(attrName);
        if (transitionSmoothingAttribute != null) {
            try {
                ((Media) media).setCrossfadeSmoothing(transitionSmoothingAttribute.getDoubleValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }

        
        attrName = "fade_in";
        Attribute fadeInDurationAttribute = attributes.remove(attrName);
        if (fadeInDurationAttribute != null) {
            try {
                ((Media) media).setFadeInDuration(fadeInDurationAttribute.getDoubleValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "fade_out";
        Attribute fadeOutDurationAttribute = attributes.remove(attrName);
        if (fadeOutDurationAttribute != null) {
            try {
                ((Media) media).setFadeOutDuration(fadeOutDurationAttribute.getDoubleValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "fade_loop";
        Attribute fadeLoopAttribute = attributes.remove(attrName);
        if (fadeLoopAttribute != null) {
            try {
                ((Media) media).setFadeLoop(fadeLoopAttribute.getBooleanValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        

        // Whatever attributes were not consumed above are kept as unknown properties
        int unknownsSize = attributes.size();
        // By now every recognised attribute has been removed, so an extra attribute foo="bar" is
        // stored as unknown property foo with value bar.
        if (unknownsSize > 0)
            for(Attribute attribute : attributes.values())
                ((Media) media).setUnknownProperty(attribute.getName(), attribute.getValue());
        
        return media;
    }
    
    /**
     * The HTML content comes only from the html attribute; when it is missing, the fact is logged
     * and the media is still created.
     */
    private HtmlMedia htmlMediaAttributes(String remoteFile, MediaType type, Map<String, Attribute> attributes, int i, int j) {
        HtmlMedia media = new DefaultHtmlMedia();
        
        String attrName = "html";
        Attribute htmlAttribute = attributes.remove(attrName);
        if (htmlAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else
            media.setHtml(htmlAttribute.getValue());
        
        return media;
    }
    
    /**
     * Reads the eight text attributes: each missing one is only warned about, while a value that
     * is present but bad aborts the parse. Font family, style and scroll direction are integer
     * codes looked up through their enums' valueOf(int), so a non-integer is malformed and an
     * integer the lookup rejects is illegal.
     */
    private TextMedia textMediaAttributes(String remoteFile, MediaType type, Map<String, Attribute> attributes, int i, int j) {
        TextMedia media = new DefaultTextMedia();
        
        String attrName = "text";
        Attribute textAttribute = attributes.remove(attrName);
        if (textAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else
            media.setText(textAttribute.getValue());
        
        attrName = "font_size";
        Attribute fontSizeAttribute = attributes.remove(attrName);
        if (fontSizeAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                media.setFontSize(fontSizeAttribute.getIntValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "font_family";
        Attribute fontFamilyAttribute = attributes.remove(attrName);
        if (fontFamilyAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                media.setFontFamily(TextMedia.FontFamily.valueOf(fontFamilyAttribute.getIntValue()));
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            } catch (IllegalArgumentException ex) {
                throw illegalAttributeValue(attrName, fontFamilyAttribute.getValue(), ex, j, i);
            }
        }
        
        attrName = "font_style";
        Attribute fontStyleAttribute = attributes.remove(attrName);
        if (fontStyleAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                media.setFontStyle(TextMedia.FontStyle.valueOf(fontStyleAttribute.getIntValue()));
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            } catch (IllegalArgumentException ex) {
                throw illegalAttributeValue(attrName, fontStyleAttribute.getValue(), ex, j, i);
            }
        }
        
        attrName = "font_color";
        Attribute fontColorAttribute = attributes.remove(attrName);
        if (fontColorAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                // Color.decode accepts decimal, 0x, # or leading-zero octal forms, so
                // font_color="#FF0000" gives red (255, 0, 0); a value it cannot read raises
                // NumberFormatException, which is reported as illegal.
                media.setFontColor(Color.decode(fontColorAttribute.getValue()));
            } catch (NumberFormatException ex) {
                throw illegalAttributeValue(attrName, fontColorAttribute.getValue(), ex, j, i);
            }
        }
        
        
        attrName = "scroll_direction";
        Attribute scrollDirectionAttribute = attributes.remove(attrName);
        if (scrollDirectionAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                media.setScrollDirection(TextMedia.ScrollDirection.valueOf(scrollDirectionAttribute.getIntValue()));
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            } catch (IllegalArgumentException ex) {
                throw illegalAttributeValue(attrName, scrollDirectionAttribute.getValue(), ex, j, i);
            }
        }
        
        attrName = "scroll_speed";
        Attribute scrollSpeedAttribute = attributes.remove(attrName);
        if (scrollSpeedAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                media.setScrollSpeed(scrollSpeedAttribute.getIntValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "scroll_bounce";
        Attribute scrollBounceAttribute = attributes.remove(attrName);
        if (scrollBounceAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                media.setScrollBounce(scrollBounceAttribute.getBooleanValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        return media;
    }
    
    /**
     * For web media the file attribute is the page URL. Unlike text and stream media, absent web
     * attributes raise no warning.
     */
    private WebMedia webMediaAttributes(String remoteFile, MediaType type, Map<String, Attribute> attributes, int i, int j) {
        WebMedia webMedia = new DefaultWebMedia();
        webMedia.setUrl(remoteFile);
        
        String attrName = "reload_period";
        Attribute reloadPeriodAttribute = attributes.remove(attrName);
        if (reloadPeriodAttribute != null) {
            try {
                webMedia.setReloadPeriod(reloadPeriodAttribute.getIntValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "onloadend_js";
        Attribute onLoadEndJsAttribute = attributes.remove(attrName);
        if (onLoadEndJsAttribute != null)
            webMedia.setOnLoadEndJs(onLoadEndJsAttribute.getValue());
        
        return webMedia;
    }
    
    /**
     * For stream media the file attribute is the stream URL. The transport is an integer code, the
     * buffer and reorder queue sizes are plain integers, and each missing one is only logged.
     */
    private StreamMedia streamMediaAttributes(String remoteFile, MediaType type, Map<String, Attribute> attributes, int i, int j) {
        StreamMedia streamMedia = new DefaultStreamMedia();
        streamMedia.setUrl(remoteFile);
        
        String attrName = "stream_transport";
        Attribute transportAttribute = attributes.remove(attrName);
        if (transportAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                streamMedia.setTransport(StreamMedia.Transport.valueOf(transportAttribute.getIntValue()));
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            } catch (IllegalArgumentException ex) {
                throw illegalAttributeValue(attrName, transportAttribute.getValue(), ex, j, i);
            }
        }
        
        attrName = "stream_buffer_size";
        Attribute bufferSizeAttribute = attributes.remove(attrName);
        if (bufferSizeAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                streamMedia.setBufferSize(bufferSizeAttribute.getIntValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        attrName = "stream_reorder_queue_size";
        Attribute reorderQueueSizeAttribute = attributes.remove(attrName);
        if (reorderQueueSizeAttribute == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                streamMedia.setReorderQueueSize(reorderQueueSizeAttribute.getIntValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        return streamMedia;
    }
    
    /**
     * Builds either transfer or file media from the shared attributes, and a missing localfile
     * becomes the empty string for both. TRANSFER passes local and remote paths to the
     * constructor, while FILE gets the remote path first and has the local path set afterwards.
     * Any other type throws IllegalArgumentException; parseMediaElement never triggers this, since
     * it only sends these two types.
     */
    private FileMedia fileMediaCommon(String remoteFile, MediaType type, Map<String, Attribute> attributes, int i, int j) {
        FileMedia media;
        
        String attrName;
        
        attrName = "localfile";
        Attribute localFileAttribute = attributes.remove(attrName);
        String localFileAttributeValue;
        if (localFileAttribute == null)
            localFileAttributeValue = "";
        else
            localFileAttributeValue = localFileAttribute.getValue();
        
        if (type == MediaType.TRANSFER) {
            media = new DefaultTransferMedia(localFileAttributeValue, remoteFile);
        } else if (type == MediaType.FILE) {
            media = new DefaultRemoteFileMedia(remoteFile);
            media.setLocalFile(localFileAttributeValue);
        } else {
            throw new IllegalArgumentException("Unknown type " + type + " not FileMedia");
        }
        
        attrName = "default_play_mode";
        Attribute defaultPlayModeAttribute = attributes.remove(attrName);
        if (defaultPlayModeAttribute != null) {
            try {
                // default_play_mode is an integer code: non-integers are malformed, and codes that
                // DefaultPlayMode.valueOf rejects are illegal.
                media.setDefaultPlayMode(DefaultPlayMode.valueOf(defaultPlayModeAttribute.getIntValue()));
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            } catch (IllegalArgumentException ex) {
                throw illegalAttributeValue(attrName, defaultPlayModeAttribute.getValue(), ex, j, i);
            }
        }
        attrName = "sequence_audio_file";
        Attribute sequenceAudioAttribute = attributes.remove(attrName);
        if (sequenceAudioAttribute != null)
            media.setSequenceAudioFile(sequenceAudioAttribute.getValue());
        
        // The duration attribute is stored as the still-image duration and parsed as a double.
        attrName = "duration";
        Attribute durationAttribute = attributes.remove(attrName);
        if (durationAttribute != null) {
            try {
                media.setStillImageDuration(durationAttribute.getDoubleValue());
            } catch (DataConversionException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        return media;
    }

    /**
     * Both SPX attributes are parsed from their string form by fromString. A missing one is
     * logged, and an IllegalArgumentException from the parser is reported as a malformed
     * attribute, so the message does not quote the rejected value.
     */
    private Media spxMediaAttributes(String remoteFile, MediaType type, Map<String, Attribute> attributes, int i, int j) {
        SpxMedia media = new DefaultSpxMedia();
        
        String attrName;
        Attribute attr;
        
        attrName = "spx_layers";
        attr = attributes.remove(attrName);
        if (attr == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                media.setSpxLayers(SpxLayers.fromString(attr.getValue()));
            } catch (IllegalArgumentException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }

        
        attrName = "spx_program_or_preview";
        attr = attributes.remove(attrName);
        if (attr == null)
            logMissingAttributeForType(attrName, type.toString(), j, i);
        else {
            try {
                media.setIsProgramOrPreview(SpxMedia.ProgramOrPreview.fromString(attr.getValue()));
            } catch (IllegalArgumentException ex) {
                throw malformedAttributeValue(attrName, ex, j, i);
            }
        }
        
        return media;

    }
    
}

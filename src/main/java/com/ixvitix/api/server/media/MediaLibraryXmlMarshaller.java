/*
 * Turns an in-memory media library into an XML tree built with JDOM, and optionally into a string.
 * serializeToDocument writes one root element that carries a version, a timestamp and the two ids
 * fixed at construction. Under it goes one collection element per collection index, and one media
 * element per slot that holds media. Each media element first gets its type, then the attributes
 * of its concrete subclass from a private helper, then the attributes every media shares, and last
 * any unknown properties. The marshaller keeps only the two ids, so one instance can serialize any
 * number of libraries.
 */
package com.ixvitix.api.server.media;

import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.model.media.FileMedia;
import com.ixvitix.api.model.media.HtmlMedia;
import com.ixvitix.api.model.media.InputMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.MediaSlot;
import com.ixvitix.api.model.media.SpxMedia;
import com.ixvitix.api.model.media.StreamMedia;
import com.ixvitix.api.model.media.TextMedia;
import com.ixvitix.api.model.media.WebMedia;
import com.ixvitix.api.util.FormatUtils;
import com.ixvitix.api.video.CodecType;

import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaLibraryXmlMarshaller {

    private static final Logger log = LoggerFactory.getLogger(MediaLibraryXmlMarshaller.class);

    public static final String MEDIA_LIBRARY_EL = "mediacollections";
    public static final String GUI_VERSION_ATTR = "guiversion";
    public static final String TIMESTAMP_ATTR = "timestamp";
    public static final String CREATOR_ID_ATTR = "creatorid";
    public static final String DATA_ID_ATTR = "dataid";

    public static final String MEDIA_COLLECTION_EL = "collection";
    public static final String MEDIA_COLLECTION_NAME_ATTR = "name";

    public static final String MEDIA_EL = "media";
    public static final String MEDIA_TYPE_ATTR = "type";
    public static final String MEDIA_ENCODING_ATTR = "encoding";
    public static final String MEDIA_DESCRIPTION_ATTR = "description";
    public static final String MEDIA_INDEX_ATTR = "index";
    public static final String MEDIA_LOCAL_FILE_ATTR = "localfile";
    public static final String MEDIA_NAME_ATTR = "name";
    /**
     * The single "file" attribute is reused by every helper for that kind's main locator: input
     * source, web or stream URL, text or HTML identifier, remote file, or SPX local identifier.
     */
    public static final String MEDIA_REMOTE_FILE_ATTR = "file";
    public static final String MEDIA_SIZE_ATTR = "size";
    public static final String MEDIA_FPS_ATTR = "fps";
    public static final String MEDIA_IS_SEQUENCE_ATTR = "is_sequence";
    public static final String MEDIA_DEFAULT_PLAY_MODE_ATTR = "default_play_mode";
    public static final String MEDIA_SEQUENCE_AUDIO_FILE_ATTR = "sequence_audio_file";
    public static final String MEDIA_IN_ATTR = "in";
    public static final String MEDIA_OUT_ATTR = "out";
    public static final String MEDIA_PREFERRED_WIDTH_ATTR = "preferred_width";
    public static final String MEDIA_PREFERRED_HEIGHT_ATTR = "preferred_height";
    public static final String MEDIA_TRANSITION_TYPE_ATTR = "transition_type";
    public static final String MEDIA_TRANSITION_DURATION_ATTR = "transition_duration";
    public static final String MEDIA_TRANSITION_SMOOTHING_AATR = "transition_smoothing";
    public static final String MEDIA_STREAM_TRANSPORT_ATTR = "stream_transport";
    public static final String MEDIA_STREAM_BUFFER_SIZE_ATTR = "stream_buffer_size";
    public static final String MEDIA_STREAM_REORDER_QUEUE_SIZE_ATTR = "stream_reorder_queue_size";
    public static final String MEDIA_TEXT_ATTR = "text";
    public static final String MEDIA_TEXT_FONT_FAMILY_ATTR = "font_family";
    public static final String MEDIA_TEXT_FONT_STYLE_ATTR = "font_style";
    public static final String MEDIA_TEXT_FONT_SIZE_ATTR = "font_size";
    public static final String MEDIA_TEXT_FONT_COLOR_ATTR = "font_color";
    public static final String MEDIA_TEXT_SCROLL_DIRECTION_ATTR = "scroll_direction";
    public static final String MEDIA_TEXT_SCROLL_SPEED_ATTR = "scroll_speed";
    public static final String MEDIA_TEXT_SCROLL_BOUNCE_ATTR = "scroll_bounce";
    public static final String MEDIA_HTML_ATTR = "html";
    public static final String MEDIA_RELOAD_PERIOD_ATTR = "reload_period";
    public static final String MEDIA_ON_LOAD_END_JS_ATTR = "onloadend_js";
    public static final String MEDIA_DURATION_ATTR = "duration";
    public static final String MEDIA_FADE_IN_DURATION_ATTR = "fade_in";
    public static final String MEDIA_FADE_OUT_DURATION_ATTR = "fade_out";
    public static final String MEDIA_FADE_LOOP_ATTR = "fade_loop";
    public static final String MEDIA_SPX_LAYERS_ATTR = "spx_layers";
    public static final String MEDIA_SPX_PROGRAM_OR_PREVIEW_ATTR = "spx_program_or_preview";


    /**
     * Normalized once in the constructor, so every document from this instance carries the same
     * creator and data ids.
     */
    private final String creatorId;
    private final String dataId;

    /**
     * With no namespace, every element is written unqualified, with no prefix or namespace URI.
     */
    public static final Namespace namespace = Namespace.NO_NAMESPACE;

    public MediaLibraryXmlMarshaller(String creatorId, String dataId) {
        this.creatorId = JdomUtils.blankNull(creatorId);
        this.dataId = JdomUtils.blankNull(dataId);
    }

    /**
     * Each call builds a fresh Document and so a fresh timestamp, so two calls on the same library
     * can give different strings.
     */
    public String marshallToString(MediaLibrary mediaLibrary, String versionId) {
        Document doc = serializeToDocument(mediaLibrary, versionId);
        return JdomUtils.toString(doc);
    }

    /**
     * Returns a new Document whose root is the mediacollections element; nothing is cached between
     * calls.
     */
    public Document serializeToDocument(MediaLibrary mediaLibrary, String versionId) {
        Element root = new Element(MEDIA_LIBRARY_EL, namespace);
        root.setAttribute(GUI_VERSION_ATTR, JdomUtils.blankNull(versionId));
        // Stamped with the time of serialization, not with any time stored in the library.
        root.setAttribute(TIMESTAMP_ATTR, FormatUtils.formatCurrentIso8601TimeWithTimezone());
        root.setAttribute(CREATOR_ID_ATTR, creatorId);
        root.setAttribute(DATA_ID_ATTR, dataId);

        final int collectionCount = mediaLibrary.getCollectionCount();
        // Walks collections by index. A null collection still adds an empty collection element
        // without a name, so element positions match library indices. For example, with three
        // collections where index 1 is null, the output has three collection elements and the
        // middle one is bare.
        for (int i=0; i<collectionCount; i++) {
            Element collectionEl = new Element(MEDIA_COLLECTION_EL, namespace);

            final MediaCollection collection = mediaLibrary.getLazyCollection(i);
            if (collection != null) {
                collectionEl.setAttribute(MEDIA_COLLECTION_NAME_ATTR, collection.getName());

                int slotCount = collection.getSlotCount();
                for (int j = 0; j < slotCount; j++) {
                    // Each slot must exist for every index below getSlotCount; only its media may
                    // be null.
                    MediaSlot slot = collection.getSlot(j);
                    Media media = slot.getMedia();
                    // Empty slots add no element at all, so the media elements in a collection can
                    // be fewer than its slots.
                    if (media != null) {
                        Element mediaEl = new Element(MEDIA_EL, namespace);
                        // The type is the enum constant's name, while transition, transport, font
                        // and play-mode values below are written as numeric ids.
                        mediaEl.setAttribute(MEDIA_TYPE_ATTR, media.getType().name());

                        // The first matching instanceof branch wins. A class that passes two of
                        // these checks gets only the earlier helper's attributes. An unrecognized
                        // subclass throws, which abandons the whole document rather than skipping
                        // the item.
                        if (media instanceof InputMedia) {
                            serializeInputMedia((InputMedia) media, mediaEl);
                        } else if (media instanceof WebMedia) {
                            serializeWebMedia((WebMedia) media, mediaEl);
                        } else if (media instanceof StreamMedia) {
                            serializeStreamMedia((StreamMedia) media, mediaEl);
                        } else if (media instanceof TextMedia) {
                            serializeTextMedia((TextMedia) media, mediaEl);
                        } else if (media instanceof HtmlMedia) {
                            serializeHtmlMedia((HtmlMedia) media, mediaEl);
                        } else if (media instanceof FileMedia) {
                            serializeFileMedia((FileMedia) media, mediaEl);
                        } else if (media instanceof SpxMedia) {
                            serializeSpxMedia((SpxMedia) media, mediaEl);
                        } else {
                            throw new IllegalStateException("Unknown media type " + media.getClass().getName());
                        }

                        // The slot's own index is written, not the loop counter j, so gaps left by
                        // skipped empty slots don't shift positions.
                        mediaEl.setAttribute(MEDIA_INDEX_ATTR, Integer.toString(slot.getIndex()));
                        mediaEl.setAttribute(MEDIA_NAME_ATTR, JdomUtils.blankNull(media.getName()));
                        mediaEl.setAttribute(MEDIA_DESCRIPTION_ATTR, JdomUtils.blankNull(media.getDescription()));

                        mediaEl.setAttribute(MEDIA_PREFERRED_WIDTH_ATTR, Integer.toString(media.getPreferredWidth()));
                        mediaEl.setAttribute(MEDIA_PREFERRED_HEIGHT_ATTR, Integer.toString(media.getPreferredHeight()));
                        mediaEl.setAttribute(MEDIA_TRANSITION_TYPE_ATTR, Integer.toString(media.getCrossfadeType().getId()));
                        // Double.toString gives forms such as "1.5" or "0.0" and switches to
                        // exponent notation outside roughly 1e-3 to 1e7, e.g. "1.0E-4".
                        mediaEl.setAttribute(MEDIA_TRANSITION_DURATION_ATTR, Double.toString(media.getCrossfadeDuration()));
                        mediaEl.setAttribute(MEDIA_TRANSITION_SMOOTHING_AATR, Double.toString(media.getCrossfadeSmoothing()));

                        mediaEl.setAttribute(MEDIA_FADE_IN_DURATION_ATTR, Double.toString(media.getFadeInDuration()));
                        mediaEl.setAttribute(MEDIA_FADE_OUT_DURATION_ATTR, Double.toString(media.getFadeOutDuration()));
                        mediaEl.setAttribute(MEDIA_FADE_LOOP_ATTR, Boolean.toString(media.isFadeLoop()));

                        // Unknown properties are written last, after the common and type
                        // attributes. JDOM's setAttribute replaces an existing attribute of the
                        // same name, so a stored key such as "name" would overwrite the value set
                        // above.
                        if (media.getUnknownProperties().size() > 0) {
                            for (Map.Entry<String, String> entry : media.getUnknownProperties().entrySet()) {
                                mediaEl.setAttribute(entry.getKey(), entry.getValue());
                            }
                        }

                        collectionEl.addContent(mediaEl);
                    }
                }
            }

            // Added after its media, so the collection element is complete before it joins the
            // root.
            root.addContent(collectionEl);
        }

        Document document = new Document(root);
        return document;
    }



    /**
     * Input media adds only its source; all other values come from the common attributes.
     */
    private void serializeInputMedia(InputMedia inputMedia, Element mediaEl) {
        mediaEl.setAttribute(MEDIA_REMOTE_FILE_ATTR, inputMedia.getSource());
    }

    private void serializeWebMedia(WebMedia webMedia, Element mediaEl) {
        mediaEl.setAttribute(MEDIA_REMOTE_FILE_ATTR, webMedia.getUrl());
        // The reload period is written as a plain integer with no unit in the attribute.
        mediaEl.setAttribute(MEDIA_RELOAD_PERIOD_ATTR, Integer.toString(webMedia.getReloadPeriod()));
        mediaEl.setAttribute(MEDIA_ON_LOAD_END_JS_ATTR, webMedia.getOnLoadEndJs());
    }

    private void serializeStreamMedia(StreamMedia streamMedia, Element mediaEl) {
        mediaEl.setAttribute(MEDIA_REMOTE_FILE_ATTR, streamMedia.getUrl());
        // The transport is stored by its numeric id, so a reader maps the id back rather than
        // parsing an enum name.
        mediaEl.setAttribute(MEDIA_STREAM_TRANSPORT_ATTR, Integer.toString(streamMedia.getTransport().getId()));
        mediaEl.setAttribute(MEDIA_STREAM_BUFFER_SIZE_ATTR, Integer.toString(streamMedia.getBufferSize()));
        mediaEl.setAttribute(MEDIA_STREAM_REORDER_QUEUE_SIZE_ATTR, Integer.toString(streamMedia.getReorderQueueSize()));
    }

    private void serializeTextMedia(TextMedia textMedia, Element mediaEl) {
        // The text identifier goes into the shared "file" attribute, and the displayed text goes
        // into its own attribute.
        mediaEl.setAttribute(MEDIA_REMOTE_FILE_ATTR, textMedia.getTextIdentifier());
        mediaEl.setAttribute(MEDIA_TEXT_ATTR, textMedia.getText());
        mediaEl.setAttribute(MEDIA_TEXT_FONT_FAMILY_ATTR, Integer.toString(textMedia.getFontFamily().getId()));
        mediaEl.setAttribute(MEDIA_TEXT_FONT_STYLE_ATTR, Integer.toString(textMedia.getFontStyle().getId()));
        mediaEl.setAttribute(MEDIA_TEXT_FONT_SIZE_ATTR, Integer.toString(textMedia.getFontSize()));
        // The color is taken in the CSS form that getFontColorForCss returns, not as a raw numeric
        // value.
        mediaEl.setAttribute(MEDIA_TEXT_FONT_COLOR_ATTR, textMedia.getFontColorForCss());
        mediaEl.setAttribute(MEDIA_TEXT_SCROLL_DIRECTION_ATTR, Integer.toString(textMedia.getScrollDirection().getId()));
        mediaEl.setAttribute(MEDIA_TEXT_SCROLL_SPEED_ATTR, Integer.toString(textMedia.getScrollSpeed()));
        // Boolean.toString yields exactly "true" or "false".
        mediaEl.setAttribute(MEDIA_TEXT_SCROLL_BOUNCE_ATTR, Boolean.toString(textMedia.getScrollBounce()));
    }

    private void serializeHtmlMedia(HtmlMedia htmlMedia, Element mediaEl) {
        // HTML media mirrors text media: the identifier goes into "file" and the markup into its
        // own attribute.
        mediaEl.setAttribute(MEDIA_REMOTE_FILE_ATTR, htmlMedia.getTextIdentifier());
        mediaEl.setAttribute(MEDIA_HTML_ATTR, htmlMedia.getHtml());
    }

    private void serializeFileMedia(FileMedia media, Element mediaEl) {
        mediaEl.setAttribute(MEDIA_REMOTE_FILE_ATTR, media.getRemoteFile());
        // The sequence flag is always written. The sequence audio file is written only when that
        // flag is true, so for non-sequence files the attribute is absent rather than blank.
        mediaEl.setAttribute(MEDIA_IS_SEQUENCE_ATTR, Boolean.toString(media.isSequence()));
        if (media.isSequence()) {
            mediaEl.setAttribute(MEDIA_SEQUENCE_AUDIO_FILE_ATTR, JdomUtils.blankNull(media.getSequenceAudioFile()));
        }
        // The still-image duration is written for every file media, sequence or not, under the
        // generic "duration" name.
        mediaEl.setAttribute(MEDIA_DURATION_ATTR, Double.toString(media.getStillImageDuration()));

        mediaEl.setAttribute(MEDIA_LOCAL_FILE_ATTR, JdomUtils.blankNull(media.getLocalFile()));
        // The size is a long and is written with Long.toString, so values above the int range keep
        // every digit.
        mediaEl.setAttribute(MEDIA_SIZE_ATTR, Long.toString(media.getSize()));
        mediaEl.setAttribute(MEDIA_FPS_ATTR, Double.toString(media.getFps()));
        mediaEl.setAttribute(MEDIA_IN_ATTR, Double.toString(media.getIn()));
        mediaEl.setAttribute(MEDIA_OUT_ATTR, Double.toString(media.getOut()));
        CodecType codecType = media.getCodecType();
        // A missing codec gives an empty encoding attribute rather than no attribute, so the
        // attribute is present on every file media.
        mediaEl.setAttribute(MEDIA_ENCODING_ATTR, codecType != null ? codecType.name() : "");
        // The default play mode is written through its numeric id, like the other enum-like fields
        // in this class.
        mediaEl.setAttribute(MEDIA_DEFAULT_PLAY_MODE_ATTR, Integer.toString(media.getDefaultPlayMode().getId()));
    }

    private void serializeSpxMedia(SpxMedia spxMedia, Element mediaEl) {
        mediaEl.setAttribute(MEDIA_REMOTE_FILE_ATTR, spxMedia.getLocalIdentifier());
        // The layers and program-or-preview values are written with toString, so their text form
        // is whatever those returned types define.
        mediaEl.setAttribute(MEDIA_SPX_LAYERS_ATTR, spxMedia.getSpxLayers().toString());
        mediaEl.setAttribute(MEDIA_SPX_PROGRAM_OR_PREVIEW_ATTR, spxMedia.getIsProgramOrPreview().toString());
    }

}

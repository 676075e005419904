/*
 * Mutable description of one file transformation: where the file comes from, the path separator
 * that source path uses, where it goes, its size, the encoding to apply, and flags for
 * overwriting, skipping transfer or encoding, and keeping the original. It is flagged as an upload
 * or not and holds optional sequence data: a frame rate, an ImageSequence and child templates. The
 * copy constructor makes a field-by-field duplicate. MediaUtils reads the original file, its
 * separator and the target file to build a temporary server file name.
 */
package com.ixvitix.api.model.media;

import com.ixvitix.api.file.ImageSequence;
import com.ixvitix.api.video.EncodingType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaTransformationTemplate {
	
	private static final Logger log = LoggerFactory.getLogger(MediaTransformationTemplate.class);
	
	private final boolean upload;
	/**
	 * Held as a plain Object; no code in this class reads or casts it.
	 */
	private final Object transformationOf;
	private final String originalFileSeparator;
	private String name;
	private String originalFile;
	private String suggestedServerName;
	private String targetFile;
	private long size;
	/**
	 * Starts as ORIGINAL, and the setter rejects null, so the getter never returns null.
	 */
	private EncodingType encodingType = EncodingType.ORIGINAL;
	private boolean targetOverwriteOk;
	private boolean skipTransfer;
	
	private boolean skipEncoding;
	private boolean inSequence;
	private boolean isSequence;
	
	private double fps = 0.0;
	private ImageSequence sequence;
	/**
	 * The first constructor starts this as an empty ArrayList; setSequenceChilds may replace it
	 * with any list, including null.
	 */
	private List<MediaTransformationTemplate> sequenceChilds;
	
	private boolean keepOriginalFile = false;
	private boolean keepOriginalOverwriteOk = false;
	
	
	/**
	 * Creates a transformation.
	 * @param transformationOf Medifile or mediatransfer which this transformation handles.
	 * @param originalFileSeparator The separator used in {@code originalFile}.
	 */
	public MediaTransformationTemplate(final boolean upload, final Object transformationOf, final String originalFileSeparator) {
		super();
		this.upload = upload;
		this.transformationOf = transformationOf;
		this.originalFileSeparator = originalFileSeparator;
		sequenceChilds = new ArrayList<MediaTransformationTemplate>();
	}
	
	/**
	 * Copies every field one by one, but sequence and sequenceChilds are copied as references. A
	 * child added to the list through the copy therefore also appears in the source template.
	 */
	public MediaTransformationTemplate(final MediaTransformationTemplate source) {
		super();
		
		this.upload = source.upload;
		this.transformationOf = source.transformationOf;
		this.originalFileSeparator = source.originalFileSeparator;
		this.name = source.name;
		this.originalFile = source.originalFile;
		this.suggestedServerName = source.suggestedServerName;
		this.targetFile = source.targetFile;
		this.size = source.size;
		this.encodingType = source.encodingType;
		this.targetOverwriteOk = source.targetOverwriteOk;
		this.skipTransfer = source.skipTransfer;
		
		this.inSequence = source.inSequence;
		this.isSequence = source.isSequence;
		this.sequence = source.sequence;
		this.fps = source.fps;
		
		this.keepOriginalFile = source.keepOriginalFile;
		this.keepOriginalOverwriteOk = source.keepOriginalOverwriteOk;
		
		this.skipEncoding = source.skipEncoding;
		
		this.sequenceChilds = source.sequenceChilds;
	}

	public boolean isUpload() {
		return this.upload;
	}

	public Object getTransformationOf() {
		return this.transformationOf;
	}

	public String getOriginalFileSeparator() {
		return this.originalFileSeparator;
	}

	public String getName() {
		return this.name;
	}
	public void setName(final String name) {
		this.name = name;
	}

	public EncodingType getEncodingType() {
		return this.encodingType;
	}
	/**
	 * Throws NullPointerException for null so the field always keeps a usable encoding type.
	 */
	public void setEncodingType(final EncodingType encodingType) {
		if (encodingType == null) {
			throw new NullPointerException("Null encoding type");
		}
		this.encodingType = encodingType;
	}

	public String getOriginalFile() {
		return this.originalFile;
	}
	public void setOriginalFile(final String originalFile) {
		this.originalFile = originalFile;
	}

	public String getSuggestedServerName() {
		return this.suggestedServerName;
	}
	public void setSuggestedServerName(final String suggestedServerName) {
		this.suggestedServerName = suggestedServerName;
	}

	public String getTargetFile() {
		return this.targetFile;
	}
	public void setTargetFile(final String targetFile) {
		this.targetFile = targetFile;
	}

	public long getSize() {
		return this.size;
	}
	public void setSize(final long size) {
		this.size = size;
	}

	public boolean isTargetOverwriteOk() {
		return this.targetOverwriteOk;
	}
	public void setTargetOverwriteOk(final boolean targetOverwriteOk) {
		this.targetOverwriteOk = targetOverwriteOk;
	}

	public boolean isSkipTransfer() {
		return this.skipTransfer;
	}
	public void setSkipTransfer(final boolean skipTransfer) {
		this.skipTransfer = skipTransfer;
	}

	@Override
	public String toString() {
		// Shows only the name, target, sequence flag, fps and sequence; paths, size and the other
		// flags are left out.
		return "MediaTransformationTemplate{" + "name=" + this.name
				+ ", targetFile=" + this.targetFile
				+ ", isSequence=" + Boolean.toString(this.isSequence)
				+ ", fps=" + this.getFps()
				+ ", sequence="+ this.sequence
				+ "}";
	}

	/**
	 * Overloaded accessor pair with no get/set prefix: the no-argument form reads the flag and the
	 * boolean form writes it. The isSequence pair below follows the same pattern for a separate
	 * field.
	 */
	public boolean inSequence() {
		return this.inSequence;
	}
	public void inSequence(final boolean inSequence) {
		this.inSequence = inSequence;
	}

	public boolean isSequence() {
		return this.isSequence;
	}
	public void isSequence(final boolean isSequence) {
		this.isSequence = isSequence;
	}

	public double getFps() {
		return this.fps;
	}
	/**
	 * Stored as given; MediaUtils.validateFps or normalizeFps can check or clamp the value before
	 * it is set.
	 */
	public void setFps(final double fps) {
		this.fps = fps;
	}

	public ImageSequence getSequence() {
		return this.sequence;
	}
	public void setSequence(final ImageSequence sequence) {
		this.sequence = sequence;
	}

	public boolean isKeepOriginalFile() {
		return this.keepOriginalFile;
	}

	public void setKeepOriginalFile(final boolean keepOriginalFile) {
		this.keepOriginalFile = keepOriginalFile;
	}

	public boolean isKeepOriginalOverwriteOk() {
		return this.keepOriginalOverwriteOk;
	}

	public void setKeepOriginalOverwriteOk(final boolean keepOriginalOverwriteOk) {
		this.keepOriginalOverwriteOk = keepOriginalOverwriteOk;
	}

	public List<MediaTransformationTemplate> getSequenceChilds() {
		return this.sequenceChilds;
	}

	/**
	 * Replaces the list reference itself rather than copying its items into the existing list.
	 */
	public void setSequenceChilds(final List<MediaTransformationTemplate> sequenceChilds) {
		this.sequenceChilds = sequenceChilds;
	}

	public boolean isSkipEncoding() {
		return this.skipEncoding;
	}
	public void setSkipEncoding(final boolean skipEncoding) {
		this.skipEncoding = skipEncoding;
	}
	
}

/*
 * Pairs a file chosen for import with the name it should get on the server. A standalone file
 * carries a caller-given name and no container. A sequence member carries the sequence's file rep,
 * and its name becomes that sequence's playback name.
 */
package com.ixvitix.api.file;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportedFileRep {
	private final FileRep fileRep;
	private final FileRep sequenceFileRep;
	private static final Logger log = LoggerFactory.getLogger(ImportedFileRep.class);
	private final String suggestedServerName;
	public ImportedFileRep(FileRep fileRep, String suggestedServerName) {
		this.fileRep = fileRep;
		this.suggestedServerName = suggestedServerName;
		this.sequenceFileRep = null;
	}
	/**
	 * A null sequenceFileRep fails on the isSequence call with a NullPointerException before any
	 * field is checked.
	 */
	public ImportedFileRep(FileRep fileRep, FileRep sequenceFileRep) {
		this.fileRep = fileRep;
		if (sequenceFileRep.isSequence()) {
			this.sequenceFileRep = sequenceFileRep;
			this.suggestedServerName = sequenceFileRep.getSequence().getPlaybackName();
		} else {
			throw new IllegalArgumentException("Implementation bug, " + sequenceFileRep + " is not sequence");
		} 
		
		// Runs after the fields are set, but the exception still aborts construction.
		if (fileRep.isSequence()) {
			throw new IllegalArgumentException("Implementation bug, sequence " + fileRep +" cannot be part of another sequence " + sequenceFileRep);
		}
	}
	public FileRep getFileRep() {
		return fileRep;
	}
	public String getSuggestedServerName() {
		return suggestedServerName;
	}

	public FileRep getSequenceFileRep() {
		return sequenceFileRep;
	}
	
	/**
	 * Only usable when inSequence is true; on a standalone file sequenceFileRep is null and this
	 * throws.
	 */
	public ImageSequence getSequence() {
		return sequenceFileRep.getSequence();
	}
	
	public boolean inSequence() {
		return sequenceFileRep != null;
	}
	
	public boolean isSequence() {
		return fileRep.isSequence();
	}
}

/*
 * Static helpers that sort files by their lowercased extension into picture, sequence, audio,
 * video and awx groups. They also decide whether a file needs encoding, build a temporary
 * server-side file name for a transformation, and check or clamp frame rates. All extension sets
 * are filled once in the static initializer and only read afterwards. The accepted set is the
 * union of the picture, audio, video and awx groups. The sequence extensions are all picture
 * extensions too, so they are accepted as well.
 */
package com.ixvitix.api.model.media;

import com.ixvitix.api.file.FileRep;
import com.ixvitix.api.file.FileUtils;
import com.ixvitix.api.file.SpecialFileRep;
import com.ixvitix.api.util.CodePointUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

public final class MediaUtils {
	
	/**
	 * One shared generator for the random part of intermediate file names; calls to it are made
	 * inside a synchronized block on this instance.
	 */
	private static final Random random = new Random();
	
	
	/** Static class */
	private MediaUtils() {
		// EMPTY
	}
	
	
	
	//-----------------------------------------------------------------------------------------------------------------
	// MEDIA EXTENSION SETS
	//-----------------------------------------------------------------------------------------------------------------
	private static final String[] pictureMediaExtensions = new String[] {"jpg", "jpeg", "png", "pict", "tga", "tif", "tiff", "bmp", "gif", "dpx"};
	private static final Set<String> pictureMediaExtensionSet;

	private static final String[] sequenceMediaExtensions = new String[] {"jpg", "jpeg", "png", "tga", "tif", "tiff", "dpx", "bmp"};
	private static final Set<String> sequenceMediaExtensionSet;

	private static final String[] audioMediaExtensions = new String[] {"wav", "mp2", "aac"};
	private static final Set<String> audioMediaExtensionSet;

	private static final String[] videoMediaExtensions = new String[] {"mpg", "mpeg", "mjpeg", "mov", "qt", "dv", "avi", "prkl", "m2v", "mkv", "ts", "ogv", "mp4", "m4v"};
	private static final Set<String> videoMediaExtensionSet;

	private static final String[] awxMediaExtensions = new String[] {"awx"};
	private static final Set<String> awxMediaExtensionSet;
	
	/**
	 * Union used by isValidMediaFile; for example "mkv" and "wav" are accepted, while "txt" is
	 * not.
	 */
	private static final Set<String> acceptableMediaExtensionSet;
	
	
	static {
		
		pictureMediaExtensionSet = new HashSet<String>();
		pictureMediaExtensionSet.addAll(Arrays.asList(MediaUtils.pictureMediaExtensions));
		
		sequenceMediaExtensionSet = new HashSet<String>();
		sequenceMediaExtensionSet.addAll(Arrays.asList(MediaUtils.sequenceMediaExtensions));

		audioMediaExtensionSet = new HashSet<String>();
		audioMediaExtensionSet.addAll(Arrays.asList(MediaUtils.audioMediaExtensions));
		
		videoMediaExtensionSet = new HashSet<String>();
		videoMediaExtensionSet.addAll(Arrays.asList(MediaUtils.videoMediaExtensions));
		
		awxMediaExtensionSet = new HashSet<String>();
		awxMediaExtensionSet.addAll(Arrays.asList(MediaUtils.awxMediaExtensions));
		
		acceptableMediaExtensionSet = new HashSet<String>();
		acceptableMediaExtensionSet.addAll(MediaUtils.pictureMediaExtensionSet);
		acceptableMediaExtensionSet.addAll(MediaUtils.audioMediaExtensionSet);
		acceptableMediaExtensionSet.addAll(MediaUtils.videoMediaExtensionSet);
		acceptableMediaExtensionSet.addAll(MediaUtils.awxMediaExtensionSet);
	}
	
	

	/**
	 * Each group test comes in two forms. The FileRep form takes the extension from the FileRep,
	 * and the String form takes it from FileUtils.getExtension with "" as the default. Both
	 * lowercase the extension before the lookup, so "CLIP.MOV" counts as video.
	 */
	public static boolean isPictureFile(final FileRep fileRep) {
		return MediaUtils.pictureMediaExtensionSet.contains(fileRep.getExtension().toLowerCase());
	}
	public static boolean isPictureFile(final String path) {
		return MediaUtils.pictureMediaExtensionSet.contains(FileUtils.getExtension(path, "").toLowerCase());
	}
	
	public static boolean isSequencePictureFile(final FileRep fileRep) {
		return MediaUtils.sequenceMediaExtensionSet.contains(fileRep.getExtension().toLowerCase());
	}
	public static boolean isSequencePictureFile(final String path) {
		return MediaUtils.sequenceMediaExtensionSet.contains(FileUtils.getExtension(path, "").toLowerCase());
	}
	
	public static boolean isAudioFile(final FileRep fileRep) {
		return MediaUtils.audioMediaExtensionSet.contains(fileRep.getExtension().toLowerCase());
	}
	public static boolean isAudioFile(final String path) {
		return MediaUtils.audioMediaExtensionSet.contains(FileUtils.getExtension(path, "").toLowerCase());
	}

	public static boolean isVideoFile(final FileRep fileRep) {
		return MediaUtils.videoMediaExtensionSet.contains(fileRep.getExtension().toLowerCase());
	}
	public static boolean isVideoFile(final String path) {
		return MediaUtils.videoMediaExtensionSet.contains(FileUtils.getExtension(path, "").toLowerCase());
	}
	
	public static boolean isAwxFile(final FileRep fileRep) {
		return MediaUtils.awxMediaExtensionSet.contains(fileRep.getExtension().toLowerCase());
	}
	public static boolean isAwxFile(final String path) {
		return MediaUtils.awxMediaExtensionSet.contains(FileUtils.getExtension(path, "").toLowerCase());
	}

	/**
	 * A SpecialFileRep is accepted without any checks. Any other file must first pass the
	 * CodePointUtils name check, and then its extension must be in the accepted set.
	 */
	public static boolean isValidMediaFile(final FileRep fileRep) {
		if (fileRep instanceof SpecialFileRep) {
			return true;
		}
		if (!CodePointUtils.validateStringFor(fileRep.getFileName(), true, true, true)) {
			return false;
		}
		final String extension = fileRep.getExtension();
		return MediaUtils.acceptableMediaExtensionSet.contains(extension.toLowerCase());
	}
	

	/**
	 * Returns false for picture, audio and awx files, and for "prkl", even though "prkl" is in the
	 * video set. Any other extension returns true: "clip.mov" gives true, while "clip.prkl" and
	 * "shot.png" give false. A null extension also returns true.
	 */
	private static boolean isEncodableFile(final String fileName) {
		
		final String extension = FileUtils.getExtension(fileName, "");
		if (extension == null) return true;	// No extension, assume for encode

		// Picture files are passed as is
		if (MediaUtils.pictureMediaExtensionSet.contains(extension.toLowerCase())) {
			return false;
		}
		// Audio files are passed as is
		if (MediaUtils.audioMediaExtensionSet.contains(extension.toLowerCase())) {
			return false;
		}
		// Special cases
		if (extension.equalsIgnoreCase("prkl")) {
			return false;
		}
		if (MediaUtils.awxMediaExtensionSet.contains(extension.toLowerCase())) {
			return false;
		}
		
		return true;
	}

	/**
	 * Directories are never encodable, and sequences always are, whatever their extension; any
	 * other file is judged by its name.
	 */
	public static boolean isEncodableFileRep(final FileRep fileRep) {
		if (fileRep.isDirectory()) {
			return false;
		}
		// Sequence encodeable file extensions are not checked.
		if (fileRep.isSequence()) {
			return true;
		}
		return MediaUtils.isEncodableFile(fileRep.getFileName());
	}
	
	
	
	/**
	 * Takes the last component of the original path, split on its own separator, and every
	 * component of the target path except the last, joined with "/". It then inserts
	 * ".temp--<millis>-<random int>--". Example: original "in\clip.mov" with separator "\" and
	 * target "media/out/final.mov" give "media/out/.temp--<millis>-<n>--clip.mov". A negative
	 * random int yields a double dash before its digits.
	 */
	public static String generateServerIntermediateFile(final MediaTransformationTemplate template) {
		
		final Pattern localFileSeparatorPattern = FileUtils.createFileSeparatorPattern(template.getOriginalFileSeparator());
		final String[] localPathComponents = localFileSeparatorPattern.split(template.getOriginalFile());
		final String fileName = localPathComponents[localPathComponents.length-1];
		
		final String[] remotePathComponents = FileUtils.getServerFileSeparatorPattern().split(template.getTargetFile());
		
		final StringBuilder resultBuilder = new StringBuilder(256);
		
		// Stops one short of the end so that the target's own file name is dropped and only its
		// directories remain.
		for (int i = 0; i < remotePathComponents.length-1; i++) {
			resultBuilder.append( remotePathComponents[i] ).append("/");
		}

		resultBuilder.append(".temp--");
		resultBuilder.append(Long.toString(System.currentTimeMillis()));
		resultBuilder.append("-");
		synchronized (random) {
			resultBuilder.append(Integer.toString(random.nextInt()));
		}
		resultBuilder.append("--");
		
		
		resultBuilder.append(fileName);
		return resultBuilder.toString();
	}
	
	
	/**
	 * Splits the target path on "/" only, whatever separator the original file used.
	 */
	public static String getBaseName(final MediaTransformationTemplate template) {
		return FileUtils.getFileName(template.getTargetFile(), "/");
	}
	
	
	/**
	 * Returns null when the text parses and is in range, and an error message otherwise. A parse
	 * failure yields the same message as NaN.
	 */
	public static String validateFpsString(final String fps) {
		try {
			final Double fpsValue = Double.parseDouble(fps);
			return MediaUtils.validateFps(fpsValue);
		}
		catch(NumberFormatException nfe) {
			return "Non-numeric fps value";
		}
	}
	
	/**
	 * Valid range is 1.0 to 140.0 inclusive. NaN is tested first because every comparison with NaN
	 * is false, so NaN would pass both range checks.
	 */
	public static String validateFps(final Double fps) {
		if (fps.isNaN()) {
			return "Non-numeric fps value";
		}
		if (fps < 1.0) {
			return "Fps is smaller than minimum permitted value";
		}
		if (fps > 140.0) {
			return "Fps is larger than maximum permitted value";
		}
		return null;
	}
	
	/**
	 * Clamps into 1.0..140.0 instead of rejecting: 0.5 becomes 1.0, 200 becomes 140.0 and 25 stays
	 * 25. NaN fails both comparisons and is returned unchanged.
	 */
	public static double normalizeFps(final Double fps) {
		if (fps < 1.0) {
			return 1.0;
		}
		if (fps > 140.0) {
			return 140.0;
		}
		return fps;
	}
	/**
	 * Same clamp, except that with permitZero a value equal to 0.0 is returned as is; -0.0 also
	 * compares equal and passes through. Without the flag, 0.0 becomes 1.0.
	 */
	public static double normalizeFps(final Double fps, final boolean permitZero) {
		if (permitZero && fps.doubleValue() == 0.0) {
			return fps;
		}
		if (fps < 1.0) {
			return 1.0;
		}
		if (fps > 140.0) {
			return 140.0;
		}
		return fps;
	}
	
}

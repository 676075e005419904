package com.ixvitix.api.file;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for handling files that belong to an image sequence.
 */
public class ImageSequenceUtils {

	private static final Logger log = LoggerFactory.getLogger(ImageSequenceUtils.class);

	/** Matches any filename that ends with at least two digits and "." and one or more word characters */
	private static final Pattern IMAGE_SEQUENCE_PATTERN = Pattern.compile("^.*\\d{2,}\\.\\w+$");

	/** Splits filename to sequence name and the number */
	private static final String NAME_EXTRACTING_PATTERN = "\\d{2,}\\.\\w+$";

	/**
	 * Matches a "%0<width>d" token, so "seq_%04d.png" splits into "seq_" and ".png".
	 */
	private static final String PLAYBACK_NAME_EXTRACTING_PATTERN = "\\%0\\d{1,}d";

	/**
	 * Matches a "[1-N]" range right before the extension, with optional single spaces, e.g.
	 * "seq_[1-200].png". The range must start at 1.
	 */
	private static final String NAME_WITH_NUMBERS_EXTRACTING_PATTERN = "\\[\\s?1\\s?-\\s?\\d*\\s?\\]\\.\\w+$";
	private static final String LAST_NUMBER_FROM_NAME_WITH_NUMBERS_EXTRACTING_PATTERN_START =  "\\[\\s?1\\s?-\\s?";
	private static final String LAST_NUMBER_FROM_NAME_WITH_NUMBERS_EXTRACTING_PATTERN_END = "\\s?\\]\\.\\w+$";

	private ImageSequenceUtils() {
	}

	/**
	 * Tests if fileName matches the image sequence pattern.
	 *
	 * @param fileName file name
	 * @return true if given file is part of image sequence, false otherwise
	 */
	public static boolean matches(String fileName) {
		return MediaUtils.isSequencePictureFile(fileName) && IMAGE_SEQUENCE_PATTERN.matcher(fileName).matches();
	}

	public static boolean matches(FileRep file) {
		return matches(file.getFileName());
	}

	public static String extractSequenceName(FileRep fileRep) {
		return extractSequenceName(fileRep.getFileName());
	}

	/**
	 * Extracts sequence name from file name. This method works for file names like
	 * <em>sequence_name_0001.png</em>.
	 *
	 * @param input file name as input
	 * @return sequence name
	 */
	public static String extractSequenceName(String input) {
		// "seq_0001.png" splits into "seq_", and with no match the whole input comes back. For a
		// name that is only digits and extension, split drops the trailing empty part and leaves
		// no elements.
		String[] split = input.split(NAME_EXTRACTING_PATTERN);
		if (split.length == 0) {
			return "";
		}
		return split[0];
	}

	/**
	 * Extracts sequence name from full path. This method works for file names like
	 * <em>sequence_name_0001.png</em>.
	 *
	 * @param input full input path
	 * @param separator The separator to use (e.g. '/' or '\'), case sensitive.
	 * @return sequence name
	 */
	public static String extractSequenceName(String input, String separator) {
		String file = FileUtils.getFileName(input, separator);
		return extractSequenceName(file);
	}


	/**
	 * Extracts sequence name from the name notation with length parts (e.g. [1-100]) at the end of the input.
	 * This method works for file names like
	 * <em>sequence_name_[1-200].png</em>.
	 *
	 * @param input full input path
	 * @return sequence name
	 */
	public static String extractSequenceNameFromNameWithNumbers(String input) {
		String[] split = input.split(NAME_WITH_NUMBERS_EXTRACTING_PATTERN);
		if (split.length == 0) {
			// No elements when the input is only the "[1-N].ext" part; the input is then returned
			// as is.
			return input;
		}
		String name = split[0];

		// Get only filename instead of path
		String[] separators = new String[] {"/", "\\"};
		// Both separators are tried, so Unix and Windows paths reduce to the last segment.
		for (String separator : separators) {
			if (name.contains(separator)) {
				name = FileUtils.getFileName(name, separator);
			}
		}

		return name;
	}

	/**
	 * Extracts last number from the name notation with length parts at the end of the input.
	 * This method works for file names like
	 * <em>sequence_name_[1-200].png</em>.
	 *
	 * @param input full input path
	 * @return last sequence number
	 */
	public static int extractLastSequenceNumberFromNameWithNumbers(String input) {
		// Example: "seq_[1-200].png" splits at "[1-" into "200].png", then at "].png" into "200",
		// giving 200. Empty or non-digit text between the bounds throws NumberFormatException.
		String[] split = input.split(LAST_NUMBER_FROM_NAME_WITH_NUMBERS_EXTRACTING_PATTERN_START);
		if (split.length < 2) {
			throw new IllegalArgumentException("Unable to extract sequence name, is input valid? " + input);
		}

		String numberWithExtension = split[1];

		String[] split2 = numberWithExtension.split(LAST_NUMBER_FROM_NAME_WITH_NUMBERS_EXTRACTING_PATTERN_END);
		String numberAsString = split2[0];
		return Integer.parseInt(numberAsString);

	}

	public static long extractSequenceNumber(FileRep fileRep, String sequenceNameRaw) {
		// Sequence number depends on the actual number of numbers in the sequence name.
		String numberString = fileRep.getFileName().replace(sequenceNameRaw, "").replace(fileRep.getExtension(), "").replaceAll("\\.", "");
		// Anything left besides digits makes Long.parseLong throw NumberFormatException, which
		// sequencify catches.
		return Long.parseLong(numberString);
	}

	public static long extractSequenceNumber(String fileName, String sequenceNameRaw) {
		// Sequence number depends on the actual number of numbers in the sequence name.
		String numberString = fileName.replace(sequenceNameRaw, "").replaceAll("\\.\\w+", "");
		// Example: "seq_0012.png" minus "seq_" and ".png" leaves "0012", giving 12.
		return Long.parseLong(numberString);
	}

	public static String extractPlaybackName(FileRep fileRep, String nameRaw) {
		return extractPlaybackName(nameRaw, fileRep.getExtension(), extractSequenceNumberCount(fileRep, nameRaw));
	}

	/**
	 * Tries to extract playback file name assuming input is valid non-directory path
	 * @param nameRaw Whole path for sequence
	 * @return playback name like <em>nameRaw + %0#d.extension</em>
	 */
	public static String extractPlaybackName(String nameRaw) {
		String fileExtension = FileUtils.getExtension(nameRaw);
		return extractPlaybackName(extractSequenceName(nameRaw), fileExtension, extractSequenceNumberCount(nameRaw, "/"));
	}

	private static String extractPlaybackName(String nameRaw, String fileExtension, int numberCount) {
		// Example: nameRaw "seq_", count 4 and extension "png" give "seq_%04d.png". The extension
		// is expected without its dot.
		return nameRaw + "%0" + numberCount + "d." + fileExtension;
	}

	public static int extractSequenceNumberCount(FileRep fileRep, String nameRaw) {
		return extractSequenceNumberCount(fileRep.getFileName(), fileRep.getExtension(), nameRaw);
	}

	public static int extractSequenceNumberCount(String filePath, String filePathSeparator) {
		String fileName = FileUtils.getFileName(filePath, filePathSeparator);
		String fileExtension = FileUtils.getExtension(fileName);
		String sequenceName = extractSequenceName(fileName);

		return extractSequenceNumberCount(fileName, fileExtension, sequenceName);
	}

	private static int extractSequenceNumberCount(String fileName, String fileExtension, String sequenceName) {
		// Example: "seq_0012.png" with name "seq_" and extension "png" leaves "0012.", length 5,
		// so the count is 4. Leading zeros count towards the width.
		String numberString = fileName.replace(sequenceName, "").replace(fileExtension, "");
		return numberString.length() - 1; // Subtract one from length as file ends always with dot and that will become part of the count
	}

	public static String extractSequenceNameFromPlaybackName(String playbackName) {
		if (!playbackName.contains("%")) throw new IllegalArgumentException("Invalid playbackName " + playbackName);

		String[] nameArr = playbackName.split(PLAYBACK_NAME_EXTRACTING_PATTERN);

		return nameArr[0];
	}

	/**
	 * Converts playback name (sequence%0#d.extension) to single filename with given number
	 * @param playbackName playback name
	 * @param number Number of the single image to compose
	 * @return Example: converts playback name <em>test%08d.png</em> to <em>test00000001.png</em> if number is 1
	 */
	public static String playbackNameToSingleFilename(String playbackName, int number) {
		if (!playbackName.contains("%")) throw new IllegalArgumentException("Invalid playbackName " + playbackName);

		String[] nameArr = playbackName.split(PLAYBACK_NAME_EXTRACTING_PATTERN);

		String name = nameArr[0];
		String extension = "";
		if (nameArr.length > 1) {
			extension = nameArr[1];
		}

		// For "test%08d.png" with name "test", removing the name and "%0" leaves "8d.png".
		// Splitting at "d." then gives the width 8.
		String numberCountString = playbackName.replace(name, "").replace("%0", "");
		String[] decimalCountArr = numberCountString.split("d\\.");

		try {
			int numberOfNumbers = Integer.parseInt(decimalCountArr[0]);

			String numberAsString = String.valueOf(number);
			numberOfNumbers = numberOfNumbers - numberAsString.length();

			// A number with more digits than the width is rejected, e.g. 12345 for width 4.
			if (numberOfNumbers < 0) {
				// There is no room for this number
				throw new IllegalArgumentException("number doesn't fit, "
						+ numberAsString.length() + " > " + Integer.parseInt(decimalCountArr[0]));
			}

			// Pads with zeros up to the width. Width 8 and number 1 give seven zeros, so
			// "test00000001.png".
			for (int i = 0; i < numberOfNumbers; i++) {
				name += "0";
			}

			name += number + extension;
			return name;

		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Invalid number count " + decimalCountArr[0]);
		}
	}


	public static String playbackNameToThumbnailName(String playbackName) {
		return playbackNameToSingleFilename(playbackName, 1);
	}

	public static String playbackNamePathToThumbnailPath(String playbackNamePath) {
		try {
			// Without a "/", lastIndexOf gives -1 and substring throws, which is reported as
			// IllegalArgumentException. With one, the extracted name keeps its leading "/".
			int lastIndexOf = playbackNamePath.lastIndexOf("/");
			String playbackName = playbackNamePath.substring(lastIndexOf);

			String thumbnailName = playbackNameToThumbnailName(playbackName);
			// Names are literal text, not patterns
			String thumbnailPath = playbackNamePath.replaceFirst(Pattern.quote(playbackName), Matcher.quoteReplacement(thumbnailName));

			return thumbnailPath;
		} catch (StringIndexOutOfBoundsException ex) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Valid means the path has a "/" and its last segment has a "%" and a parseable "%0<width>d"
	 * width with room for the number 1.
	 */
	public static boolean isValidPlaybackNamePath(String playbackNamePath) {
		try {
			playbackNamePathToThumbnailPath(playbackNamePath);
			return true;
		} catch (IllegalArgumentException ioe) {
			return false;
		}
	}

	/**
	 * Returns thumbnail path. In case of sequence data, "playbackName" will be the name of the first image file.
	 */
	public static String specialSequenceThumbnailName(Media media) {
		// A null media gives a null name rather than an exception.
		if (media == null) {
			return null;
		}

		if (media.isSequence()) {
			return playbackNameToThumbnailName(media.getRemoteFile());
		} else {
			return media.getRemoteFile();
		}
	}

	public static List<String> playbackNameToListOfFiles(String playbackName, int lastNumber) {
		// At least one file is produced. Numbers run from 1 to lastNumber, and each must fit the
		// width.
		if (lastNumber < 1) {
			throw new IllegalArgumentException("lastNumber cannot be less than 1");
		}

		List<String> filenames = new ArrayList<>(lastNumber);

		for (int i = 1; i <= lastNumber; i++) {
			filenames.add(playbackNameToSingleFilename(playbackName, i));
		}

		return filenames;
	}

	public static ArrayList<FileRep> sequencify(FileRep parent, List<FileRep> files,
			FileRepMatcher include, FileRepMatcher exclude, Comparator<FileRep> sorter) {
		return sequencify(parent.isSequence(), files, include, exclude, sorter);
	}

	/**
	 * A common implementation that detects sequences from image files.
	 * Generic enough to reside here.
	 *
	 * <p>The list of files can be arbitrary, and even "cold files" welcome.</p>
	 * @param isParentSequence whether the parent where children originate from is a sequence
	 * @param files a list of children
	 * @param include a matcher that determines which files must be included
	 * @param exclude a matcher that determines which files must be excluded
	 * @param sorter used for sorting the final list
	 * @return sequencified list of files
	 */
	public static ArrayList<FileRep> sequencify(boolean isParentSequence, List<FileRep> files,
			FileRepMatcher include, FileRepMatcher exclude, Comparator<FileRep> sorter) {

		ArrayList<FileRep> tempList = new ArrayList<>(files.size());
		HashMap<ImageSequenceKey, ArrayList<FileRep>> sequences = new HashMap<>();
		for (FileRep child : files) {

			// A null include admits every file; a null exclude rejects none.
			if ((include != null && !include.matches(child))
					|| (exclude != null && exclude.matches(child))) {
				// Skip files that should not be included
				continue;
			}

			// Special entries are never grouped, even if their names look numbered.
			if (child instanceof SpecialFileRep) {
				// Define all special entries as singular files
				tempList.add(child);
				continue;
			}

			final boolean childMatches = matches(child);
			final ImageSequenceKey key = childMatches ? new ImageSequenceKey(child) : null;
			// Inside a parent that is already a sequence, children are listed singly and never
			// grouped again.
			if (isParentSequence || !childMatches) {
				// Determine whether the file array contains a sequence or not
				tempList.add(child);
			} else if (sequences.containsKey(key)) {
				sequences.get(key).add(child);
			} else {
				ArrayList<FileRep> list = new ArrayList<>();
				list.add(child);
				sequences.put(key, list);
			}
		}

		// Ignore "sequences" shorter than 49 images
		// - sort long "sequences"
		// The two operations share one loop
		final Iterator<Map.Entry<ImageSequenceKey, ArrayList<FileRep>>> iterator = sequences.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<ImageSequenceKey, ArrayList<FileRep>> entry = iterator.next();
			final ArrayList<FileRep> items = entry.getValue();
			if (items.size() < 49) {
				tempList.addAll(items);
				iterator.remove();
			} else { // "Sequence" long enough
				// Sort the list - this sorting operation shall be fast
				Collections.sort(items, DirFirstFileRepByNameComparator.getInstance());
			}
		}

		for (Map.Entry<ImageSequenceKey, ArrayList<FileRep>> entry : sequences.entrySet()) {
			long fileSizeSum = 0;
			ArrayList<FileRep> items = entry.getValue();
			ImageSequenceKey seqKey = entry.getKey();
			String sequenceNameRaw = seqKey.getName();
			// Never null here, since the key constructor fills it from an int.
			int seqNumberCount = seqKey.getNumberCount();

			final FileRep first = items.get(0);

			boolean firstSequenceNumberOk = false;

			int firstNumber = -1;
			try {
				firstNumber = (int) extractSequenceNumber(first, sequenceNameRaw);
				// Only runs that start at 0 or 1 are turned into sequences.
				firstSequenceNumberOk = (1 == firstNumber || 0 == firstNumber);
			} catch (NumberFormatException nfe) {
				log.warn("Implementation bug, " + first.getAbsolutePath() + " was assumed to be part of sequence but contains unparseable sequence number.");
				tempList.addAll(items);
				continue;
			}

			if (firstSequenceNumberOk) {
				if (firstNumber == -1) {
					// Should never get here. Just a sanity check
					throw new IllegalStateException("This is not possible");
				}

				/*
				 * Iterate the sequence to find any discontinuities and also
				 * check that sequence numbers are all in same format.
				 */
				int i = firstNumber;
				try {
					// Relies on items being sorted by name above. With equal zero-padded widths,
					// name order is number order, so number i sits at index i when numbering
					// starts at 0 and at index i - 1 when it starts at 1, so the last number is
					// items.size() - 1 + firstNumber.
					for (; i < items.size() + firstNumber; i++) {
						final FileRep item = items.get(firstNumber == 0 ? i : i - 1);
						if (i != extractSequenceNumber(item, sequenceNameRaw)) {
							log.info("Sequence is not continuous, image " + i + " is missing");
							break;
						} else if (seqNumberCount != extractSequenceNumberCount(item, sequenceNameRaw)) {
							log.info("Mismatch in sequence numbering number count. Item " + item.getAbsolutePath() + " differs");
							break;
						}
						fileSizeSum += item.getSize();
					}
				} catch (NumberFormatException nfe) {
					log.warn("Implementation bug, unparseable sequence number.");
					tempList.addAll(items);
					continue;
				}

				// i passes the last number only when no break happened, meaning every checked file
				// had the expected number and width.
				if (i == items.size() + firstNumber) {
					// The sequence is intact, all images in sequence
					first.setSequence(new ImageSequence(first, sequenceNameRaw, items.size(), fileSizeSum));
					tempList.add(first);
				} else {
					// The sequence is broken and must be split to two
					int sequenceLength = firstNumber == 0 ? i : i - 1;
					// Same 49-file minimum as the first pass; a shorter run is listed as single
					// files.
					if (sequenceLength < 49) {
						tempList.addAll(items);
					} else {
						// Shorten the sequence
						first.setSequence(new ImageSequence(first, sequenceNameRaw, sequenceLength, fileSizeSum));
						tempList.add(first);
						// There may be other entries beyond the sequence
						tempList.addAll(items.subList(sequenceLength, items.size()));
					}
				}

			} else {
				// First number is neither 0 nor 1 - just add all to the list
				tempList.addAll(items);
			}
		}

		// Previous removes and adds may have destroyed the original order
		if (sorter != null) {
			Collections.sort(tempList, sorter);
		}
		return tempList;
	}

	/**
	 * Example: "/a/b/seq_0001.png" and "seq_0001.png" give "/a/b/". If the path does not end with
	 * fileName, it is returned unchanged.
	 */
	public static String pathFromAbsolutePath(String absolutePath, String fileName) {
		String path = StringUtils.removeEnd(absolutePath, fileName);
		return path;
	}

}

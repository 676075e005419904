/*
 * FilenameFilter that accepts file names belonging to a given ImageSequence. Checks run in order,
 * returning false at the first failure: the name pattern and the raw name, the extension, the
 * count of numbers in the name against the sequence key, then optionally an upper bound on the
 * frame number. The dir argument is not used.
 */
package com.ixvitix.api.file;

import java.io.File;
import java.io.FilenameFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageSequenceFilter implements FilenameFilter {

	private final ImageSequence sequence;
	private final boolean enforceSequenceLength;

	private static final Logger log = LoggerFactory.getLogger(ImageSequenceFilter.class);

	public ImageSequenceFilter(ImageSequence sequence, boolean enforceSequenceLength) {
		this.sequence = sequence;
		this.enforceSequenceLength = enforceSequenceLength;
	}

	@Override
	public boolean accept(File dir, String name) {
		boolean nameOk = ImageSequenceUtils.matches(name)
				&& ImageSequenceUtils.extractSequenceName(name).equals(sequence.getNameRaw());
		if (!nameOk) {
			return false;
		}

		boolean extensionOk = sequence.getExtension().equals(FileUtils.getExtension(name));
		if (!extensionOk) {
			return false;
		}

		try {
			// "/" is passed as the separator regardless of platform. A NumberFormatException from
			// either extraction call is caught below and treated as a rejection.
			boolean numberOfNumbersOk = sequence.getKey().getNumberCount() == ImageSequenceUtils
					.extractSequenceNumberCount(name, "/");
			if (!numberOfNumbersOk) {
				return false;
			}

			long extractSequenceNumber = ImageSequenceUtils.extractSequenceNumber(name, sequence.getNameRaw());
			// Only the upper bound is enforced. With a last number of 149, frame 150 is rejected,
			// but frames below the first number still pass.
			if (!enforceSequenceLength) {
				return true;
			}
			return sequence.getLastSequenceNumber() >= extractSequenceNumber;

		} catch (NumberFormatException nfe) {
			return false;
		}
	}
}

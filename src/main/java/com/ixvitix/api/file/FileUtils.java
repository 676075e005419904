/*
 * Path-string helpers that split a path at the last occurrence of a caller-chosen separator, plus
 * filesystem helpers for temp directories, recursive deletion, tree traversal, copying and moving.
 * Public methods that take a separator reject a null or empty one, then delegate to private
 * Internal methods that assume it is valid. The Native and Server variants pass File.separator or
 * "/" directly and skip that check. FileRep overloads return null for a null FileRep and otherwise
 * work on its absolute path or file name. The class is stateless apart from the logger and one
 * precompiled separator pattern.
 */
package com.ixvitix.api.file;

import com.ixvitix.api.util.ApiUtils;
import com.ixvitix.api.util.SimpleSequentialUidGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

	private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

	public static final String SERVER_FILE_SEPARATOR = "/";

	public static final String URL_FILE_SEPARATOR = "/";

	/**
	 * Compiled once when the class loads. createFileSeparatorPattern wraps the separator in
	 * \Q...\E, so the "/" is matched literally rather than as regex syntax.
	 */
	private static final Pattern serverFileSeparatorPattern = createFileSeparatorPattern(SERVER_FILE_SEPARATOR);

	public static final int FILE_COPY_BUFFER_SIZE = 8 * 1024;

	private FileUtils() {
	}

	public static String getFileName(FileRep fileRep) {
		return fileRep.getFileName();
	}

	public static String getFileName(FileRep fileRep, String separator) {
		if (fileRep == null) {
			return null;
		} else {
			return getFileName(fileRep.getAbsolutePath(), separator);
		}
	}

	public static String getFileName(String path, String separator) {
		if (separator == null || separator.isEmpty()) {
			throw new IllegalArgumentException("Separator null or empty");
		} else {
			return getFileNameInternal(path, separator);
		}
	}

	/**
	 * Returns the text after the last separator. With "/", "a/b/c.txt" gives "c.txt", "c.txt" is
	 * returned whole, and "a/b/" gives "".
	 */
	private static String getFileNameInternal(String path, String separator) {
		if (path == null) {
			return null;
		} else {
			int lastSep = path.lastIndexOf(separator);
			if (lastSep < 0) {
				return path;
			} else {
				return path.substring(lastSep + separator.length());
			}
		}
	}

	public static String getParentPath(FileRep fileRep) {
		if (fileRep == null) {
			return null;
		} else {
			return getParentPath(fileRep.getAbsolutePath(), fileRep.getFileSeparator());
		}
	}

	public static String getParentPath(FileRep fileRep, String separator) {
		if (fileRep == null) {
			return null;
		} else {
			return getParentPath(fileRep.getAbsolutePath(), separator);
		}
	}

	public static String getParentPathNative(String path) {
		return getParentPathInternal(path, File.separator);
	}

	public static String getParentPathServer(String path) {
		return getParentPathInternal(path, SERVER_FILE_SEPARATOR);
	}

	public static String getParentPath(String path, String separator) {
		if (separator == null || separator.isEmpty()) {
			throw new IllegalArgumentException("Separator null or empty");
		} else {
			return getParentPathInternal(path, separator);
		}
	}

	/**
	 * Returns the text before the last separator. "a/b/c" gives "a/b", "/c" gives an empty string,
	 * and "c" (no separator) gives null rather than "".
	 */
	private static String getParentPathInternal(String path, String separator) {
		if (path == null) {
			return null;
		} else {
			int lastSep = path.lastIndexOf(separator);
			if (lastSep < 0) {
				return null;
			} else {
				return path.substring(0, lastSep);
			}
		}
	}

	public static String[] getPathSplit(String path, String separator) {
		if (separator == null || separator.isEmpty()) {
			throw new IllegalArgumentException("Separator null or empty");
		} else {
			return getPathSplitInternal(path, separator);
		}
	}

	/**
	 * Returns {parent, name} in one pass, for example "a/b" gives {"a", "b"}. A bare "b" gives
	 * {null, "b"}, matching the null parent that getParentPath returns.
	 */
	private static String[] getPathSplitInternal(String path, String separator) {
		if (path == null) {
			return null;
		} else {
			int lastSep = path.lastIndexOf(separator);
			if (lastSep < 0) {
				return new String[] { null, path };
			} else {
				return new String[] { path.substring(0, lastSep), path.substring(lastSep + separator.length()) };
			}
		}
	}

	/**
	 * Removes only one trailing separator, so "a/b/" becomes "a/b" and "a/b//" becomes "a/b/". A
	 * path that is exactly the separator is kept, so the root stays the root.
	 */
	public static String normalizePath(String path, String separator) {
		if (separator == null || separator.isEmpty()) {
			throw new IllegalArgumentException("Separator null or empty");
		} else if (path == null) {
			return null;
		} else {
			if (path.endsWith(separator)) {
				if (path.equals(separator)) {
					return path;
				} else {
					return path.substring(0, path.length() - separator.length());
				}
			} else {
				return path;
			}
		}
	}

	@Deprecated
	public static String getRelativePathNative(String path, String origin) {
		return getRelativePathInternal(path, origin, File.separator);
	}

	public static String getRelativePathServer(String path, String origin) {
		return getRelativePathInternal(path, origin, SERVER_FILE_SEPARATOR);
	}

	public static String getRelativePath(String path, String origin, String separator) {
		if (separator == null || separator.isEmpty()) {
			throw new IllegalArgumentException("Separator null or empty");
		} else {
			return getRelativePathInternal(path, origin, separator);
		}
	}

	/**
	 * Without an origin, only a leading separator is removed, by dropping the first character.
	 * With an origin, a separator is appended when missing, so "/a" and "/a/" behave alike: path
	 * "/a/b/c" with origin "/a" gives "b/c". A path equal to the origin, such as "/a", does not
	 * start with "/a/" and is rejected.
	 */
	private static String getRelativePathInternal(String path, String origin, String separator) {
		if (origin == null || origin.isEmpty()) {
			if (path.startsWith(separator)) {
				return path.substring(1);
			} else {
				return path;
			}
		} else {
			String slashedOrigin = origin.endsWith(separator) ? origin : origin + separator;
			if (!path.startsWith(slashedOrigin)) {
				throw new IllegalArgumentException("Path must originate at origin");
			} else {
				return path.substring(slashedOrigin.length());
			}
		}
	}

	public static String getExtension(FileRep fileRep) {
		if (fileRep == null) {
			return null;
		} else {
			return getExtension(fileRep.getFileName());
		}
	}

	public static String getExtension(FileRep fileRep, String noExtensionSubstitute) {
		if (fileRep == null) {
			return null;
		} else {
			return getExtension(fileRep.getFileName(), noExtensionSubstitute);
		}
	}

	public static String getExtension(String path) {
		return getExtension(path, null);
	}

	/**
	 * Takes everything after the last dot. "x.tar.gz" gives "gz", "name." gives "", and "name"
	 * gives the substitute, which is null through the one-argument overload.
	 */
	public static String getExtension(String path, String noExtensionSubstitute) {
		if (path == null) {
			return null;
		} else {
			int lastDot = path.lastIndexOf('.');
			if (lastDot < 0) {
				return noExtensionSubstitute;
			} else {
				return path.substring(lastDot + 1);
			}
		}
	}

	/**
	 * Splits at the last dot and drops the dot: "a.b.c" gives {"a.b", "c"} and "a" gives {"a",
	 * null}. combineExtension reverses this.
	 */
	public static String[] splitExtension(String path) {
		if (path == null) {
			return null;
		} else {
			int lastDot = path.lastIndexOf('.');
			if (lastDot < 0) {
				return new String[] { path, null };
			} else {
				String base = path.substring(0, lastDot);
				String extension = path.substring(lastDot + 1);
				return new String[] { base, extension };
			}
		}
	}

	/**
	 * Rebuilds a name from splitExtension's output: {"a", "txt"} gives "a.txt" and {"a", null}
	 * gives "a". {null, null} gives null, while a null base with an extension is rejected.
	 */
	public static String combineExtension(String[] split) {
		if (split == null) {
			return null;
		} else if (split.length != 2) {
			throw new IllegalArgumentException("Array of length 2 required");
		} else if (split[0] == null) {
			if (split[1] == null) {
				return null;
			} else {
				throw new IllegalArgumentException("Null base name");
			}
		} else {
			if (split[1] != null) {
				return split[0] + "." + split[1];
			} else {
				return split[0];
			}
		}
	}

	/**
	 * Replaces everything from the last dot. ("a.txt", "png") and ("a.txt", ".png") both give
	 * "a.png", ("a", "png") gives "a.png", and a null or empty extension strips it, so ("a.txt",
	 * null) gives "a".
	 */
	public static String replaceExtension(String path, String extension) {
		if (path == null) {
			return null;
		} else {
			String dottedExtension;
			if (extension == null || extension.isEmpty()) {
				dottedExtension = "";
			} else {
				dottedExtension = ensureDot(extension);
			}
			int lastDot = path.lastIndexOf('.');
			if (lastDot < 0) {
				return path + dottedExtension;
			} else {
				return path.substring(0, lastDot) + dottedExtension;
			}
		}
	}

	public static String ensureDot(String extension) {
		return extension.startsWith(".") ? extension : "." + extension;
	}

	/**
	 * Adds the extension only when the path has none: ("a", "txt") gives "a.txt". An existing
	 * extension is always kept; it is compared case-insensitively, so "a.TXT" with "txt" passes
	 * silently, while "a.png" with "txt" logs a warning.
	 */
	public static String addDefaultExtension(String path, String extension) {
		String[] split = splitExtension(path);
		if (split == null) {
			return path;
		} else if (split[1] != null) {
			if (extension != null) {
				if (!split[1].equalsIgnoreCase(extension)) {
					log.warn("File already has another extension, " + split[1] + " not adding " + extension);
				}
			}
			return path;
		} else {
			return split[0] + ensureDot(extension);
		}
	}

	/**
	 * Builds the result from the absolute path, so a relative File comes back absolute.
	 */
	public static File addDefaultExtension(File file, String extension) {
		return new File(addDefaultExtension(file.getAbsolutePath(), extension));
	}

	/**
	 * String.split drops trailing empty strings, so "a/b/" gives {"a", "b"}. A lone "/" splits to
	 * an empty array, which is replaced by {""}. The leading empty element of an absolute path
	 * becomes the separator when ensureRoot is set, giving {"/", "a", "b"} for "/a/b", and is
	 * dropped otherwise, giving {"a", "b"}.
	 */
	public static String[] getPathComponents(String path, boolean ensureRoot, String separator) {
		if (separator == null || separator.isEmpty()) {
			throw new IllegalArgumentException("Separator null or empty");
		} else if (path == null) {
			return null;
		} else {
			String[] parts = path.split("\\Q" + separator + "\\E");
			if (parts.length == 0) {
				parts = new String[] { "" };
			}
			if (parts[0].isEmpty()) {
				if (ensureRoot) {
					parts[0] = separator;
				} else {
					String[] origParts = parts;
					parts = new String[origParts.length - 1];
					System.arraycopy(origParts, 1, parts, 0, parts.length);
				}
			}
			return parts;
		}
	}

	/**
	 * Builds each ancestor by appending one component at a time from the top, then returns them in
	 * reverse. "/a/b" gives {"/a/b", "/a", "/"}. A relative "a/b" gives {"a/b", "a"}, with "/"
	 * added at the end only when ensureRoot is set.
	 */
	public static String[] getPathTree(String path, boolean ensureRoot, String separator) {
		if (separator == null || separator.isEmpty()) {
			throw new IllegalArgumentException("Separator null or empty");
		} else if (path == null) {
			return null;
		} else {
			String[] parts = path.split("\\Q" + separator + "\\E");
			if (parts.length == 0) {
				parts = new String[] { "" };
			}
			ArrayList<String> tree = new ArrayList<String>();
			if (parts[0].isEmpty() || ensureRoot) {
				tree.add(separator);
			}
			StringBuilder pathBuilder = new StringBuilder(parts[0].isEmpty() ? separator : "");
			// first suppresses the separator before the first appended component. For absolute
			// paths the builder already starts with the separator, so "/" plus "a" gives "/a", not
			// "//a".
			for (int i = parts[0].isEmpty() ? 1 : 0, first = 1; i < parts.length; ++i, first = 0) {
				if (first == 0) {
					pathBuilder.append(separator);
				}
				pathBuilder.append(parts[i]);
				tree.add(pathBuilder.toString());
			}
			// Deepest path first, root last
			String[] treeArray = new String[tree.size()];
			ListIterator<String> iterator = tree.listIterator(tree.size());
			for (int i = 0; iterator.hasPrevious(); ++i) {
				treeArray[i] = iterator.previous();
			}
			return treeArray;
		}
	}

	public static Pattern createFileSeparatorPattern(String separator) {
		return Pattern.compile("\\Q" + separator + "\\E");
	}

	public static Pattern getServerFileSeparatorPattern() {
		return serverFileSeparatorPattern;
	}

	/**
	 * The original separator is quoted before compiling, so separators such as "\" or "." are
	 * matched literally.
	 */
	public static String replaceFileSeparators(String path, String originalSeparator, String targetSeparator) {
		if (originalSeparator == null || originalSeparator.isEmpty()) {
			throw new IllegalArgumentException("Original separator null or empty");
		} else if (targetSeparator == null || targetSeparator.isEmpty()) {
			throw new IllegalArgumentException("Target separator null or empty");
		} else {
			Pattern pattern = createFileSeparatorPattern(originalSeparator);
			return pattern.matcher(path).replaceAll(targetSeparator);
		}
	}

	public static LocalFileRep[] getLocalFileRepRoots() {
		File[] roots = File.listRoots();
		return LocalFileRep.wrap(roots);
	}

	public static File createTempDirectory(String prefix) throws IOException {
		// Uses the JVM's java.io.tmpdir as the parent directory.
		return createTempDirectory(prefix, System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Creates the parent directory if it is missing. It then tries names of the form prefix_uid,
	 * taking uids from a new SimpleSequentialUidGenerator, and skips names that already exist or
	 * whose mkdir fails. Once the generator's sequence passes 100, it gives up with an
	 * IOException. The loop ends only after a directory has been created and has passed the write
	 * test.
	 */
	public static File createTempDirectory(String prefix, String path) throws IOException {
		File parentPath = new File(path);
		if (!parentPath.exists()) {
			boolean mkdirsOk = parentPath.mkdirs();
			if (!mkdirsOk) {
				throw new IOException("Failed to create parent directory [" + parentPath.getAbsolutePath() + "] (reason unknown)");
			}
		}
		SimpleSequentialUidGenerator uidGenerator = new SimpleSequentialUidGenerator();
		boolean finished = false;
		File attemptPath;
		do {
			if (uidGenerator.getSequence() <= 100) {
				String uid = uidGenerator.getCurrentAndAdvance();
				attemptPath = new File(parentPath, prefix + "_" + uid);
				if (!attemptPath.exists()) {
					boolean mkdirOk = attemptPath.mkdir();
					if (mkdirOk) {
						// Verify that files can be created in the new directory
						File testFile = new File(attemptPath, uid + ".test");
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(testFile);
						} catch (IOException ex) {
							throw new IOException("Failed to create test file [" + testFile.getAbsolutePath() + "]", ex);
						} finally {
							ApiUtils.quietClose(fos);
							boolean testFileDeletedOk = testFile.delete();
							if (!testFileDeletedOk) {
								log.error("Failed to delete test file [" + testFile.getAbsolutePath() + "] (reason unknown)");
							}
						}
						finished = true;
					}
				}
				continue;
			} else {
				throw new IOException("Failed to create temp directory: too many tries");
			}
		} while (!finished);
		return attemptPath;
	}

	/**
	 * Checks, in order, that the path is absolute and that its absolute path string starts with
	 * requiredPrefix. A null prefix skips that check. A missing directory is logged and ignored
	 * rather than treated as an error.
	 */
	public static void recursiveDirectoryDelete(File directory, String requiredPrefix) throws IOException {
		if (!directory.isAbsolute()) {
			throw new IllegalArgumentException("Absolute file required");
		} else if (requiredPrefix != null && !directory.getAbsolutePath().startsWith(requiredPrefix)) {
			throw new IllegalArgumentException("Directory [" + directory.getAbsolutePath() + "] does not start with required prefix [" + requiredPrefix + "]");
		} else if (!directory.exists()) {
			log.info("Ignoring recursive delete of directory [{}] - does not exist", directory.getAbsolutePath());
		} else if (!directory.isDirectory()) {
			throw new IllegalArgumentException("Path [" + directory.getAbsolutePath() + "] is not a directory");
		} else {
			log.warn("Recursively deleting directory [" + directory.getAbsolutePath() + "]");
			recursiveDirectoryDeleteInternal(directory);
		}
	}

	/**
	 * Deletes depth-first, removing children before their directory, because File.delete removes
	 * only empty directories. An entry that is neither a file nor a directory, or any failed
	 * delete, throws at once and leaves the rest of the tree in place.
	 */
	private static void recursiveDirectoryDeleteInternal(File directory) throws IOException {
		File[] listFiles;
		for (int length = (listFiles = directory.listFiles()).length, i = 0; i < length; ++i) {
			File childFile = listFiles[i];
			if (childFile.isDirectory()) {
				recursiveDirectoryDeleteInternal(childFile);
			} else if (childFile.isFile()) {
				boolean deletedOk = childFile.delete();
				if (!deletedOk) {
					throw new IOException("Failed to delete file [" + childFile.getAbsolutePath() + "] (reason unknown)");
				}
			} else {
				throw new IOException("Encountered unsupported abstract path [" + childFile.getAbsolutePath() + "]");
			}
		}
		boolean deletedOk = directory.delete();
		if (!deletedOk) {
			throw new IOException("Failed to delete directory [" + directory.getAbsolutePath() + "] (reason unknown)");
		}
	}

	/**
	 * Pre-order walk. The processor sees each directory before its contents, and a false result
	 * for a directory skips its children. Results for plain files are ignored. Children are sorted
	 * by order when it is given; otherwise they are visited in listFiles order.
	 */
	public static void traverse(File file, Comparator<File> order, FileProcessor processor) throws Exception {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		if (!file.isDirectory()) {
			throw new IllegalArgumentException("Not a directory [" + file.getAbsolutePath() + "]");
		}
		boolean rootResult = processor.process(file);
		if (rootResult) {
			File[] children = file.listFiles();
			if (children == null) {
				throw new IOException("Failed to list children of directory [" + file.getAbsolutePath() + "] (reason unknown)");
			}
			if (order != null) {
				Arrays.sort(children, order);
			}
			for (final File child : children) {
				if (child.isDirectory()) {
					traverse(child, order, processor);
				} else {
					processor.process(child);
				}
			}
		}
	}

	/**
	 * Unlike the FileProcessor overload, the root directory itself is never passed to the
	 * processor; only its descendants are.
	 */
	public static void traverse(File file, Comparator<File> order, FileTreeProcessor processor) throws Exception {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		if (!file.isDirectory()) {
			throw new IllegalArgumentException("Not a directory [" + file.getAbsolutePath() + "]");
		}
		traverseDirectory(file, order, processor);
	}

	/**
	 * enteringDirectory returning false skips that subdirectory and moves on to the next sibling.
	 * False from exittingDirectory or processFile stops the loop at the current level only, so the
	 * parent directory's loop carries on.
	 */
	private static void traverseDirectory(File file, Comparator<File> order, FileTreeProcessor processor) throws Exception {
		File[] children = file.listFiles();
		if (children == null) {
			throw new IOException("Failed to list children of directory [" + file.getAbsolutePath() + "] (reason unknown)");
		}
		if (order != null) {
			Arrays.sort(children, order);
		}
		for (final File child : children) {
			if (child.isDirectory()) {
				boolean enterResult = processor.enteringDirectory(child);
				if (enterResult) {
					traverseDirectory(child, order, processor);
					boolean exitResult = processor.exittingDirectory(child);
					if (!exitResult) {
						break;
					}
				} else {
					continue;
				}
			} else {
				boolean fileResult = processor.processFile(child);
				if (!fileResult) {
					break;
				}
				continue;
			}
		}
	}

	/**
	 * Each variable is reassigned to its buffered wrapper so that the finally block closes the
	 * wrapper, which flushes buffered output before closing the file. FileOutputStream truncates
	 * an existing target. If opening the target fails, the already-opened source is still closed.
	 */
	public static void copy(File sourceFile, File targetFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(sourceFile);
			os = new FileOutputStream(targetFile);
			is = new BufferedInputStream(is);
			os = new BufferedOutputStream(os);
			StreamUtils.copyStream(is, os, false, FILE_COPY_BUFFER_SIZE);
		} finally {
			ApiUtils.quietClose(is);
			ApiUtils.quietClose(os);
		}
	}

	/**
	 * Tries a plain renameTo first. If that fails and the target exists, it deletes the target and
	 * retries once; by the time a second failure throws, the target has already been deleted. If
	 * the target did not exist, it throws without retrying.
	 */
	public static void move(File sourceFile, File targetFile) throws IOException {
		boolean renameToOk = sourceFile.renameTo(targetFile);
		if (!renameToOk) {
			log.debug("Normal renameTo failed from [{}] to [{}] (reason unknown), will attempt two-step rename", sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
			if (targetFile.exists()) {
				log.debug("Target file [{}] exists", targetFile.getAbsolutePath());
				boolean deleteOk = targetFile.delete();
				if (deleteOk) {
					log.debug("Deleted target file [{}]", targetFile.getAbsolutePath());
					boolean repeatedRenameToOk = sourceFile.renameTo(targetFile);
					if (repeatedRenameToOk) {
						log.debug("Repeated renameTo succeeded");
						return;
					}
					log.debug("Repeated renameTo failed as well (reason unknown), giving up");
				} else {
					log.debug("Failed to delete target file [{}] (reason unknown), giving up", targetFile.getAbsolutePath());
				}
			} else {
				log.debug("Target file [{}] does not exist, giving up", targetFile.getAbsolutePath());
			}
			throw new IOException("Failed to move from [" + sourceFile.getAbsolutePath() + "] to [" + targetFile.getAbsolutePath() + "] (reason unknown)");
		}
	}

	/**
	 * Guesses from the message text alone. "Access is denied" and "Permission denied" both match
	 * once lowercased, while a null message gives false.
	 */
	public static boolean isSuspectedPermissionDenied(IOException ex) {
		String message = ex.getMessage();
		if (message != null) {
			String cleanMessage = message.trim().toLowerCase();
			if (cleanMessage.contains("denied") && (cleanMessage.contains("access") || cleanMessage.contains("permission"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts text before the extension: ("a.txt", "_1") gives "a_1.txt". With no dot the
	 * substitute is "", so ("a", "_1") gives "a_1". The extension is null only for a null path,
	 * which is returned as is.
	 */
	public static String appendBeforeExtension(String path, String textToAdd) {
		String extension = getExtension(path, "");
		if (extension == null) {
			return path;
		} else {
			if (!extension.equals("")) {
				extension = "." + extension;
			}
			return path.substring(0, path.length() - extension.length()).concat(textToAdd).concat(extension);
		}
	}

}

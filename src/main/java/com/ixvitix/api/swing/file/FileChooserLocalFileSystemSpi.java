/*
 * Answers local file system questions through Swing's FileSystemView and a hidden Metal file
 * chooser UI. The constructor builds both on the event dispatch thread through the shared EDT
 * queue, and it fails if no view is returned. Most queries pass straight to the view. listRoots
 * reads roots from the chooser's directory combo model when that UI was built, and otherwise falls
 * back to File.listRoots. getDisplayPath walks from a file up through its parents, including
 * parents that do not exist on disk, then joins their names with the platform separator.
 */
package com.ixvitix.api.swing.file;

import com.ixvitix.api.concurrent.serial.SerialAccessQueue;
import com.ixvitix.api.file.LocalFileSystemSpi;
import com.ixvitix.api.swing.concurrent.serial.EDTSerialAccessQueue;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.metal.MetalFileChooserUI;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileChooserLocalFileSystemSpi implements LocalFileSystemSpi {
	private static final Logger log = LoggerFactory
			.getLogger(FileChooserLocalFileSystemSpi.class);

	/**
	 * Metal UI installed on its own private chooser instead of a visible one, so that its
	 * directory combo box model can be read for the roots a real chooser would offer.
	 */
	private static class SlaveFileChooserUI extends MetalFileChooserUI {
		private final JFileChooser dummyFileChooser;

		private SlaveFileChooserUI(FileSystemView fsv) {
			super(null);
			dummyFileChooser = createDummyFileChooser(fsv);
			// Set before installUI so the property is already present while the UI installs
			// itself.
			dummyFileChooser.putClientProperty("FileChooser.useShellFolder",
					Boolean.TRUE);
			installUI(dummyFileChooser);
		}

		@Override
		public JFileChooser getFileChooser() {
			return dummyFileChooser;
		}

		/**
		 * A new model is built on each call, so the roots reflect the dummy chooser's state at
		 * call time rather than a cached list.
		 */
		private File[] getFileChooserRoots() {
			DirectoryComboBoxModel model = new DirectoryComboBoxModel();
			int size = model.getSize();
			File[] result = new File[size];

			for (int i = 0; i < size; ++i) {
				result[i] = (File) model.getElementAt(i);
			}
			return result;
		}

		private JFileChooser createDummyFileChooser(FileSystemView fsv) {
			return new JFileChooser(fsv) {
				private static final long serialVersionUID = 1L;

				// Pins the current directory to the first file system root, or to user.dir when
				// File.listRoots returns an empty array; with roots C:\ and D:\ it reports C:\.
				@Override
				public File getCurrentDirectory() {
					File[] roots = File.listRoots();
					return roots.length > 0 ? roots[0] : new File(
							System.getProperty("user.dir"));
				}
			};
		}
	}

	private static final SerialAccessQueue serialAccessQueue = EDTSerialAccessQueue
			.getInstance();

	/**
	 * Guards calls into the view and the chooser UI, both in the constructor's EDT tasks and in
	 * caller threads for listRoots, getDisplayName and getDisplayPath.
	 */
	private final Object lock = new Object();

	private final FileSystemView fileSystemView;

	private final SlaveFileChooserUI slaveFileChooserUi;

	public FileChooserLocalFileSystemSpi() {
		fileSystemView = serialAccessQueue
				.invokeAndWaitQuiet(new Callable<FileSystemView>() {
					@Override
					public FileSystemView call() throws Exception {
						synchronized (lock) {
							return FileSystemView.getFileSystemView();
						}
					}
				});
		// Failing here keeps every later delegation from running against a null view.
		synchronized (lock) {
			if (fileSystemView == null) {
				throw new IllegalStateException(
						"No file system view available");
			}
		}

		// Any exception while building or first reading the UI is logged and leaves
		// slaveFileChooserUi null, which sends listRoots to File.listRoots; reading the roots once
		// here surfaces a broken UI at construction.
		slaveFileChooserUi = serialAccessQueue
				.invokeAndWaitQuiet(new Callable<SlaveFileChooserUI>() {
					@Override
					public SlaveFileChooserUI call() throws Exception {
						synchronized (lock) {
							try {
								SlaveFileChooserUI ui = new SlaveFileChooserUI(
										fileSystemView);
								// validate loaded ui
								ui.getFileChooserRoots();
								return ui;
							} catch (Exception ex) {
								log.warn(
										"Failed to create or use file chooser based root detection",
										ex);
								return null;
							}
						}
					}
				});
	}

	@Override
	public File createFile(String path) {
		return fileSystemView.createFileObject(path);
	}

	@Override
	public File getChild(File parent, String fileName) {
		return fileSystemView.getChild(parent, fileName);
	}

	@Override
	public File getParent(File file) {
		return fileSystemView.getParentDirectory(file);
	}

	@Override
	public File getParentIncludingHypothetical(File file) {
		if (file == null) {
			return null;
		}
		if (file.exists()) {
			/*
			 * If the file actually exists, we should use the file system view
			 * object for this.
			 */
			return fileSystemView.getParentDirectory(file);
		}

		// A bare name such as "a" has no parent path; it is resolved against the working directory.
		File parent = file.getParentFile();
		// For a missing "/nope/b" this gives "/nope"; it returns null once a root is passed, which
		// ends the walk in getDisplayPath.
		return (parent != null) ? parent : file.getAbsoluteFile().getParentFile();
	}

	@Override
	public boolean isParent(File parent, File file) {
		return fileSystemView.isParent(parent, file);
	}

	@Override
	public File[] listRoots() {
		if (slaveFileChooserUi != null) {
			synchronized (lock) {
				return slaveFileChooserUi.getFileChooserRoots();
			}
		}
		return File.listRoots();
	}

	@Override
	public boolean isVirtual(File file) {
		return !fileSystemView.isFileSystem(file);
	}

	@Override
	public boolean isRoot(File file) {
		return fileSystemView.isFileSystemRoot(file);
	}

	@Override
	public boolean isDrive(File file) {
		// Floppy drives also count as drives.
		return fileSystemView.isDrive(file) || fileSystemView.isFloppyDrive(file);
	}

	@Override
	public boolean isComputer(File file) {
		return fileSystemView.isComputerNode(file);
	}

	@Override
	public boolean isHidden(File file) {
		return fileSystemView.isHiddenFile(file);
	}

	@Override
	public String getDisplayName(File file) {
		// Falls back from the system name to the plain name, then to the absolute path; a root
		// such as "C:\" with an empty system name has an empty getName, so its absolute path is
		// used.
		String fsvName;

		synchronized (lock) {
			fsvName = fileSystemView.getSystemDisplayName(file);
		}
		if ((fsvName != null) && !fsvName.isEmpty()) {
			return fsvName;
		}
		String name = file.getName();
		if (!name.isEmpty()) {
			return name;
		}
		return file.getAbsolutePath();
	}

	@Override
	public String getDisplayPath(File file) {
		class Element {
			private File file;
			private boolean virtual;
			private boolean root;
			private String name;
		}

		LinkedList<Element> elements = new LinkedList<>();
		File elementFile = file;

		// Collects the file and its ancestors, leaf first, until the parent lookup returns null.
		while (elementFile != null) {
			Element element = new Element();

			element.file = elementFile;
			element.virtual = isVirtual(elementFile);

			elements.add(element);
			elementFile = getParentIncludingHypothetical(elementFile);
		}

		boolean reachedRoot = false;

		Iterator<Element> elementIt = elements.iterator();

		// Virtual elements try the system display name first. The first element whose name is
		// empty becomes the root and keeps its absolute path, and any elements beyond it are
		// removed.
		synchronized (lock) {
			while (elementIt.hasNext()) {
				Element element = elementIt.next();

				if (reachedRoot) {
					elementIt.remove();
				} else {
					String name = null;

					if (element.virtual) {
						name = fileSystemView
								.getSystemDisplayName(element.file);
					}

					if ((name == null) || name.isEmpty()) {
						name = element.file.getName();

						if (name.isEmpty()) {
							name = element.file.getAbsolutePath();
							element.root = true;
							reachedRoot = true;
						}
					}

					element.name = name;
				}
			}
		}

		// Builds from the outermost element inward. A root is appended unchanged and suppresses
		// the next separator; other names lose a leading or trailing separator and get one
		// prepended. For /home/a the elements are a, home, / which yield "/", "home" and then
		// "/a", giving "/home/a".
		StringBuilder builder = new StringBuilder(64);
		boolean lastSeparator = true;

		while (!elements.isEmpty()) {
			Element element = elements.removeLast();
			String name = element.name;

			if (element.root) {
				builder.append(name);
				lastSeparator = true;
			} else {
				name = StringUtils.removeStart(name, File.separator);
				name = StringUtils.removeEnd(name, File.separator);

				if (!lastSeparator) {
					builder.append(File.separator);
				}
				builder.append(name);
				lastSeparator = false;
			}
		}

		return builder.toString();
	}

	@Override
	public File getDefaultUserDirectory() {
		return fileSystemView.getDefaultDirectory();
	}

	@Override
	public File[] listFiles(File parent) {
		// Passing false turns off file hiding, so hidden entries are listed as well.
		return fileSystemView.getFiles(parent, false);
	}
}

package com.ixvitix.api.video;

import com.google.common.base.Objects;
import com.ixvitix.api.file.FileUtils;
import com.ixvitix.api.file.ImageSequence;

/**
 * Utility for encoding purpose. E.g. name conversions.
 */
public final class EncodingUtils {

    private EncodingUtils() {}


    /**
     * Converts a server source path into the server target path of the encoded file.
     * 
     * @param targetCodecType
     *            Target codec type
     * @param serverSourcePath
     *            Path on the server
     * @param serverTargetFolder
     *            Folder the new file will be located, or {@code null} if same as source
     * @param imageSequence
     *            Image sequence information if available
     * @return The converted server path
     */
    public static String serverSource2serverTarget(
            final CodecType targetCodecType,
            final String serverSourcePath,
            final String serverTargetFolder,
            final ImageSequence imageSequence) {

        // A null codec means no conversion, and the source path is returned unchanged.
        if (targetCodecType != null) {
            final String codecForcedExtension = targetCodecType.getExtension();

            final String currentExtension = FileUtils.getExtension(serverSourcePath);
            // If the source already has the codec's extension, " (encoded)" is added so the target
            // name differs from the source. For sequences, the check still uses the source path's
            // extension, not the sequence name.
            final boolean appendEncodedToFilename = Objects.equal(codecForcedExtension, currentExtension);

            final String targetFileName;
            if (imageSequence != null) {
                String seqName = imageSequence.getNameRaw();

                // Without this fallback, an empty sequence name would give a bare "." plus
                // extension.
                if (seqName.length() == 0) {
                    seqName = "Unnamed sequence";
                }

                targetFileName = seqName + "." + codecForcedExtension;
            } else {
                targetFileName =
                    FileUtils.replaceExtension(
                        FileUtils.getFileName(serverSourcePath, "/"),
                        codecForcedExtension);
            }

            final String fileName =
                appendEncodedToFilename ? FileUtils.appendBeforeExtension(targetFileName, " (encoded)")
                    : targetFileName;

            final String targetFolder;

            // A null folder keeps the target beside the source, split on "/".
            if (serverTargetFolder != null) {
                targetFolder = serverTargetFolder;
            } else {
                targetFolder = FileUtils.getParentPath(serverSourcePath, "/");
            }

            return targetFolder + "/" + fileName;

        } else {
            return serverSourcePath;
        }
    }
}

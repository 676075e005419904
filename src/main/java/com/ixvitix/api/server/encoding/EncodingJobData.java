/*
 * Immutable description of one encoding request: the source file, its frame rate, whether it is an
 * image sequence, and the target file and codec. EncodingTaskPayload builds one, either from raw
 * arguments or from transfer media, and submits it to the EncodingManager. EncodingJob keeps it as
 * targetJob, and toString shows every field for logging.
 */
package com.ixvitix.api.server.encoding;

import com.ixvitix.api.video.CodecType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncodingJobData {
    private static final Logger log = LoggerFactory.getLogger(EncodingJobData.class);

    private final String sourceFile;
    private final double fps;
    /**
     * When true, EncodingTaskPayload treats the source as a sequence and expands the intermediate
     * name into its member files for cleanup.
     */
    private final boolean isSequence;
    private final String targetFile;
    private final CodecType targetCodecType;

    public EncodingJobData(String sourceFile, double fps, boolean isSequence, String targetFile,
            CodecType targetCodecType) {
        super();
        this.sourceFile = sourceFile;
        this.fps = fps;
        this.isSequence = isSequence;
        this.targetFile = targetFile;
        this.targetCodecType = targetCodecType;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public String getTargetFile() {
        return targetFile;
    }

    public CodecType getTargetCodecType() {
        return targetCodecType;
    }

    public double getFps() {
        return fps;
    }

    public boolean isSequence() {
        return isSequence;
    }

    /**
     * Lists the two file paths first, then fps, the sequence flag and the codec.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EncodingJobData, ").append("sourceFile=").append(sourceFile).append(
                ", targetFile=").append(targetFile).append(", fps=").append(fps).append(
                ", isSequence=").append(isSequence).append(", targetCodecType=").append(
                targetCodecType);
        return builder.toString();
    }
}

/*
 * Builds an immutable label for a media item from its name, an optional task name with a progress
 * percentage, and, for a sequence whose fps is not hidden, its frame rate and sequence audio file.
 * The constructor sets every field once and caches the hash, so toString, equals and hashCode only
 * read fields. Frame rates are compared and hashed after rounding to four decimal places, so rates
 * that differ by less than that count as equal. audioFile takes no part in equals, hashCode or
 * toString.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.FileMedia;
import com.ixvitix.api.model.media.Media;

public class NameAndProgress {

    public final String name;
    public final Double fps;
    public final String audioFile;
    public final boolean hasProgress;
    public final int progress;
    public final String taskName;
    private final int hashCode;

    /**
     * Passes hideFps as false, so a sequence keeps its fps and audio file.
     */
    public NameAndProgress(Media media, String taskName, int progress) {
        this(media, taskName, progress, false);
    }

    public NameAndProgress(Media media, String taskName, int progress, boolean hideFps) {
        this.name = media.getName();
        // Non-sequence media, or hideFps set, leaves both fps and audioFile null, which also keeps
        // fps out of toString.
        if ( media.isSequence() && !hideFps ) {
            this.fps = media.getFps();
            if ( media instanceof FileMedia ) {
                FileMedia fileMedia = (FileMedia) media;
                this.audioFile = fileMedia.getSequenceAudioFile();
            } else {
                this.audioFile = null;
            }
        }
        else {
            this.fps = null;
            this.audioFile = null;
        }
        // A null taskName means no progress; it is stored as the empty string so equals and
        // hashCode can call methods on it without a null check, while progress is stored either
        // way.
        this.hasProgress = taskName != null;
        this.progress = progress;
        this.taskName = taskName == null ? "" : taskName;
        // Must come last because the hash reads the fields assigned above.
        this.hashCode = calculateHashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        if ( fps != null ) {
            builder.append(" (FPS ");
            builder.append(fps);
            builder.append(')');
        }
        if ( hasProgress ) {
            builder.append(" (");
            builder.append(taskName);
            builder.append(' ');
            builder.append(progress);
            builder.append("%)");
        }
        return builder.toString();
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        final NameAndProgress other = (NameAndProgress) obj;
        // Comparing the cached hashes first rejects most unequal objects cheaply; example fps
        // 25.00001 and 25.00004 both round to 250000 after scaling by 10000, so they compare
        // equal.
        return hashCode == other.hashCode
                && hasProgress == other.hasProgress
                && progress == other.progress
                && name.equals(other.name)
                && taskName.equals(other.taskName)
                && (fps == null ? other.fps == null
                        : other.fps != null && Math.round(fps * 10000.0) == Math.round(other.fps * 10000.0));
    }

    private int calculateHashCode() {
        int hash = 5;
        hash = 41 * hash + (this.hasProgress ? 1 : 0);
        hash = 41 * hash + this.name.hashCode();
        hash = 41 * hash + this.taskName.hashCode();
        hash = 41 * hash + this.progress;
        if ( this.fps != null ) {
            // Uses the same rounding as equals so that equal objects hash alike; the cast keeps
            // the low 32 bits of the rounded long.
            hash = 41 * hash + (int) Math.round(this.fps * 10000.0);
        }
        return hash;
    }
}

package com.ixvitix.api.geometry.scaling;

public interface BoundScalingHandle {

    /**
     * Gets whether barrier of the image being transformed is bound, that is stretched and shrunk preserving width:height ratio of the bounds.
     *
     * @return whether bounds at current state are bound to image width:height ratio.
     */
    public boolean isBoundScale();
    public void setBoundScale(boolean boundScale);
    /**
     * True when bound mode is fixed on; setBoundScale may then not change it.
     */
    public boolean isAlwaysBoundScale();

}

/*
 * Release stage plus iteration number; the shared OTHER and FINAL constants both use iteration 0,
 * as their stages require.
 */
package com.ixvitix.api.version;

import java.io.Serializable;

public interface BuildType extends Serializable
{
    public final static BuildType OTHER = new BuildTypeImpl(BuildQuality.OTHER, 0);
    public final static BuildType FINAL = new BuildTypeImpl(BuildQuality.FINAL, 0);

    public BuildQuality getQuality();

    public int getIteration();
}

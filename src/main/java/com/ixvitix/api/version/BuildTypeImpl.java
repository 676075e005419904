/*
 * Immutable value pairing a BuildQuality with a non-negative iteration, compared and hashed on
 * both fields.
 */
package com.ixvitix.api.version;

public class BuildTypeImpl implements BuildType
{
    private static final long serialVersionUID = 1L;

    private final BuildQuality quality;
    private final int iteration;

    public BuildTypeImpl(BuildQuality quality, int iteration)
    {
        // These checks run only with assertions enabled; otherwise a null quality or negative
        // iteration is stored unchecked, and a null quality would later fail in toString.
        assert quality != null : "Null quality";
        this.quality = quality;

        assert iteration >= 0 : "Negative iteration";
        assert (quality.isIterationSupported() || iteration == 0) : "Iteration not supported, zero expected";
        this.iteration = iteration;
    }

    @Override
    public BuildQuality getQuality()
    {
        return quality;
    }

    @Override
    public int getIteration()
    {
        return iteration;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 97 * hash + (this.quality != null ? this.quality.hashCode() : 0);
        hash = 97 * hash + this.iteration;
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final BuildTypeImpl other = (BuildTypeImpl) obj;
        // Identity comparison suffices because enum constants are singletons.
        if (this.quality != other.quality)
        {
            return false;
        }
        if (this.iteration != other.iteration)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // E.g. RC with iteration 2 prints RC(2).
        return quality.name() + "(" + iteration + ")";
    }
}

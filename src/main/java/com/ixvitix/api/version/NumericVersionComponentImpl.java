/*
 * Immutable pair of a version component type and an int value, equal and hashed by both.
 */
package com.ixvitix.api.version;

public class NumericVersionComponentImpl implements NumericVersionComponent
{
    private static final long serialVersionUID = 1L;

    private final NumericVersionComponentType type;
    private final int value;

    public NumericVersionComponentImpl(NumericVersionComponentType type, int value)
    {
        // The type must be non-null because hashCode dereferences it; the assert checks this only
        // when assertions are enabled.
        assert type != null : "Null type";
        this.type = type;
        this.value = value;
    }

    @Override
    public NumericVersionComponentType getType()
    {
        return type;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        // Scaling the type hash by 97 separates same-valued components of different types; e.g.
        // value 3 adds 3 to 97 times the type hash.
        return 97 * type.hashCode() + value;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Comparing classes instead of using instanceof means an instance of a subclass never
        // equals one of this class.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final NumericVersionComponentImpl other = (NumericVersionComponentImpl) obj;
        return this.type == other.type && this.value == other.value;
    }

    @Override
    public String toString()
    {
        return type + "=" + value;
    }
}

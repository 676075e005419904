/*
 * Immutable numeric version such as 1.2.3-SNAPSHOT: an ordered array of typed integer components
 * plus a snapshot flag. The constructor copies the components and indexes each unique-typed one in
 * an EnumMap, rejecting repeats, so type lookups need no scan; defaultParseVersionString assigns
 * types by position. Equality and hashing use only the components and the flag, while the text
 * form is either supplied or built lazily and cached.
 */
package com.ixvitix.api.version;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BaseNumericVersionNumber implements NumericVersionNumber
{
    private static final long serialVersionUID = 1L;
    
    public final static String SNAPSHOT_SUFFIX = "-SNAPSHOT";

    private final static Pattern dotPattern = Pattern.compile("\\.");
    /**
     * Rejects leading zeros such as 02, so a parsed string always matches what buildVersionString
     * would rebuild from the values.
     */
    private final static Pattern componentPattern = Pattern.compile("0|([1-9][0-9]*)");
    
    /**
     * Position-to-type table for parsing: the first five components get these types, any further
     * ones get the OTHER type.
     */
    private static final NumericVersionComponentType[] defaultComponentTypeOrder = new NumericVersionComponentType[]
    {
        NumericVersionComponentType.MAJOR,
    NumericVersionComponentType.MINOR,
    NumericVersionComponentType.PATCH,
    NumericVersionComponentType.HOTFIX,
    NumericVersionComponentType.BUILD,
    };
    
    private static final NumericVersionComponentType defaultOtherComponentType = NumericVersionComponentType.OTHER;

    private final NumericVersionComponent[] components;
    private final boolean snapshot;
    private final Map<NumericVersionComponentType, NumericVersionComponent> uniqueComponentsByType;
    
    /**
     * Cached text; volatile so a value built by one thread is visible to others, transient so it
     * is rebuilt after deserialization.
     */
    private transient volatile String versionString;

    public BaseNumericVersionNumber(BaseNumericVersionNumber other)
    {
        // Shares the other instance's array and map rather than copying them; no method of this
        // class writes to either after construction.
        components = other.components; 
        snapshot = other.snapshot;
        uniqueComponentsByType = other.uniqueComponentsByType;
        versionString = other.versionString;
    }

    public BaseNumericVersionNumber(NumericVersionComponent[] components, boolean snapshot,
            String initVersionString)
    {
        if (components != null)
        {
            // The caller's array is copied, so later changes to it do not reach this version; null
            // is treated as no components.
            this.components = Arrays.copyOf(components, components.length);
        }
        else
        {
            this.components = new NumericVersionComponent[0];
        }
        
        this.snapshot = snapshot;
        
        uniqueComponentsByType = new EnumMap<>(NumericVersionComponentType.class);
        
        for (NumericVersionComponent component : this.components)
        {
            NumericVersionComponentType type = component.getType();
            
            // Only unique types are indexed; non-unique types may repeat, and a null element fails
            // here with a NullPointerException.
            if (type.isUnique())
            {
                NumericVersionComponent previous = uniqueComponentsByType.put(type, component);
                
                if (previous != null)
                {
                    throw new IllegalArgumentException("Duplicate unique component type " + type);
                }
            }
        }

        // May be null, in which case getAsString builds the text on first use; when given, it is
        // returned as is.
        this.versionString = initVersionString;
    }

    protected static BaseNumericVersionNumber defaultParseVersionString(String string)
    {
        boolean snapshot = false;
        // Surrounding whitespace is dropped first and the trimmed text becomes the cached string,
        // e.g. " 1.2.3-SNAPSHOT " gives components 1, 2, 3, snapshot true and text 1.2.3-SNAPSHOT.
        String trimmedString = string.trim();
        String cleanNumberString = trimmedString;
        
        if (cleanNumberString.endsWith(SNAPSHOT_SUFFIX))
        {
            snapshot = true;
            cleanNumberString = cleanNumberString.substring(0, cleanNumberString.length() - SNAPSHOT_SUFFIX.length());
        }
        
        // An empty or blank input splits into one empty piece, which then fails the component
        // pattern.
        String[] split = dotPattern.split(cleanNumberString);
        NumericVersionComponent[] components = new NumericVersionComponent[split.length];
        
        for (int i = 0; i < split.length; ++i)
        {
            if (!componentPattern.matcher(split[i]).matches())
            {
                throw new IllegalArgumentException("Invalid component " + (i + 1)
                        + " of version number [" + trimmedString + "]");
            }
            
            final int value;
            
            // Digits that pass the pattern can still overflow int, e.g. 2147483648, so a parse
            // failure is reported as the same invalid-component error.
            try
            {
                value = Integer.parseInt(split[i]);
            }
            catch (NumberFormatException ex)
            {
                throw new IllegalArgumentException("Invalid component " + (i + 1)
                        + " of version number [" + trimmedString + "]", ex);
            }
            
            NumericVersionComponentType type;
            
            // For 1.2.3.4.5.6 the sixth value is typed OTHER, because the order table has five
            // entries.
            if (i < defaultComponentTypeOrder.length)
            {
                type = defaultComponentTypeOrder[i];
            }
            else
            {
                type = defaultOtherComponentType;
            }
            
            components[i] = new NumericVersionComponentImpl(type, value);
        }
        
        return new BaseNumericVersionNumber(components, snapshot, trimmedString);
    }

    @Override
    public int getComponentCount()
    {
        return components.length;
    }

    @Override
    public NumericVersionComponent getComponent(int index)
    {
        // Checks only the upper bound and only with assertions enabled; otherwise a bad index
        // surfaces as ArrayIndexOutOfBoundsException.
        assertIndexOk(index);
        return components[index];
    }

    @Override
    public NumericVersionComponentType getComponentType(int index)
    {
        assertIndexOk(index);
        return components[index].getType();
    }

    @Override
    public int getComponentValue(int index)
    {
        assertIndexOk(index);
        return components[index].getValue();
    }

    @Override
    public NumericVersionComponent[] getComponents()
    {
        return Arrays.copyOf(components, components.length);
    }
    
    @Override
    public int[] getComponentValues()
    {
        int[] values = new int[components.length];
        
        for (int i = 0; i < components.length; ++i)
        {
            values[i] =  components[i].getValue();
        }
    
        return values;
    }

    @Override
    public boolean isSnapshot()
    {
        return snapshot;
    }

    @Override
    public String getAsString()
    {
        // Two threads may both build the string, but each produces the same text from the same
        // components, so the race only costs extra work.
        if (versionString == null)
        {
            versionString = buildVersionString();
        }
        return versionString;
    }

    @Override
    public boolean hasUniqueComponentType(NumericVersionComponentType type)
    {
        assertTypeUnique(type);
        return uniqueComponentsByType.containsKey(type);
    }

    @Override
    public NumericVersionComponent getUniqueComponent(NumericVersionComponentType type)
    {
        assertTypeUnique(type);
        // Returns null when the type is absent, unlike getUniqueComponentValue below, which
        // throws.
        return uniqueComponentsByType.get(type);
    }

    @Override
    public int getUniqueComponentValue(NumericVersionComponentType type)
    {
        assertTypeUnique(type);
        NumericVersionComponent component = uniqueComponentsByType.get(type);
        if (component == null)
        {
            throw new IllegalStateException("Component with type " + type + " is not part of this version");
        }
        else
        {
            return component.getValue();
        }
    }

    @Override
    public int hashCode()
    {
        // The cached string is left out, so versions built with and without initial text hash and
        // compare alike.
        int hash = 3;
        hash = 89 * hash + Arrays.deepHashCode(this.components);
        hash = 89 * hash + (this.snapshot ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Exact class match, so a subclass instance never equals a base instance with the same
        // components.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final BaseNumericVersionNumber other = (BaseNumericVersionNumber) obj;
        if (!Arrays.deepEquals(this.components, other.components))
        {
            return false;
        }
        if (this.snapshot != other.snapshot)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return getAsString();
    }
    
    private String buildVersionString()
    {
        // Joins the values with dots and appends the snapshot suffix, e.g. components 1, 0 with
        // snapshot give 1.0-SNAPSHOT.
        StringBuilder builder = new StringBuilder(32);
        for (int i = 0; i < components.length; ++i)
        {
            if (i > 0)
            {
                builder.append('.');
            }
            builder.append(components[i].getValue());
        }
        if (snapshot)
        {
            builder.append(SNAPSHOT_SUFFIX);
        }
        
        return builder.toString();
    }
    
    private void assertIndexOk(int index)
    {
        assert index < components.length : "Wrong index " + index +
            ", component count is " + components.length;
    }
    
    private void assertTypeUnique(NumericVersionComponentType type)
    {
        // Non-unique types are never put in the map, so with assertions off a lookup for one
        // returns false or null, and getUniqueComponentValue throws.
        assert type.isUnique() : "Type " + type + " is not unique";
    }
}

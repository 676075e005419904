/*
 * Loads a component's build properties file from a class loader and exposes its version, build,
 * commit and branch values, read under keys formed as prefix.suffix, e.g. api.version for prefix
 * api. The constructor reads and checks the four required values first, then publishes the loaded
 * Properties under a lock; after that, subclasses can read further keys through the protected
 * extract methods. A missing required key, an empty version or an unreadable resource raises
 * ImplementationError and stops construction.
 */
package com.ixvitix.api.version;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.util.ApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

public class ComponentBuildInfo
{
    private final static String PROPERTY_VERSION_SUFFIX = "version";
    private final static String PROPERTY_BUILD_SUFFIX = "build";
    private final static String PROPERTY_GIT_COMMIT_ID_SUFFIX = "git.commit";
    private final static String PROPERTY_GIT_BRANCH_ID_SUFFIX = "git.branch";
    
    /**
     * Guards the properties and propertyMap fields; the protected accessors take it so that values
     * assigned in the constructor are seen consistently by any thread.
     */
    private final Object lock = new Object();

    private final String resourcePath;
    private final String keyPrefix;

    private final VersionNumber version;
    private final String build;
    private final String commitId;
    private final String branchId;
    
    private final Properties properties;
    /**
     * Unmodifiable view over the same Properties object, not a copy.
     */
    private final Map<Object, Object> propertyMap;

    public ComponentBuildInfo(ClassLoader classLoader, String resourcePath, String keyPrefix)
    {
        // Must be assigned before the extractions below, because getKey reads keyPrefix and the
        // error messages read resourcePath.
        this.resourcePath = resourcePath;
        this.keyPrefix = keyPrefix;

        Properties packagingProperties = readPackagingProperties(classLoader, resourcePath);
        // These use the private overloads with the local Properties, since the properties field is
        // not assigned until the lock block below.
        version = extractRequiredVersion(packagingProperties, PROPERTY_VERSION_SUFFIX);
        build = extractRequiredProperty(packagingProperties, PROPERTY_BUILD_SUFFIX);
        commitId = extractRequiredProperty(packagingProperties, PROPERTY_GIT_COMMIT_ID_SUFFIX);
        branchId = extractRequiredProperty(packagingProperties, PROPERTY_GIT_BRANCH_ID_SUFFIX);
        
        synchronized (lock)
        {
            properties = packagingProperties;
            propertyMap = Collections.unmodifiableMap(packagingProperties);
        }
    }

    private Properties readPackagingProperties(ClassLoader classLoader, String resourcePath)
    {
        // A null stream means this class loader did not find the resource, and that is reported at
        // once.
        InputStream propertiesStream = classLoader.getResourceAsStream(resourcePath);

        if (propertiesStream == null)
        {
            throw new ImplementationError("Failed to open component build properties [" + resourcePath + "]");
        }

        try
        {
            Properties properties = new Properties();
            properties.load(propertiesStream);
            return properties;
        }
        catch (IOException ex)
        {
            throw new ImplementationError("Failed to read component build properties [" + resourcePath + "]", ex);
        }
        finally
        {
            // ApiUtils.quietClose is reached on success and on the IOException path alike.
            ApiUtils.quietClose(propertiesStream);
        }
    }

    /**
     * Protected accessors for subclasses: the Required variants throw when the key is missing, the
     * others return null, and the WithoutPrefix variants use the suffix as the full key.
     */
    protected final String extractRequiredProperty(String suffix)
    {
        synchronized (lock)
        {
            return extractRequiredProperty(properties, suffix);
        }
    }

    protected final String extractProperty(String suffix)
    {
        synchronized (lock)
        {
            return extractProperty(properties, suffix, false);
        }
    }

    protected final String extractPropertyWithoutPrefix(String suffix)
    {
        synchronized (lock)
        {
            return extractProperty(properties, suffix, true);
        }
    }
    
    protected final VersionNumber extractRequiredVersion(String suffix)
    {
        synchronized (lock)
        {
            return extractRequiredVersion(properties, suffix, false);
        }
    }
    
    protected final VersionNumber extractRequiredVersionWithoutPrefix(String suffix)
    {
        synchronized (lock)
        {
            return extractRequiredVersion(properties, suffix, true);
        }
    }
    
    protected final VersionNumber extractVersion(String suffix)
    {
        synchronized (lock)
        {
            return extractVersion(properties, suffix, false);
        }
    }    
    
    protected final VersionNumber extractVersionWithoutPrefix(String suffix)
    {
        synchronized (lock)
        {
            return extractVersion(properties, suffix, true);
        }
    }    

    private String extractRequiredProperty(Properties properties, String suffix)
    {
        return extractRequiredProperty(properties, suffix, false);
    }
    
    private String extractRequiredProperty(Properties properties, String suffix, boolean skipKeyPrefix)
    {
        String key = getKey(suffix, skipKeyPrefix);

        String value = properties.getProperty(key);

        if (value == null)
        {
            throw new ImplementationError("Component build version property [" + key + "] not found in build properties [" + resourcePath + "]");
        }

        return value;
    }

    private String extractProperty(Properties properties, String suffix, boolean skipKeyPrefix)
    {
        String key = getKey(suffix, skipKeyPrefix);

        return properties.getProperty(key);
    }    
    
    private VersionNumber extractRequiredVersion(Properties properties, String suffix)
    {
        return extractRequiredVersion(properties, suffix, false);
    }
    
    private VersionNumber extractRequiredVersion(Properties properties, String suffix, boolean skipKeyPrefix)
    {
        String versionString = extractRequiredProperty(properties, suffix, skipKeyPrefix);
        
        // Present but empty counts as an error here, while extractVersion treats empty like
        // missing and returns null.
        if (versionString.isEmpty())
        {
            String key = getKey(suffix, skipKeyPrefix);
            throw new ImplementationError("Component build version [" + key + "] is empty in build properties [" + resourcePath + "]");
        }
        
        return new VersionNumberImpl(versionString);
    }

    private VersionNumber extractVersion(Properties properties, String suffix, boolean skipKeyPrefix)
    {
        String versionString = extractProperty(properties, suffix, skipKeyPrefix);
        
        if (versionString == null || versionString.isEmpty())
        {
            return null;
        }

        return new VersionNumberImpl(versionString);
    }
    
    private String getKey(String suffix, boolean skipKeyPrefix)
    {
        // For prefix api and suffix git.commit the key is api.git.commit; with skipKeyPrefix it is
        // just git.commit.
        String key;

        if (skipKeyPrefix)
        {
            key = suffix;
        }
        else
        {
            key = keyPrefix + '.' + suffix;
        }
        
        return key;
    }

    public VersionNumber getVersion()
    {
        return version;
    }

    public String getBuild()
    {
        return build;
    }

    public String getCommitId()
    {
        return commitId;
    }

    public String getBranchId()
    {
        return branchId;
    }

    protected final String getKeyPrefix()
    {
        return keyPrefix;
    }

    protected final Map<Object, Object> getPropertyMap()
    {
        synchronized (lock)
        {
            // Callers receive a read-only view; any attempt to change it throws
            // UnsupportedOperationException.
            return propertyMap;
        }
    }
}

/*
 * Eagerly created singleton that reads this library's build properties through its own class
 * loader, looking up keys under the api prefix, such as api.version and api.build.
 */
package com.ixvitix.api.version;

public final class ApiInfo extends ComponentBuildInfo
{
    private final static String DEFAULT_PROPERTIES_RESOURCE = "com/ixvitix/api/core/version/version.properties";
    private final static String API_PROPERTY_PREFIX = "api";

    private ApiInfo()
    {
        super(ApiInfo.class.getClassLoader(), DEFAULT_PROPERTIES_RESOURCE, API_PROPERTY_PREFIX);
    }

    private final static ApiInfo instance = new ApiInfo();

    public static ApiInfo getInstance()
    {
        return instance;
    }
}

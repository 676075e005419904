/*
 * Holds the values read from a server info document: the server name, an optional release version,
 * protocol version data, implementation version data and free-form optional key/value pairs. The
 * deserializers fill an empty instance through the setters. The protocol and implementation
 * descriptors always exist and are filled in place, while release stays null unless a release
 * element was present.
 */
package com.ixvitix.api.server.info;

import java.util.HashMap;

public class ServerInfoResponse {

    /**
     * Created and set only when the document has a release element.
     */
    public static class ReleaseDescriptor {
        private String versionString;

        public String getVersionString() {
            return versionString;
        }

        public void setVersionString(String versionString) {
            this.versionString = versionString;
        }
    }

    public static class ProtocolDescriptor {
        private String versionString;
        private String minAcceptedVersionString;
        /**
         * Filled by the version 2 reader only when its element is present; otherwise it stays
         * null.
         */
        private String binaryApiCommitId;

        public String getVersionString() {
            return versionString;
        }

        public void setVersionString(String versionString) {
            this.versionString = versionString;
        }

        public String getMinAcceptedVersionString() {
            return minAcceptedVersionString;
        }

        public void setMinAcceptedVersionString(String minAcceptedVersionString) {
            this.minAcceptedVersionString = minAcceptedVersionString;
        }

        public String getBinaryApiCommitId() {
            return binaryApiCommitId;
        }

        public void setBinaryApiCommitId(String binaryApiCommitId) {
            this.binaryApiCommitId = binaryApiCommitId;
        }
    }

    public static class ServerImplementationDescriptor {
        private String versionString;
        private String serverCommitIdString;

        public String getVersionString() {
            return versionString;
        }

        public void setVersionString(String versionString) {
            this.versionString = versionString;
        }

        /**
         * Package-private, so only code in this package, such as the version 2 reader, can set the
         * commit id.
         */
        void setServerCommitIdString(String serverCommitIdString)
        {
            this.serverCommitIdString = serverCommitIdString;
        }

        public String getServerCommitIdString()
        {
            return serverCommitIdString;
        }
    }

    private String name;
    private ReleaseDescriptor release;
    /**
     * Created with the response and never replaced, so getProtocol never returns null and callers
     * fill it through the returned object.
     */
    private final ProtocolDescriptor protocol = new ProtocolDescriptor();
    private final ServerImplementationDescriptor implementation = new ServerImplementationDescriptor();
    /**
     * Keyed by the local name of each child of the optional element; a repeated name keeps the
     * last value stored.
     */
    private final HashMap<String, String> optionals = new HashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReleaseDescriptor getRelease() {
        return release;
    }

    public void setRelease(ReleaseDescriptor release) {
        this.release = release;
    }

    public ProtocolDescriptor getProtocol() {
        return protocol;
    }

    public ServerImplementationDescriptor getImplementation() {
        return implementation;
    }

    /**
     * Returns null for a key that was never set.
     */
    public String getOptional(String key) {
        return optionals.get(key);
    }

    public void setOptional(String key, String value) {
        optionals.put(key, value);
    }
}

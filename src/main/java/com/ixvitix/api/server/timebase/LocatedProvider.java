package com.ixvitix.api.server.timebase;

import com.ixvitix.api.util.RegexUtils;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocatedProvider implements Comparable {
    
    
    private final String url;
    private final String host;
    private final int hostPort;
    private final String source;
    private final String sourceName;
    private final int sourceNumber;
    
    private final String type;

    private static final String urlRegex = "^((?<type>.+):\\/\\/)(?<host>[^:]+)(:(?<port>\\d+))?(\\/)(?<source>.+?)(\\/)?$";
    private static final Pattern urlPattern = Pattern.compile(urlRegex);
    
    // Splits a source into its alphabetic name and optional trailing number.
    private final static String sourceRegex = "^([a-zA-Z]+)([0-9]*)$";
    private final static Pattern sourcePattern = Pattern.compile(sourceRegex);
    
    private static final int DEFAULT_PORT = 11001;

    public LocatedProvider(String url) {
        if (url == null) {
            throw new IllegalArgumentException("Implementation error! Url cannot be null");
        }
        this.url = url;
        Matcher matcher = urlPattern.matcher(url);
        if (matcher.matches()) {
            this.host = matcher.group("host");
            this.source = matcher.group("source");
            this.type = matcher.group("type");
            // Without a port in the url the default 11001 is kept; a digit string too large for an
            // int fails parsing and is reported as IllegalArgumentException.
            int portNumber = DEFAULT_PORT;
            if (RegexUtils.isNamedGroupPresent(matcher, "port")) {
                try {
                    portNumber = Integer.parseInt(matcher.group("port"));
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException("Implementation error! Failed to parse port number from url " + url);
                }
            }
            this.hostPort = portNumber;
            // For "clock2" the name is "clock" and the number is 2; a source such as "clock-2" or
            // "2clock" fails this pattern and is kept whole as the name, with number 0.
            Matcher sourceMatcher = sourcePattern.matcher(this.source);
            if (sourceMatcher.matches() && sourceMatcher.groupCount() == 2) {
                this.sourceName = sourceMatcher.group(1);
                String sourceNumberString = sourceMatcher.group(2);
                // The digit group may match nothing, as for "clock", which gives number 0.
                if (sourceNumberString.isBlank()) {
                    this.sourceNumber = 0;
                } else {
                    try {
                        this.sourceNumber = Integer.parseInt(sourceNumberString);
                    } catch (NumberFormatException ex) {
                        throw new IllegalArgumentException("Implementation error! Failed to parse source number [" +
                                sourceNumberString + "] from source [" + source + "]");
                    }
                }
            } else {
                this.sourceName = source;
                this.sourceNumber = 0;
            }
        } else {
            throw new IllegalArgumentException("Failed to match provider from url [" + url + "]");
        }
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public int getHostPort() {
        return hostPort;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSourceNumber() {
        return sourceNumber;
    }
    
    /**
     * Hash and equals depend only on the url, compared case-sensitively, so two urls that differ
     * only in letter case are distinct providers in a set.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 59 * hash + Objects.hashCode(this.url);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LocatedProvider other = (LocatedProvider) obj;
        if (!Objects.equals(this.url, other.url)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int compareTo(Object o) {
        return this.compareTo((LocatedProvider)o);
    }
    
    public int compareTo(LocatedProvider o) {
        return this.url.compareToIgnoreCase(o.getUrl());
    }
    

    
}

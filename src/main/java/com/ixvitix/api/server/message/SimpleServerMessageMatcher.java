/*
 * Matches server messages against up to four optional criteria: type, source, destination, and a
 * regex that must match the whole text. Each criterion left null is skipped, so a matcher with all
 * four null accepts any non-null message. Fields are final, so a built matcher never changes.
 * equals and hashCode compare the four criteria, and toString builds its text once and caches it.
 */
package com.ixvitix.api.server.message;

import com.ixvitix.api.util.ApiUtils;

import java.util.regex.Pattern;

public class SimpleServerMessageMatcher
    implements ServerMessageMatcher {

    /**
     * Each required value is optional; null means that field is not checked.
     */
    private final ServerMessageType requiredType;
    private final Integer requiredSource;
    private final Integer requiredDestination;
    private final Pattern messagePattern;

    /**
     * volatile, so a string built by one thread is fully visible to others; two threads may both
     * build it, which only repeats work because the result is identical.
     */
    private volatile String toStringCache;

    public SimpleServerMessageMatcher(ServerMessageType requiredType) {
        // The cast selects the Pattern overload, since a bare null would be ambiguous between the
        // String and Pattern constructors.
        this(requiredType, null, null, (Pattern)null);
    }

    public SimpleServerMessageMatcher(ServerMessageType requiredType,
                                      Integer requiredSource,
                                      Integer requiredDestination,
                                      String messagePatternString) {

        this.requiredType = requiredType;
        this.requiredSource = requiredSource;
        this.requiredDestination = requiredDestination;
        // The regex is compiled here, so an invalid one fails at construction with
        // PatternSyntaxException.
        this.messagePattern = messagePatternString != null ? Pattern.compile(messagePatternString) : null;
    }

    public SimpleServerMessageMatcher(ServerMessageType requiredType,
                                      Integer requiredSource,
                                      Integer requiredDestination,
                                      Pattern messagePattern) {
        this.requiredType = requiredType;
        this.requiredSource = requiredSource;
        this.requiredDestination = requiredDestination;
        this.messagePattern = messagePattern;
    }

    public ServerMessageType getRequiredType() {
        return requiredType;
    }

    public Integer getRequiredSource() {
        return requiredSource;
    }

    public Integer getRequiredDestination() {
        return requiredDestination;
    }

    public Pattern getMessagePattern() {
        return messagePattern;
    }

    @Override
    public boolean matches(ServerMessage message) {

        // A null message is rejected before any criterion is read.
        if ( message == null ) {
            return false;
            }

        if ( requiredType != null && requiredType != message.getType() ) {
            return false;
            }
        // The int source is boxed for Integer.equals, so the comparison is by value, not by
        // Integer identity.
        if ( requiredSource != null && !requiredSource.equals(message.getSource()) ) {
            return false;
            }
        if ( requiredDestination != null && !requiredDestination.equals(message.getDestination()) ) {
            return false;
            }
        // matches() needs the entire text to fit, not just a part; for example, pattern "ok"
        // rejects "status ok".
        if ( messagePattern != null && !messagePattern.matcher(message.getMessageText()).matches() ) {
            return false;
            }

        return true;
    }


    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        // Test if references are identitcal => is same object
        if ( obj == this ) {
            return true;
            }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final SimpleServerMessageMatcher other = (SimpleServerMessageMatcher) obj;

        if (!ApiUtils.nnEquals(this.requiredType, other.requiredType)) {
            return false;
        }
        if (!ApiUtils.nnEquals(this.requiredSource, other.requiredSource)) {
            return false;
        }
        if (!ApiUtils.nnEquals(this.requiredDestination, other.requiredDestination)) {
            return false;
        }
        if (!ApiUtils.nnEquals(this.messagePattern, other.messagePattern)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 17 * hash + (this.requiredType != null ? this.requiredType.hashCode() : 0);
        hash = 17 * hash + (this.requiredSource != null ? this.requiredSource.hashCode() : 0);
        hash = 17 * hash + (this.requiredDestination != null ? this.requiredDestination.hashCode() : 0);
        // Pattern keeps Object's identity hashCode, so two matchers built from the same regex
        // string generally hash differently.
        hash = 17 * hash + (this.messagePattern != null ? this.messagePattern.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        // Reads the volatile field once into a local, so the null check and the return see the
        // same value.
        String toString = toStringCache;
        if ( toString == null ) {
            toString = createToString();
            toStringCache = toString;
            }

        return toString;
    }

    private String createToString() {

        final int reasonableInitialSize = 256;
        final StringBuilder builder = new StringBuilder(reasonableInitialSize); // Reasonable initial size
        builder.append("SimpleServerMessageMatcher{");
        
        // cnt counts the fields already written, so a separator goes only between present fields;
        // for example, type and dst give "SimpleServerMessageMatcher{type=CTRLSTATUS ,dst=3}", and
        // no criteria gives "SimpleServerMessageMatcher{}".
        int cnt = 0;
        // Type
        if ( requiredType != null ) { 
            builder.append("type=");
            builder.append(requiredType); 
            cnt++;
            }
        if ( requiredSource != null ) { 
            if ( cnt > 0 ) { builder.append(" ,"); }
            builder.append("src=");
            builder.append(requiredSource); 
            cnt++;
            }
        if ( requiredDestination != null ) { 
            if ( cnt > 0 ) { builder.append(" ,"); }
            builder.append("dst=");
            builder.append(requiredDestination); 
            cnt++;
            }
        if ( messagePattern != null ) { 
            if ( cnt > 0 ) { builder.append(" ,"); }
            builder.append("msg~");
            // Shows the regex source text rather than the compiled object.
            builder.append(messagePattern.pattern()); 
            }
        
        builder.append("}");
        return builder.toString();
    }
}

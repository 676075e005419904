/*
 * Immutable value for one message from the server: a type, an integer source and destination, and
 * the message text. The constructor rejects a null type or null text. equals and hashCode cover
 * all four fields, so equal messages behave alike as map keys or set members.
 */
package com.ixvitix.api.server.message;

public class ServerMessage {

    private final ServerMessageType type;
    private final int source;
    private final int destination;
    private final String messageText;

    public ServerMessage(ServerMessageType type, int source, int destination, String messageText) {
        if ( type == null ) {
            throw new IllegalArgumentException("Null type");
            }
        if ( messageText == null ) {
            throw new IllegalArgumentException("Null message text");
            }

        this.type = type;
        this.source = source;
        this.destination = destination;
        this.messageText = messageText;
    }

    public ServerMessageType getType() {
        return type;
    }

    public int getSource() {
        return source;
    }

    public int getDestination() {
        return destination;
    }

    public String getMessageText() {
        return messageText;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ServerMessage other = (ServerMessage) obj;
        // Enum constants are compared by identity.
        if (this.type != other.type) {
            return false;
        }
        if (this.source != other.source) {
            return false;
        }
        if (this.destination != other.destination) {
            return false;
        }
        if ((this.messageText == null) ? (other.messageText != null) : !this.messageText.equals(other.messageText)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Each field is folded in with multiplier 97 from seed 5, over the same fields as equals,
        // so equal messages hash alike.
        hash = 97 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 97 * hash + this.source;
        hash = 97 * hash + this.destination;
        hash = 97 * hash + (this.messageText != null ? this.messageText.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        // The text is bracketed so that leading or trailing spaces stay visible in logs.
        return "ServerMessage{" + "type=" + type + ", source=" + source + ", destination=" + destination + ", message=[" + messageText + "]}";
    }
}

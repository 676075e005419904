/*
 * Supplies the items of a server script one at a time through an iterator.
 */
package com.ixvitix.api.server.script;

import java.util.Iterator;

public interface ServerScript {

  Iterator<ServerScriptItem> itemIterator();
}

package com.ixvitix.api.cue.actors.library;

/**
 * Message marker interface that indicates the message causes a such library state change that
 * requires subscription to other actors first.
 * 
 */
interface FocusChangeMessage {
}

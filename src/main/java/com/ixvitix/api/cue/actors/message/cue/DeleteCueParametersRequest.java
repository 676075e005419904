package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Request for deleting parameters of a cue.
 *
 */
public final class DeleteCueParametersRequest extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	private final List<CueParameterKey> keys;
	
	/**
	 * Creates a delete cue parameters request
	 * where the keys are associated with a particular cue.
	 * 
	 * @param cueId The cue id.
	 * @param keys The non-null cue parameter keys.
	 */
	public DeleteCueParametersRequest (Integer cueId, Collection<CueParameterKey> keys) {
		super(cueId);
		// Each key must name cueId; a mismatch fails construction with IllegalArgumentException.
		this.keys = wrap(cueId, keys);
	}
	/**
	 * Creates a delete cue parameters request
	 * where the keys are associated with a particular cue.
	 * 
	 * @param cueId The cue id.
	 * @param keys The non-null cue parameter keys.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteCueParametersRequest (Integer cueId, Collection<CueParameterKey> keys, Collection<? extends ActorRef> parties) {
		super(cueId, parties);
		this.keys = wrap(cueId, keys);
	}
	/**
	 * Creates a delete cue parameters request
	 * where the fully qualified parameter names are associated
	 * with a particular cue.
	 * 
	 * @param fqpns The non-null collection of fully qualified parameter names.
	 * @param cueId The cue id.
	 */
	public DeleteCueParametersRequest (Collection<String> fqpns, Integer cueId) {
		// fqpns comes first because, after erasure, (Integer, Collection<String>) would clash with
		// the key-based (Integer, Collection<CueParameterKey>) constructor.
		super(cueId);
		this.keys = wrapFqpns(cueId, fqpns);
	}
	/**
	 * Creates a delete cue parameters request
	 * where the fully qualified parameter names are associated
	 * with a particular cue.
	 * 
	 * @param fqpns The non-null collection of fully qualified parameter names.
	 * @param cueId The cue id.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteCueParametersRequest (Collection<String> fqpns, Integer cueId, Collection<? extends ActorRef> parties) {
		super(cueId, parties);
		this.keys = wrapFqpns(cueId, fqpns);
	}
	
	/**
	 * The non-null list of cue parameter keys.
	 *
	 * @return The list of cue parameter keys. May not be null.
	 */
	public List<CueParameterKey> getKeys () {
		return keys;
	}
	/**
	 * A null keys collection throws NullPointerException; an empty one gives an empty list. Order
	 * and duplicates are kept.
	 */
	private List<CueParameterKey> wrap (Integer cueId, Collection<CueParameterKey> keys) {
		List<CueParameterKey> list = new ArrayList<>(keys.size());
		for (CueParameterKey key : keys) {
			// Ids are matched by value through equals, not by identity; a null key element throws
			// NullPointerException.
			if (!cueId.equals(key.getCueId())) {
				throw new IllegalArgumentException("All parameters must contain the same cue id as declared for the message as a whole");
			}
			list.add(key);
		}
		return Collections.unmodifiableList(list);
	}
	/**
	 * Builds one key per name under cueId, so every key matches the message id by construction;
	 * duplicate names give duplicate keys.
	 */
	private List<CueParameterKey> wrapFqpns (Integer cueId, Collection<String> fqpns) {
		List<CueParameterKey> list = new ArrayList<>(fqpns.size());
		for (String fqpn : fqpns) {
			list.add(new CueParameterKey(cueId, fqpn));
		}
		return Collections.unmodifiableList(list);
	}
}

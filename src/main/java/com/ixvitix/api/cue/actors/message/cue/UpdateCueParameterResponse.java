package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.cue.actors.message.base.CueParameterKeyMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;
import com.ixvitix.api.model.control.path.ControlPath;

import java.util.Collection;

/**
 * Response for updating a cue parameter.
 *
 */
public final class UpdateCueParameterResponse extends BaseCueContentMessage implements CueParameterKeyMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Key and content are both non-null once the constructor returns.
	 */
	private final CueParameterKey cueParameterKey;
	private final ImmutableCueParameterData data;
	
	/**
	 * Creates an update cue parameter response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param path The control path associated with the cue.
	 * @param key The non-null cue parameter key.
	 * @param data The non-null parameter content.
	 */
	public UpdateCueParameterResponse (Integer cueId, ControlPath path, CueParameterKey key, ImmutableCueParameterData data) {
		// The base class receives cueId and path first, as Java requires; the key and data checks
		// follow.
		super(cueId, path);
		this.cueParameterKey = saneKey(key);
		this.data = saneData(data);
	}
	/**
	 * Creates an update cue parameter response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param path The control path associated with the cue.
	 * @param key The non-null cue parameter key.
	 * @param data The non-null parameter content.
	 * @param parties The set of parties that have interests in the message.
	 */
	public UpdateCueParameterResponse (Integer cueId, ControlPath path, CueParameterKey key, ImmutableCueParameterData data, Collection<? extends ActorRef> parties) {
		super(cueId, path, parties);
		this.cueParameterKey = saneKey(key);
		this.data = saneData(data);
	}
	
	/**
	 * A null key fails with IllegalArgumentException when the response is built; other keys are
	 * kept unchanged.
	 */
	private CueParameterKey saneKey (CueParameterKey key) {
		if (key == null) {
			throw new IllegalArgumentException("Null key");
		}
		return key;
	}
	/**
	 * Null content is rejected the same way; non-null data is stored as given.
	 */
	private ImmutableCueParameterData saneData (ImmutableCueParameterData data) {
		if (data == null) {
			throw new IllegalArgumentException("Null data");
		}
		return data;
	}
	
	@Override
	public CueParameterKey getCueParameterKey () {
		return cueParameterKey;
	}
	/**
	 * Gets the non-null parameter content.
	 *
	 * @return The non-null parameter content.
	 */
	public ImmutableCueParameterData getData () {
		return data;
	}
}

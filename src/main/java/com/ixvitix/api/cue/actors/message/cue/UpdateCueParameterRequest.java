package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.cue.actors.message.base.CueParameterKeyMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;
import com.ixvitix.api.model.control.path.ControlPath;

import java.util.Collection;

/**
 * Request for updating a cue parameter.
 * <p>
 * A cue parameter key is passed separately in order to have a way
 * to use immutable cue parameter data.
 *
 */
public final class UpdateCueParameterRequest extends BaseCueContentMessage implements CueParameterKeyMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * The key travels beside the data rather than inside it; both are non-null after construction.
	 */
	private final CueParameterKey cueParameterKey;
	private final ImmutableCueParameterData data;
	
	/**
	 * Creates an update cue parameter request.
	 * 
	 * @param cueId The non-null cue id.
	 * @param path The control path associated with the cue.
	 * @param key The non-null cue parameter key.
	 * @param data The non-null parameter content.
	 */
	public UpdateCueParameterRequest (Integer cueId, ControlPath path, CueParameterKey key, ImmutableCueParameterData data) {
		// super must run first, so key and data are checked only after the base class has taken
		// cueId and path.
		super(cueId, path);
		this.cueParameterKey = saneKey(key);
		this.data = saneData(data);
	}
	/**
	 * Creates an update cue parameter request.
	 * 
	 * @param cueId The non-null cue id.
	 * @param path The control path associated with the cue.
	 * @param key The non-null cue parameter key.
	 * @param data The non-null parameter content.
	 * @param parties The set of parties that have interests in the message.
	 */
	public UpdateCueParameterRequest (Integer cueId, ControlPath path, CueParameterKey key, ImmutableCueParameterData data, Collection<? extends ActorRef> parties) {
		super(cueId, path, parties);
		this.cueParameterKey = saneKey(key);
		this.data = saneData(data);
	}
	
	/**
	 * Rejects null with IllegalArgumentException at construction time; any non-null key is
	 * accepted as is.
	 */
	private CueParameterKey saneKey (CueParameterKey key) {
		if (key == null) {
			throw new IllegalArgumentException("Null key");
		}
		return key;
	}
	/**
	 * Same rule for the content: null fails construction, and anything else is stored unchanged.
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
	 * @return the non-null parameter content.
	 */
	public ImmutableCueParameterData getData () {
		return data;
	}
}

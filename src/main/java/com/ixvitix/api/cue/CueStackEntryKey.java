/*
 * Immutable identity of a cue stack entry: the stack's id plus the entry's address. equals and
 * hashCode accept null parts. Ordering sorts by stack id, then by address.
 */
package com.ixvitix.api.cue;

import java.io.Serializable;

public final class CueStackEntryKey implements Serializable, Comparable<CueStackEntryKey> {

	private static final long serialVersionUID = 1L;

	private final Integer cueStackId;
	private final CueStackAddress address;

	public CueStackEntryKey(Integer cueStackId, CueStackAddress address) {
		this.cueStackId = cueStackId;
		this.address = address;
	}

	public Integer getCueStackId() {
		return cueStackId;
	}

	public CueStackAddress getAddress() {
		return address;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CueStackEntryKey other = (CueStackEntryKey) obj;
		// Each field matches when both sides hold the same reference (including both null) or when
		// equals says they are equal.
		if ((this.cueStackId != other.cueStackId) && (this.cueStackId == null || !this.cueStackId.equals(other.cueStackId))) {
			return false;
		}
		if ((this.address != other.address) && (this.address == null || !this.address.equals(other.address))) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 79 * hash + (this.cueStackId != null ? this.cueStackId.hashCode() : 0);
		hash = 79 * hash + (this.address != null ? this.address.hashCode() : 0);
		return hash;
	}

	@Override
	public int compareTo(CueStackEntryKey o) {
		// Orders by stack id, then by address: (5, 1.2) < (5, 1.10) < (6, 0.0).
		int res = cueStackId.compareTo(o.cueStackId);
		if (res == 0) {
			res = address.compareTo(o.address);
		}
		return res;
	}

	@Override
	public String toString() {
		// Prints, for example, CSEKey{5, 1.2}, using the dotted address form.
		return "CSEKey{" + cueStackId + ", " + address.toDotString() + "}";
	}

}

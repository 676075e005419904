package com.ixvitix.api.cue.actors.stack.content;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.ExtendedCueStackEntry;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.numbering.StackNumberingPlan;
import com.ixvitix.api.timecode.ColonTimecodeFormatter;
import com.ixvitix.api.timecode.Timecode;
import com.ixvitix.api.timecode.TimecodeFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CueStackContentUtils {
	private static final Logger log = LoggerFactory.getLogger(CueStackContentUtils.class);

	private CueStackContentUtils() {
	}

	/**
	 * Figure out a new timecode value that in conjunction with {@code newAddress}
	 * will resolve to valid stack content.
	 *
	 * @param currentAddress
	 * @param newAddress
	 *
	 * @return null to keep the current timecode, 0L or the trigger time of previous cue,
	 * depending on if there's an existing entry after new timecode.
	 */
	public static Long getNewTimecodeForNewAddress(
		CueStackContentModel model,
		CueStackAddress currentAddress,
		Long currentTimecode,
		CueStackAddress newAddress
	) {
		// Should find two entries, one current, another destination
		int stackSize = model.entryMap.size();
		List<Map.Entry<CueStackEntryKey, ExtendedCueStackEntry>> prevs = new ArrayList<>();
		List<Map.Entry<CueStackEntryKey, ExtendedCueStackEntry>> nexts = new ArrayList<>();
		for (Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> entry : model.entryMap.entrySet()) {
			CueStackAddress entryAddress = entry.getKey().getAddress();
			// If address equals current address, ignore it straight away to handle custom requirements
			if (currentAddress.equals(entryAddress)) {
				// But if it's the only entry, keep the current timecode
				if (stackSize == 1) {
					return null;
				}
			} else if (newAddress.compareTo(entryAddress) < 0) {
				nexts.add(entry);
			} else {
				prevs.add(entry);
			}
		}
		Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> prev = null;
		Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> next = null;
		boolean prevFound = !prevs.isEmpty();
		if (prevFound) {
			prev = prevs.get(prevs.size() - 1);
		}
		boolean nextFound = !nexts.isEmpty();
		if (nextFound) {
			next = nexts.get(0);
		}
		if (prevFound && nextFound) {
			long floorNewTriggerTime = prev.getValue().getData().getTriggerTime();
			long ceilingNewTriggerTime = next.getValue().getData().getTriggerTime();
			// If current timecode is in between, keep it
			if (currentTimecode >= floorNewTriggerTime && currentTimecode <= ceilingNewTriggerTime) {
				return null;
			}
			// Either scenario > ceilingNewTriggerTime or < floorNewTriggerTime, use prev/floor
			return floorNewTriggerTime;
		} else if (prevFound && !nextFound) {
			long floorNewTriggerTime = prev.getValue().getData().getTriggerTime();
			// Current tc gt than floor, use it
			if (currentTimecode >= floorNewTriggerTime) {
				return null;
			}
			// Use floor as is
			return floorNewTriggerTime;
		} else if (!prevFound && nextFound) {
			// Only next was found
			long ceilingNewTriggerTime = next.getValue().getData().getTriggerTime();
			// Current tc is lte ceiling, use it
			if (currentTimecode <= ceilingNewTriggerTime) {
				return null;
			}
			// Use 0L as is
			return 0L;
		} else if (!prevFound && !nextFound) {
			// This is impossible
			throw new IllegalStateException("Implementation error! Failed to search entry");
		} // else
		// Impossible
		throw new IllegalStateException("Implementation error! Failed to search entry");
	}

	public static CueStackEntryKey determineNewAddressForTimecodeChange(
		CueStackContentModel model,
		int cueStackId,
		CueStackEntryKey cueStackEntryKey,
		ImmutableCueStackEntryData newData,
		List<String> errors
	) {
		return determineNewAddressForTimecodeChange(
			model,
			cueStackId,
			cueStackEntryKey,
			newData.getTriggerTime(),
			newData.getCueId(),
			errors
		);
	}

	public static CueStackEntryKey determineNewAddressForTimecodeChange(
		CueStackContentModel model,
		int cueStackId,
		CueStackEntryKey cueStackEntryKey,
		long triggerTime,
		Integer cueId,
		List<String> errors
	) {
		// Determine old tc, determine new tc,
		// if new tc is same, return null.
		long oldTc = model.entryMap.get(cueStackEntryKey).getData().getTriggerTime();
		long newTc = triggerTime;
		if (oldTc == newTc) {
			try {
				CueStackContentUtils.validateAddressTimecodeOrder(model, true);
			} catch (IllegalStateException ex) {
				log.warn("Detected cse validity issue", ex);
			}
			return null;
		}
		boolean increasing = newTc > oldTc;
		PreviousAndNextAddresses addresses = previousAndNextAddresses(
			model,
			cueStackId,
			newTc,
			1,
			cueStackEntryKey.getAddress()
		);
		// If there are no next addresses, either keep the address or append to the end
		if (addresses.nexts.isEmpty()) {
			// There's previous, if current address is gt than prev, timecode wont change address
			if (addresses.previous != null && cueStackEntryKey.getAddress().compareTo(addresses.previous) > 0) {
				return null; // tc is gt than prev
			} // else
			// Tc change requires append to end.
			CueStackAddress appendAddress = new CueStackAddress(
					model.entryMap.lastKey().getAddress()
							.getMajor() + 1,
					0
			);
			return new CueStackEntryKey(cueStackId, appendAddress);
		}
		// Has next addresses, if next is lt than ours, then must update
		CueStackAddress next = addresses.nexts.get(0);
		// Only if cse address is gt or eq to next when no prev, update
		if (addresses.previous == null && cueStackEntryKey.getAddress().compareTo(next) < 0) {
			return null; // address is already before next, no change
		} // else
		// Is previous present and if yes, are we within boundaries?
		// if prev is present and address is gt than prev and lt than next, no update
		if (addresses.previous != null
				&& cueStackEntryKey.getAddress().compareTo(addresses.previous) > 0
				&& cueStackEntryKey.getAddress().compareTo(next) < 0) {
			return null; // tc remains fine without address update
		}
		// Still in between stuff, create numbering plan before anything. If numbering plan is useful,
		// execute it
		StackNumberingPlan numberingPlan = insertIntoStackNumberingPlan(
			model,
			cueStackId,
			next,
			Arrays.asList(cueId),
			errors
		);
		if (numberingPlan == null) {
			throw new IllegalStateException("Unable to determine numbering plan");
		}
		return new CueStackEntryKey(cueStackId, numberingPlan.getFirstAddress());
	}

	public static PreviousAndNextAddresses previousAndNextAddresses(
		CueStackContentModel model,
		int cueStackId,
		long time,
		int howManyNexts,
		CueStackAddress positionToIgnore
	) {
		CueStackAddress previousAddress = null;
		List<CueStackAddress> equals = new ArrayList<>();
		List<CueStackAddress> nextAddresses = new ArrayList<>();
		TreeMap<CueStackEntryKey, ExtendedCueStackEntry> entryMap = model.entryMap;
		if (!entryMap.isEmpty()) {
			// Find the last entry whose trigger time is lt than time; it is the preceding one.
			// Valid entries have increasing linear tc values tied with addresses(major,minor)
			for (Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> entry : model.entryMap.entrySet()) {
				// Ignore positions that are ignorable
				if (!(positionToIgnore != null && positionToIgnore.equals(entry.getKey().getAddress()))) {
					long entryTime = entry.getValue().getData().getTriggerTime();
					if (entryTime < time) {
						// Still lt. found our preceeding address
						previousAddress = entry.getKey().getAddress();
					} else if (entryTime > time) {
						// Greater. Break
						break;
					} else {
						// entryTime is equal to time, add to equal list.
						equals.add(entry.getKey().getAddress());
					}
				}
			}
		} else {
			// Previous address is first address, because there aren't any entries
			previousAddress = new CueStackAddress(1, 0);
		}
		// From here on, if previousAddress is present, then look starting from that, otherwise
		// from entryMap root.
		if (howManyNexts > 0) {
			NavigableMap<CueStackEntryKey, ExtendedCueStackEntry> map;
			if (previousAddress == null) {
				map = entryMap;
			} else {
				CueStackEntryKey prevKey = new CueStackEntryKey(cueStackId, previousAddress);
				map = entryMap.tailMap(prevKey, false);
			}
			for (Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> entry : map.entrySet()) {
				CueStackAddress address = entry.getKey().getAddress();
				if (!(positionToIgnore != null && positionToIgnore.equals(address))) {
					nextAddresses.add(address);
					if (nextAddresses.size() >= howManyNexts) {
						break;
					}
				}
			}
		}
		return new PreviousAndNextAddresses(previousAddress, nextAddresses, equals);
	}

	public static StackNumberingPlan insertIntoStackNumberingPlan(
			CueStackContentModel model,
			InsertIntoCueStackMessage request,
			List<String> errors
	) {
		return insertIntoStackNumberingPlan(
			model,
			request.getCueStackId(),
			request.getDropAddress(),
			request.getCueIds(),
			errors
		);
	}

	public static StackNumberingPlan insertIntoStackNumberingPlan(
		CueStackContentModel model,
		int cueStackId,
		CueStackAddress dropAddress,
		List<Integer> cueIds,
		List<String> errors
	) {
		// Try to execute full squeeze in of nums starting from drop address left
		StackNumberingPlan numberingPlan;
		CueStackEntryKey dropKey = new CueStackEntryKey(cueStackId, dropAddress);
		SortedMap<CueStackEntryKey, ExtendedCueStackEntry> headMap = model.entryMap.headMap(dropKey);
		CueStackAddress precedingAddress;
		if (headMap.isEmpty()) {
			precedingAddress = null;
		} else {
			precedingAddress = headMap.lastKey().getAddress();
		}
		int size = cueIds.size();
		if (precedingAddress != null) {
			if (dropAddress.getMajor() == precedingAddress.getMajor()) {
				// Try to use minor insert
				int minorSpace = dropAddress.getMinor() - precedingAddress.getMinor() - 1;
				if (minorSpace < size) {
					log.error("No space between existing entries");
					errors.add("No space between existing entries");
					return null;
				}
				int minorStartPos = precedingAddress.getMinor() + 1;
				numberingPlan = StackNumberingPlan.createSingleMajorSquezeInPlan(
					size,
					precedingAddress.getMajor(),
					minorStartPos,
					dropAddress.getMinor()
				);
			} else {
				// Different majors, check free majors in between
				int majorSpace = dropAddress.getMajor() - precedingAddress.getMajor() - 1;
				if (majorSpace >= size) {
					numberingPlan = StackNumberingPlan.createMajorAppendPlan(
						precedingAddress.getMajor() + 1,
						dropAddress.getMajor()
					);
				} else if (majorSpace > 0) {
					// Just append between two majors
					numberingPlan = StackNumberingPlan.createSingleFreshMajorPlan(
						precedingAddress.getMajor() + 1);
				} else {
					// No free major, continue the preceding major's minors
					numberingPlan = StackNumberingPlan.createSingleMajorContinuePlan(
						precedingAddress.getMajor(),
						precedingAddress.getMinor() + 1
					);
				}
			}
		} else {
			// First entry, no headMap
			if (dropAddress.getMajor() > 1) {
				int majorSpace = dropAddress.getMajor() - 1;
				if (majorSpace >= size) {
					numberingPlan = StackNumberingPlan.createMajorAppendPlan(
						dropAddress.getMajor() - size,
						dropAddress.getMajor()
					);
				} else {
					numberingPlan = StackNumberingPlan.createSingleFreshMajorPlan(
						dropAddress.getMajor() - 1
					);
				}
			} // Else if drop address major cuenum is one, then starting major is position 1
			else if (dropAddress.getMajor() == 1) {
				if (dropAddress.getMinor() >= size) {
					numberingPlan = StackNumberingPlan.createSingleMajorSquezeInPlan(
						size,
						dropAddress.getMajor(),
						0,
						dropAddress.getMinor()
					);
				} else {
					numberingPlan = StackNumberingPlan.createSingleFreshMajorPlan(
						0,
						1 /* First major position */
					);
				}
			} // Else space before minor 0
			else {
				// drop address major is zero
				int minorSpace = dropAddress.getMinor() - 1;
				if (minorSpace < size) {
					log.info("No space before existing entry");
					errors.add("No space before existing entry");
					return null;
				}
				numberingPlan = StackNumberingPlan.createSingleMajorSquezeInPlan(
					size,
					0,
					1 /* First minor position */,
					dropAddress.getMinor()
				);
			}
		}
		return numberingPlan;
	}

	/**
	 * Validate order of model's entries'. Each next entry in the map, shall have equal or
	 * greater timecode value.
	 *
	 * @return validation result
	 */
	public static boolean validateAddressTimecodeOrder(
		CueStackContentModel model,
		boolean throwOnError
	) {
		Long previousTime = null;
		// Walk entries in order
		for (Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> entryEntry : model.entryMap.entrySet()) {
			CueStackEntry entry = entryEntry.getValue();
			long entryTime = entry.getData().getTriggerTime();
			if (previousTime != null && previousTime > entryTime) {
				if (throwOnError) {
					throw new IllegalStateException(
						"Implementation error! Database"
							+ " contains invalid timecode value order. "
							+ entry.getKey().getAddress() + " has "
							+ entryTime + ", yet previous entry has "
							+ previousTime
					);
				} else {
					return false;
				}
			}
			previousTime = entryTime;
		}
		return true;
	}

	public static void dumpModel(CueStackContentModel model) {
		ColonTimecodeFormatter formatter = new ColonTimecodeFormatter();
		TimecodeFactory factory = TimecodeFactory.getInstance();
		for (Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> entry : model.entryMap.entrySet()) {
			Timecode tc = factory.createNanosecondsTimecode(
				entry.getValue()
						.getData().getTriggerTime()
			);
			log.debug(entry.getKey().getAddress().toDotString() + " " + formatter.format(tc));
		}
	}
}

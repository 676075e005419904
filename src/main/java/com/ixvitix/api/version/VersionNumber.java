package com.ixvitix.api.version;

import java.io.Serializable;

/**
 * Version number abstraction.
 * <p>
 * This interface provides service methods for comparison operations, distinctly better than the
 * value comparisons performed when a version number is compared to a string. In addition uniform
 * support is provided for identifying distinct major, minor, patch and hotfix number components.
 * A version number may be a snapshot for which it is possible to check by calling the
 * {@link #isSnapshot()} method.
 * <p>
 * The standard version form is: {@code major.minor.patch.hotfix <suffix><snapshot-suffix>}, where
 * the {@code <suffix>} normally will be on the form {@code <quality><iteration>}, for example
 * {@code alpha5} or {@code RC2}. This is not enforced but a suffix that does not conform to the
 * form will be classified as build type {@code other}. The {@code <suffix>} part is optional, i.e.
 * it may not be present. The {@code <snapshot-suffix>} may be {@code "-SNAPSHOT"} or the empty
 * string. If the former, the {@link #isSnapshot()} method returns {@code true}, otherwise it
 * returns {@code false}.
 */
public interface VersionNumber extends Serializable, Comparable<VersionNumber> {

  /**
   * Gets the version string representation of this version number.
   *
   * @return The version string
   */
  String getVersionString();

  /**
   * For a non-standard version this must equal getVersionString().
   */
  String getPrettyVersionString();

  /**
   * Returns whether this version number conforms to the standard version number scheme.
   * <p>
   * {@link #getPrettyVersionString()} must return the same as {@link #getVersionString()} if this
   * method returns {@code false}.
   *
   * @return {@code true} if this is a standard version, and {@code false} otherwise
   */
  boolean isStandard();

  /**
   * Gets the major version number.
   */
  int getMajor();

  /**
   * Gets the minor version number.
   */
  int getMinor();

  /**
   * Gets the patch version number.
   */
  int getPatch();
  
  /**
   * Gets the hotfix version number.
   * <p>
   * If not present the value of this method is zero (0).
   */
  int getHotfix();
  
  /**
   * Gets the standard version build suffix string defining an identifier within a set of
   * builds sharing the version root components. This may for instance be a quality type
   * and an iteration or some other form of unique sequence number.
   * <p>
   * When the standard suffix is not present this method must return the empty string.
   *
   * @return the standard version build suffix string, never {@code null}
   */
  public String getSuffix();

  /**
   * True only for a trailing "-SNAPSHOT". This is distinct from a snapshot-quality build type such
   * as "snapshot3" inside the suffix.
   */
  boolean isSnapshot();

  /**
   * @return the number of available build types
   * @see #getBuildTypes()
   */
  public int getBuildTypeCount();

  /**
   * Index 0 is the main build type and index 1 the optional secondary. The index must be below
   * getBuildTypeCount().
   */
  public BuildType getBuildTypeAt(int index);

  /**
   * Gets the build types of this version as an array.
   * <ul>
   * <li>The main build type is returned at {@code buildTypes[0]}</li>
   * <li>Optionally a secondary build type may be returned at {@code buildTypes[1]}</li>
   * <li>The number of build types in the array must equal the value returned from
   * {@link #getBuildTypeCount()}</li>
   * </ul>
   *
   * @return the build types of this version as an array
   */
  public BuildType[] getBuildTypes();

  /**
   * Gets whether or not this version is at least as recent as a given version.
   *
   * @param version version number, must not be {@code null}
   * @return {@code true} if this version is in at least the same state as another version is in, or
   *     {@code false} otherwise
   * @see #compareTo(VersionNumber)
   */
  boolean isAtLeast(VersionNumber version);

  /**
   * Gets whether or not this version is no later than a given version.
   *
   * @param version version number, must not be {@code null}
   * @return {@code true} if this version is in at most the same state as another version is in, or
   *     {@code false} otherwise
   * @see #compareTo(VersionNumber)
   */
  boolean isAtMost(VersionNumber version);
  
  /**
   * Gets whether or not this version is later than a given version.
   *
   * @param version version number, must not be {@code null}
   * @return {@code true} if this version is in a later state than another version is in, or
   *     {@code false} otherwise
   * @see #compareTo(VersionNumber)
   */
  boolean isLater(VersionNumber version);

  /**
   * Gets whether or not this version is earlier than a given version.
   *
   * @param version version number, must not be {@code null}
   * @return {@code true} if this version is in an earlier state than another version is in, or
   *     {@code false} otherwise
   * @see #compareTo(VersionNumber)
   */
  boolean isEarlier(VersionNumber version);

}

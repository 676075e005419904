/*
 * Parses a free-form version string once, in the constructor, into an immutable AnalysisResult
 * that backs every component and build-type accessor. analyze pulls numbers, brand, suffix and the
 * snapshot flag out with a permissive pattern, determineBuildTypes turns the suffix into build
 * types, and a stricter pattern decides whether the string is standard. Only a standard string
 * gets a rebuilt pretty form; any other string is its own pretty form. Ordering, equality and
 * hashing ignore the analysis and use a Maven ComparableVersion of the string with its brand
 * removed.
 */
package com.ixvitix.api.version;

import com.ixvitix.api.error.ImplementationError;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * A simple default version number implementation class.
 * <p>
 * This implementation serves all methods of {@link VersionNumber}. Ordering and equality are
 * decided by a {@link ComparableVersion} of the version string with the brand removed.
 */
public class VersionNumberImpl implements VersionNumber {

  /** The Java serialization version unique identifier for this class. */
  private static final long serialVersionUID = 1L;

  private static final Pattern VERSION_ANALYSIS_PATTERN;

  static {
    String integerPattern = "(0|([1-9][0-9]*))";
    String majorPattern = integerPattern + "?";
    String minorPattern = integerPattern + "?";
    String patchPattern = integerPattern + "?";
    String hotfixPattern = integerPattern + "?";
    String brandPattern = "(-aw|-pc)?";
    // The reluctant suffix takes as little as it can, leaving a trailing -SNAPSHOT or -ci-N to the
    // later groups; for 1.2.3-beta2-SNAPSHOT the suffix is -beta2, dash included, and the snapshot
    // group matches.
    String suffixPattern = "(-.*?)??";
    String snapshotPattern = "(-SNAPSHOT)?";
    String ciPattern = "(-ci-" + integerPattern + ")?";
    String standardVersionPattern = majorPattern
        + "(\\." + minorPattern + ")?"
        + "(\\." + patchPattern + ")?"
        + "(\\." + hotfixPattern + ")?"
        + "(\\." + hotfixPattern + ")*"
        + brandPattern
        + suffixPattern
        + snapshotPattern
        + ciPattern;
    VERSION_ANALYSIS_PATTERN = Pattern.compile(standardVersionPattern, Pattern.CASE_INSENSITIVE);
  }

  /**
   * Group numbers count every opening parenthesis, including the inner nonzero group of each
   * integer, so minor is 4, not 2; any group added before the brand shifts these numbers.
   */
  private static final int VERSION_MAJOR_GROUP = 1;
  private static final int VERSION_MINOR_GROUP = 4;
  private static final int VERSION_PATCH_GROUP = 7;
  private static final int VERSION_HOTFIX_GROUP = 10;
  private static final int VERSION_BRAND_GROUP = 15;
  private static final int VERSION_SUFFIX_GROUP = 16;
  private static final int VERSION_SNAPSHOT_GROUP = 17;
  private static final int VERSION_CI_GROUP = 17;

  private static final Pattern STANDARD_SUFFIX_PATTERN;

  static {
    // Searched for repeatedly inside the suffix: letters then a number not starting with 0, so
    // beta2 matches while beta0 yields nothing.
    String standardSuffixPattern = "([a-z]+)([1-9][0-9]*)";
    STANDARD_SUFFIX_PATTERN = Pattern.compile(standardSuffixPattern, Pattern.CASE_INSENSITIVE);
  }

  private static final int STANDARD_SUFFIX_QUALITY_GROUP = 1;
  private static final int STANDARD_SUFFIX_ITERATION_GROUP = 2;

  private static final String STANDARD_BUILD_QUALITY_ALPHA = "alpha";
  private static final String STANDARD_BUILD_QUALITY_BETA = "beta";
  private static final String STANDARD_BUILD_QUALITY_RC = "rc";
  private static final String STANDARD_BUILD_QUALITY_SNAPSHOT = "snapshot";
  private static final String STANDARD_BUILD_QUALITY_DEBUG = "debug";
  private static final String STANDARD_BUILD_QUALITY_HOTFIX = "hotfix";

  /**
   * Stricter than the analysis pattern: three numbers plus an optional fourth, an optional brand,
   * then one dash followed by one or more known quality words each with its iteration, then an
   * optional -SNAPSHOT. So 1.2.3-beta2-SNAPSHOT is standard, but 1.2, 1.2.3-foo1, 1.2.3-rc1-debug2
   * and 1.2.3.4.5 are not.
   */
  private static final Pattern STANDARD_VERSION_PATTERN;

  static {
    String integerPattern = "(0|([1-9][0-9]*))";
    String leadingZeroDigitTolerantPattern = integerPattern;
    String standardVersionPattern = leadingZeroDigitTolerantPattern
        + "\\."
        + leadingZeroDigitTolerantPattern
        + "\\."
        + leadingZeroDigitTolerantPattern
        + "(\\."
        + leadingZeroDigitTolerantPattern
        + ")?"
        + "(-aw|-pc)?(-(("
        + STANDARD_BUILD_QUALITY_ALPHA
        + '|'
        + STANDARD_BUILD_QUALITY_BETA
        + '|'
        + STANDARD_BUILD_QUALITY_RC
        + '|'
        + STANDARD_BUILD_QUALITY_SNAPSHOT
        + '|'
        + STANDARD_BUILD_QUALITY_DEBUG
        + '|'
        + STANDARD_BUILD_QUALITY_HOTFIX
        + ")([1-9][0-9]*))+)?"
        + "(-SNAPSHOT)?";
    STANDARD_VERSION_PATTERN = Pattern.compile(standardVersionPattern, Pattern.CASE_INSENSITIVE);
  }

  /**
   * Held while comparableVersion is created and whenever getComparableVersion reads it.
   */
  private final Object lock;
  private final String versionString;
  /**
   * Removing the brand before building comparableVersion makes 1.2.3-aw-beta2 equal to and hash
   * like 1.2.3-beta2.
   */
  private final String unbrandedVersionString;
  private final String prettyVersionString;
  private final AnalysisResult analysisResult;
  private final ComparableVersion comparableVersion;
  private final int precalculatedHashCode;

  /**
   * The analysis must come first, since the pretty string and the brand removal both read
   * analysisResult.
   */
  public VersionNumberImpl(String versionString) {
    this.lock = new Object();
    this.versionString = versionString;
    this.analysisResult = analyze(versionString);
    if (analysisResult.isStandard()) {
      this.prettyVersionString = buildPrettyVersionString(analysisResult);
    } else {
      this.prettyVersionString = versionString;
    }
    // replaceFirst reads the brand as a regular expression; the captured brand is a dash and
    // letters, so it matches its own text.
    this.unbrandedVersionString = this.versionString.replaceFirst(analysisResult.brand, "");
    synchronized (lock) {
      this.comparableVersion = new ComparableVersion(unbrandedVersionString);
      this.precalculatedHashCode = comparableVersion.hashCode();
    }
  }

  @Override
  public String getVersionString() {
    return versionString;
  }

  @Override
  public String getPrettyVersionString() {
    return prettyVersionString;
  }

  @Override
  public boolean isStandard() {
    return analysisResult.isStandard();
  }

  @Override
  public int getMajor() {
    return analysisResult.getMajor();
  }

  @Override
  public int getMinor() {
    return analysisResult.getMinor();
  }

  @Override
  public int getPatch() {
    return analysisResult.getPatch();
  }

  @Override
  public int getHotfix() {
    return analysisResult.getHotfix();
  }

  @Override
  public String getSuffix() {
    return analysisResult.getSuffix();
  }

  @Override
  public boolean isSnapshot() {
    return analysisResult.isSnapshot();
  }

  @Override
  public int getBuildTypeCount() {
    return analysisResult.getBuildTypeCount();
  }

  @Override
  public BuildType getBuildTypeAt(int index) {
    return analysisResult.getBuildTypeAt(index);
  }

  @Override
  public BuildType[] getBuildTypes() {
    return analysisResult.getBuildTypes();
  }

  @Override
  public int hashCode() {
    return precalculatedHashCode;
  }

  /**
   * Only the ComparableVersion of the unbranded string decides equality. A VersionNumber of
   * another class is rebuilt from its version string, so the repeated call takes the
   * VersionNumberImpl branch.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof VersionNumber)) {
      return false;
    }
    if (obj instanceof VersionNumberImpl) {
      VersionNumberImpl other = (VersionNumberImpl) obj;
      return this.getComparableVersion().equals(other.getComparableVersion());
    } else {
      VersionNumber other = (VersionNumber) obj;
      return this.equals(new VersionNumberImpl(other.getVersionString()));
    }
  }

  /**
   * Delegates like equals; a null argument fails the instanceof test and then throws
   * NullPointerException at getVersionString.
   */
  @Override
  public int compareTo(VersionNumber other) {
    if (other instanceof VersionNumberImpl) {
      return this.getComparableVersion().compareTo(((VersionNumberImpl) other).getComparableVersion());
    } else {
      return this.compareTo(new VersionNumberImpl(other.getVersionString()));
    }
  }

  @Override
  public String toString() {
    return versionString;
  }

  @Override
  public boolean isAtLeast(VersionNumber o) {
    return this.compareTo(o) >= 0;
  }
  
  @Override
  public boolean isAtMost(VersionNumber version) {
    return this.compareTo(version) <= 0;
  }

  @Override
  public boolean isLater(VersionNumber o) {
    return this.compareTo(o) > 0;
  }

  @Override
  public boolean isEarlier(VersionNumber version) {
    return this.compareTo(version) < 0;
  }

  private ComparableVersion getComparableVersion() {
    synchronized (lock) {
      return this.comparableVersion;
    }
  }

  protected static AnalysisResult analyze(String versionString) {
    int major = 0;
    int minor = 0;
    int patch = 0;
    int hotfix = 0;
    String brand = "";
    String suffix = "";
    boolean snapshot = false;

    boolean anyNumberPresent = false;
    Matcher matcher = VERSION_ANALYSIS_PATTERN.matcher(versionString);
    if (matcher.matches()) {
      // Major
      String majorGroup = matcher.group(VERSION_MAJOR_GROUP);
      if (majorGroup != null) {
        major = parseGuaranteedInteger(majorGroup);
        anyNumberPresent = true;
      }
      // Minor
      String minorGroup = matcher.group(VERSION_MINOR_GROUP);
      if (minorGroup != null) {
        minor = parseGuaranteedInteger(minorGroup);
        anyNumberPresent = true;
      }
      // Patch
      String patchGroup = matcher.group(VERSION_PATCH_GROUP);
      if (patchGroup != null) {
        patch = parseGuaranteedInteger(patchGroup);
        anyNumberPresent = true;
      }
      // Hotfix
      String hotfixGroup = matcher.group(VERSION_HOTFIX_GROUP);
      if (hotfixGroup != null) {
        hotfix = parseGuaranteedInteger(hotfixGroup);
        anyNumberPresent = true;
      }
      // Suffix - only if some number is present (weird HEAD-SNAPSHOT version for example)
      if (anyNumberPresent) {
        String suffixGroup = matcher.group(VERSION_SUFFIX_GROUP);
        if (suffixGroup != null) {
          suffix = suffixGroup;
        }
      }
      // Brand
      String brandGroup = matcher.group(VERSION_BRAND_GROUP);
      if (brandGroup != null) {
        brand = brandGroup;
      }
      // Snapshot
      String snapshotGroup = matcher.group(VERSION_SNAPSHOT_GROUP);
      if (snapshotGroup != null) {
        snapshot = true;
      }
    }

    BuildType[] buildTypes = determineBuildTypes(suffix, anyNumberPresent);

    boolean standard = STANDARD_VERSION_PATTERN.matcher(versionString).matches();
    return new AnalysisResult(standard, major, minor, patch, hotfix, brand, suffix, snapshot, buildTypes);
  }

  /**
   * Every branch returns at least one element, which NbiVersionNumber needs when it reads element
   * 0: FINAL for numbers without a suffix, the parsed types when any run is found, otherwise
   * OTHER; -build gives OTHER, -beta2 gives BETA with iteration 2.
   */
  protected static BuildType[] determineBuildTypes(String suffix, boolean anyNumberPresent) {
    if (anyNumberPresent) {
      if (suffix.isEmpty()) {
        return new BuildType[] { BuildType.FINAL };
      } else {
        BuildType[] parsedBuildTypes = tryParseBuildTypes(suffix);
        if (parsedBuildTypes.length > 0) {
          return parsedBuildTypes;
        } else {
          return new BuildType[] { BuildType.OTHER };
        }
      }
    } else {
      return new BuildType[] { BuildType.OTHER };
    }
  }

  /**
   * find scans the whole suffix, so -rc1-debug2 yields RC 1 then DEBUG 2 in order, and an unknown
   * run such as foo3 adds an OTHER entry instead of being skipped. An empty array means no run was
   * found.
   */
  protected static BuildType[] tryParseBuildTypes(String suffix) {
    List<BuildType> buildTypeList = new ArrayList<>();
    Matcher matcher = STANDARD_SUFFIX_PATTERN.matcher(suffix);
    while (matcher.find()) {
      String qualityGroup = matcher.group(STANDARD_SUFFIX_QUALITY_GROUP);
      String iterationGroup = matcher.group(STANDARD_SUFFIX_ITERATION_GROUP);
      BuildType buildType = decideBuildType(qualityGroup, iterationGroup);
      buildTypeList.add(buildType);
    }
    BuildType[] result = new BuildType[buildTypeList.size()];
    buildTypeList.toArray(result);
    return result;
  }

  /**
   * Words are compared ignoring case. An unknown word or missing iteration gives the shared
   * BuildType.OTHER and drops the iteration. MILESTONE and FINAL are never produced here.
   */
  protected static BuildType decideBuildType(String qualityString, String iterationString) {
    final BuildQuality quality;
    if (STANDARD_BUILD_QUALITY_ALPHA.equalsIgnoreCase(qualityString)) {
      quality = BuildQuality.ALPHA;
    } else if (STANDARD_BUILD_QUALITY_BETA.equalsIgnoreCase(qualityString)) {
      quality = BuildQuality.BETA;
    } else if (STANDARD_BUILD_QUALITY_RC.equalsIgnoreCase(qualityString)) {
      quality = BuildQuality.RC;
    } else if (STANDARD_BUILD_QUALITY_SNAPSHOT.equalsIgnoreCase(qualityString)) {
      quality = BuildQuality.SNAPSHOT;
    } else if (STANDARD_BUILD_QUALITY_DEBUG.equalsIgnoreCase(qualityString)) {
      quality = BuildQuality.DEBUG;
    } else if (STANDARD_BUILD_QUALITY_HOTFIX.equalsIgnoreCase(qualityString)) {
      quality = BuildQuality.HOTFIX;
    } else {
      quality = BuildQuality.OTHER;
    }
    if ((quality != BuildQuality.OTHER) && (iterationString != null)) {
      int iteration = parseGuaranteedInteger(iterationString);
      return new BuildTypeImpl(quality, iteration);
    } else {
      return BuildType.OTHER;
    }
  }

  /**
   * Callers pass only regex-matched digit strings. A digit string too large for an int yields
   * Integer.MAX_VALUE; any other parse failure is raised as an ImplementationError.
   */
  private static int parseGuaranteedInteger(String integerString) {
    try {
      return Integer.parseInt(integerString);
    } catch (NumberFormatException ex) {
      if (StringUtils.isNumeric(integerString)) {
        return Integer.MAX_VALUE;
      }
      throw new ImplementationError("A guaranteed integer [" + integerString + "] cannot be parsed", ex);
    }
  }

  private static String buildPrettyVersionString(AnalysisResult analysis) {
    assert analysis.isStandard()
        : "Canonical version required";
    StringBuilder result = new StringBuilder();

    result.append(analysis.getMajor());
    result.append('.');
    result.append(analysis.getMinor());
    result.append('.');
    result.append(analysis.getPatch());

    int hotfix = analysis.getHotfix();
    if (hotfix > 0) {
      result.append('.');
      result.append(hotfix);
    }

    BuildType[] buildTypes = analysis.getBuildTypes();
    for(BuildType buildType : buildTypes) {
      BuildQuality quality = buildType.getQuality();
      if (quality != BuildQuality.FINAL) {
        String formatPattern = quality.getDefaultTypeFormatPattern();
        MessageFormat format = new MessageFormat(formatPattern);
        String buildTypeString = format.format(new Object[] { buildType.getIteration() });
        String capitalizedBuildTypeString = StringUtils.capitalize(buildTypeString);
        result.append(' ');
        result.append(capitalizedBuildTypeString);
      };
    }

    if (analysis.isSnapshot()) {
      result.append(" SNAPSHOT");
    }

    return result.toString();
  }

  /**
   * Holds one analyze call; the build type array is copied on the way in and again by
   * getBuildTypes, so no outside array shares storage with it.
   */
  protected static class AnalysisResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean standard;
    private final int major;
    private final int minor;
    private final int patch;
    private final int hotfix;
    private final String suffix;
    private final String brand;
    private final boolean snapshot;
    private final BuildType[] buildTypes;

    protected AnalysisResult(boolean standard, int major, int minor, int patch, int hotfix, String brand, String suffix,
        boolean snapshot, BuildType[] buildTypes) {
      super();
      this.standard = standard;
      this.major = major;
      this.minor = minor;
      this.patch = patch;
      this.hotfix = hotfix;
      this.brand = brand;
      this.suffix = suffix;
      this.snapshot = snapshot;
      this.buildTypes = Arrays.copyOf(buildTypes, buildTypes.length);
    }

    public boolean isStandard() {
      return standard;
    }

    public int getMajor() {
      return major;
    }

    public int getMinor() {
      return minor;
    }

    public int getPatch() {
      return patch;
    }

    public int getHotfix() {
      return hotfix;
    }

    public String getBrand() {
      return brand;
    }

    public String getSuffix() {
      return suffix;
    }

    public boolean isSnapshot() {
      return snapshot;
    }

    public int getBuildTypeCount() {
      return this.buildTypes.length;
    }

    /**
     * Returns the stored element directly; an index outside zero to count minus one throws
     * ArrayIndexOutOfBoundsException.
     */
    public BuildType getBuildTypeAt(int index) {
      return this.buildTypes[index];
    }

    public BuildType[] getBuildTypes() {
      return Arrays.copyOf(this.buildTypes, this.buildTypes.length);
    }

  }

}

/*
 * Checks version handling in several parts. It covers pretty strings, the ordering of pre-release
 * suffixes and a brand suffix that plays no part in ordering. It also covers conversion to NBI and
 * protocol numeric versions, build types read from suffixes, malformed numeric versions that are
 * refused, and build info loaded from a properties resource, including what happens when that
 * resource is missing.
 */
package com.ixvitix.api.version;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.error.ImplementationError;

import org.junit.jupiter.api.Test;

class VersionNumberTest {

    @Test
    void parsesAndComparesVersions() {
        VersionNumber beta = new VersionNumberImpl("3.6.0-beta2");
        VersionNumber release = new VersionNumberImpl("3.6.0");
        assertEquals("3.6.0 Beta 2", beta.getPrettyVersionString());
        // Beta and SNAPSHOT suffixes both order before the plain release.
        assertTrue(beta.isEarlier(release));
        assertTrue(new VersionNumberImpl("3.6.0-SNAPSHOT").isEarlier(release));
        // Components compare as numbers, so 10 is later than 6 even though "10" sorts before "6"
        // as text.
        assertTrue(new VersionNumberImpl("3.10.0").isLater(release));
        // The brand takes no part in ordering or equality.
        assertEquals(release, new VersionNumberImpl("3.6.0-aw"));
        assertEquals(release.hashCode(), new VersionNumberImpl("3.6.0-aw").hashCode());

        assertEquals("2.0.3.0.403800", NbiVersionNumber.create(new VersionNumberImpl("2.0.3-beta3")).getAsString());
        // An NBI version converted from a version number equals the one parsed from its string
        // form.
        assertEquals(NbiVersionNumber.create("2.0.3.0.403800"), NbiVersionNumber.create(new VersionNumberImpl("2.0.3-beta3")));
        // Surrounding spaces are trimmed before parsing.
        assertEquals(ProtocolVersionNumber.create("1.2.3"), ProtocolVersionNumber.create(" 1.2.3 "));
        assertNotEquals(ProtocolVersionNumber.create("1.2.3"), ProtocolVersionNumber.create("1.2.4"));
    }

    @Test
    void readsTheLibrarysBuildInfo() {
        ApiInfo info = ApiInfo.getInstance();
        assertTrue(info.getVersion().isStandard(), info.getVersion().getVersionString());
        // The build string must have no unreplaced "${" placeholder left in it.
        assertFalse(info.getBuild().contains("${"), info.getBuild());
        assertNotNull(info.getCommitId());
        assertNotNull(info.getBranchId());
    }

    @Test
    void buildTypesOfSuffixes() {
        VersionNumber rcSnapshot = new VersionNumberImpl("1.2.3.4-beta3rc1-SNAPSHOT");
        assertEquals("1.2.3.4 Beta 3 RC1 SNAPSHOT", rcSnapshot.getPrettyVersionString());
        // The suffix gives two build types in order, beta 3 and then RC 1; SNAPSHOT shows in the
        // pretty string but is not one of them.
        assertArrayEquals(new BuildType[] {new BuildTypeImpl(BuildQuality.BETA, 3), new BuildTypeImpl(BuildQuality.RC, 1)},
                rcSnapshot.getBuildTypes());
        assertArrayEquals(new BuildType[] {BuildType.OTHER}, new VersionNumberImpl("1.2.3-foo").getBuildTypes());
        // An unknown suffix becomes the OTHER build type, and the version is no longer standard.
        assertFalse(new VersionNumberImpl("1.2.3-foo").isStandard());
        // An OTHER build type has no numeric form, so the NBI build component is 0.
        assertEquals(0, NbiVersionNumber.create(new VersionNumberImpl("1.2.3-foo")).getUniqueComponentValue(NumericVersionComponentType.BUILD));
    }

    @Test
    void rejectsMalformedNumericVersions() {
        // A leading zero in a component is refused.
        assertThrows(IllegalArgumentException.class, () -> ProtocolVersionNumber.create("1.02.3"));
        // Too few components for a protocol version.
        assertThrows(IllegalArgumentException.class, () -> ProtocolVersionNumber.create("1.2"));
        assertThrows(IllegalArgumentException.class, () -> NbiVersionNumber.create("1.2.3.4"));
        // A beta number of 100 is refused when converting to NBI.
        assertThrows(IllegalArgumentException.class, () -> NbiVersionNumber.create(new VersionNumberImpl("1.2.3-beta100")));
        NumericVersionComponent major = new NumericVersionComponentImpl(NumericVersionComponentType.MAJOR, 1);
        // The same component type given twice is refused.
        assertThrows(IllegalArgumentException.class,
                () -> new BaseNumericVersionNumber(new NumericVersionComponent[] {major, major}, false, null));
    }

    @Test
    void missingBuildInfoIsAnImplementationError() {
        ClassLoader loader = getClass().getClassLoader();
        // A resource that does not exist is an implementation error, not an I/O failure.
        assertThrows(ImplementationError.class, () -> new ComponentBuildInfo(loader, "no/such/version.properties", "api"));
        // The resource exists but holds no "gui." keys.
        assertThrows(ImplementationError.class,
                () -> new ComponentBuildInfo(loader, "com/ixvitix/api/core/version/version.properties", "gui"));
    }
}

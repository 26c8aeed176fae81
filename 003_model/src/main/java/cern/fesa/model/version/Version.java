/*
 * Holds a three-part version and orders versions by major, then minor, then tiny. The DEV version
 * stores Integer.MAX_VALUE in all three parts, so no numbered version compares greater than it,
 * while isDev and toString still tell it apart.
 */
package cern.fesa.model.version;

/**
 * A version "major.minor.tiny". The word DEV stands for the development version, which is newer
 * than any numbered one.
 */
public class Version {
    private static final String DEV = "DEV";

    public final int major;
    public final int minor;
    public final int tiny;
    private final boolean dev;

    public Version(int major, int minor, int tiny) {
        this.major = major;
        this.minor = minor;
        this.tiny = tiny;
        this.dev = false;
    }

    /**
     * Parses "1.2.3" or "DEV"; anything else throws IllegalArgumentException.
     */
    public Version(String version) {
        // Null is read as empty text, which then fails the three-part check below; DEV matches in
        // any letter case, for example dev.
        String text = version == null ? "" : version.trim();
        dev = DEV.equalsIgnoreCase(text);
        if (dev) {
            major = minor = tiny = Integer.MAX_VALUE;
            return;
        }
        // The limit of -1 keeps empty parts, so "1.2." splits into three parts and then fails in
        // parseInt with NumberFormatException, itself an IllegalArgumentException.
        String[] parts = text.split("\\.", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not a version: " + version);
        }
        major = Integer.parseInt(parts[0]);
        minor = Integer.parseInt(parts[1]);
        tiny = Integer.parseInt(parts[2]);
    }

    public boolean isDev() {
        return dev;
    }

    /**
     * Compares parts numerically, for example 1.2.3 against 1.10.0 compares minor 2 with 10 and
     * gives less; a DEV version and a numbered one with every part at Integer.MAX_VALUE compare
     * equal.
     */
    private int compareTo(Version other) {
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(tiny, other.tiny);
    }

    public boolean greaterOrEqual(Version other) {
        return compareTo(other) >= 0;
    }

    public boolean greaterThan(Version other) {
        return compareTo(other) > 0;
    }

    @Override
    public String toString() {
        return dev ? DEV : major + "." + minor + "." + tiny;
    }
}

package cern.fesa.control.release;

/**
 * Files that a project must hold to be released.
 */
public enum RequiredReleaseFiles {
    /** The project's own build settings, which the generated Makefile includes. */
    MAKEFILE_SPECIFIC("Makefile.specific");

    private final String name;

    private RequiredReleaseFiles(String name) {
        this.name = name;
    }

    /**
     * The file's path in the project folder.
     */
    public String getName() {
        return name;
    }
}

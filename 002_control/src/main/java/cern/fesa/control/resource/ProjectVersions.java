/*
 * Checks that a document already on disk is at the version a locator asked for, comparing the two
 * versions as text, so DEV matches only DEV.
 */
package cern.fesa.control.resource;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

/**
 * Version check shared by the project locators.
 */
final class ProjectVersions {

    private ProjectVersions() {
    }

    static void check(FesaDocument document, Version version) throws FesaException {
        // A missing document or a null version passes unchecked, so a locator can still return a
        // document not yet created.
        if (document.exists() && version != null) {
            Version found = document.read().getVersion();
            if (!found.toString().equals(version.toString())) {
                throw new FesaException(document + " is at version " + found + ", not " + version);
            }
        }
    }
}

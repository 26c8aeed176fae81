package cern.fesa.control.resource;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.io.File;

/**
 * Finds class projects in a workspace: the design of class Foo is workspace/Foo/src/Foo.design.
 */
public final class ClassProjectLocator {

    private ClassProjectLocator() {
    }

    /**
     * The design of the class in the workspace, which may not exist; throws when it exists at
     * another version.
     */
    public static FesaDocument getClass(File workspace, String className, Version version) throws FesaException {
        FesaDocument design = new FesaDocument(new File(workspace, className + File.separator + "src"),
                className + FesaDocument.DESIGN_CLASS_EXTENSION);
        ProjectVersions.check(design, version);
        return design;
    }
}

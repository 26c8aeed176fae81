package cern.fesa.control.finder;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;

import java.io.File;

/**
 * Finds the view files that a class project holds beside its design, in workspace/Foo/src.
 */
public final class ClassViewsFinder {

    /**
     * The views of a class, each a file named after the class with its own extension.
     */
    public static enum ViewType {
        /** The class's documentation, Foo.xmldoc. */
        DOCUMENTATION(FesaDocument.DOCUMENTATION_CLASS_EXTENSTION),
        /** The class's scheduling view, which deploy units include, Foo.scheduling-view. */
        SCHEDULING(".scheduling-view");

        private final String extension;

        private ViewType(String extension) {
            this.extension = extension;
        }
    }

    private ClassViewsFinder() {
    }

    /**
     * The view file of that type for the class, which may not exist.
     */
    public static File getView(File workspace, DesignClassHeader classHeader, ViewType viewType) throws FesaException {
        String className = classHeader.getName();
        return new File(workspace, className + File.separator + "src" + File.separator + className + viewType.extension);
    }
}

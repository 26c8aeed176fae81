package cern.fesa.control.navigator;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

import java.io.File;

/**
 * Prepares what the navigator loads for an instance, and starts the navigator on it.
 */
public interface NavigatorManager {

    /**
     * Writes the navigator's zip for the instance and returns it.
     */
    File prepare(FesaDocument instanceDoc) throws FesaException;

    /**
     * Starts the navigator on the zip that {@link #prepare(FesaDocument)} wrote.
     */
    void launch(FesaDocument fesaDoc) throws FesaException;
}

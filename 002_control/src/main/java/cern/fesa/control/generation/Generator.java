package cern.fesa.control.generation;

import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Generates files from a design into a folder and returns the files it was asked to produce.
 */
public interface Generator {

    /**
     * Name of the produced files, a regular expression that may hold "${parameter}" placeholders.
     */
    String getOutputFileName();

    List<File> generate(File designFile, File genFolder, Map<String, String> parametersValues) throws FesaException;

    /**
     * Generates only when the generator's condition selects a node of docToCheck.
     */
    List<File> generate(File designFile, File genFolder, Map<String, String> parametersValues, Node docToCheck)
            throws FesaException;

    List<File> generate(File designFile, File genFolder, Map<String, String> parametersValues, List<String> associations)
            throws FesaException;

    List<File> generate(File designFile, File genFolder, Map<String, String> parametersValues, Node docToCheck,
            List<String> associations) throws FesaException;
}

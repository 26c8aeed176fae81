package cern.fesa.control.database;

import cern.fesa.control.instantiation.InstantiationDefinition;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.List;

/**
 * In charge of all the interaction with the database.
 */
public interface DataBaseManager {
	/**
	 * Exports the given document to the database.
	 * 
	 * @param fesaDoc
	 *            fesa document to export
	 * @return true if the export succeeded. False otherwise
	 * @throws FesaException
	 *             if the export fails
	 */
	boolean export(FesaDocument fesaDoc) throws FesaException;

	/**
	 * Exports the given document to the database.
	 * 
	 * @param fesaDoc
	 *            fesa document to export
	 * @param frontEnd
	 *            name of the front end where the document will be deployed (can
	 *            be null)
	 * @return true if the export succeeded. False otherwise
	 * @throws FesaException
	 *             if the export fails
	 */
	boolean export(FesaDocument fesaDoc, String frontEnd) throws FesaException;

	/**
	 * Exports the given {@link FesaDocument}s.
	 * 
	 * @param docs
	 *            instance documents to export
	 * @param frontEnd
	 *            name of the front end where the documents will be deployed
	 *            (can
	 *            be null)
	 * @return true if the export succeeded. False otherwise
	 * @throws FesaException
	 *             if the export fails
	 */
	boolean exportAllSubsets(List<FesaDocument> docs, String frontEnd) throws FesaException;

	/**
	 * Returns the instantiation definitions held for the named deploy unit; callers get a list,
	 * possibly empty.
	 */
	List<InstantiationDefinition> getInstantiationDefinitions(String deployUnitName);

	/**
	 * Turns one instantiation definition into a FesaDocument placed under parentFolder.
	 */
	FesaDocument extractInstantiation(InstantiationDefinition defs, File parentFolder)
			throws FesaException;

	/**
	 * Selects which release database later calls work against.
	 */
	void setReleaseDatabase(String value);

	/**
	 * The three flags each relax one check applied while promoting the instance of fecName to
	 * destination.
	 */
	void promoteInstance(String fecName, String destination,
			boolean allowUnused, boolean allowDefaultEvent,
			boolean allowCustomTypesChange);

	/**
	 * Removes the instantiation unit of the named front end from the database.
	 */
	void removeInstantiationUnit(String fecName);
}

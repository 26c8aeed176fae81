/*
 * Stands in for the database with fixed answers and no side effects. Both single-document exports
 * report success while the batch export reports failure, lookups yield an empty list or null, and
 * the release, promotion and removal calls do nothing.
 */
package cern.fesa.control.database;

import cern.fesa.control.instantiation.InstantiationDefinition;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DataBaseManagerMock implements DataBaseManager {

	@Override
	public boolean export(FesaDocument fesaDoc) throws FesaException {
		return true;
	}

	@Override
	public boolean export(FesaDocument fesaDoc, String frontEnd)
			throws FesaException {
		return true;
	}

	@Override
	public List<InstantiationDefinition> getInstantiationDefinitions(
			String deployUnitName) {
		// Collections.emptyList is immutable, so a caller that tries to add definitions to this
		// result gets an UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public FesaDocument extractInstantiation(InstantiationDefinition defs,
			File parentFolder) throws FesaException {
		return null;
	}

	@Override
	public void setReleaseDatabase(String value) {
		// not implemented for mock
		
	}

	@Override
	public void promoteInstance(String fecName, String destination,
			boolean allowUnused, boolean allowDefaultEvent,
			boolean allowCustomTypesChange) {
		// not implemented for mock
		
	}

	@Override
	public void removeInstantiationUnit(String fecName) {
		// not implemented for mock
	}

	@Override
	public boolean exportAllSubsets(List<FesaDocument> docs, String frontEnd) throws FesaException {
		// Unlike the two single-document exports, this reports failure for any input, including an
		// empty list.
		return false;
	}

}

package cern.fesa.control.repository;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.List;

/**
 * Keeps projects in a version-control repository.
 */
public interface RepositoryManager {

    /**
     * Whether the project already holds the given version.
     */
    boolean doesTagExist(File projectRoot, ProjectType projectType, Version version) throws FesaException;

    /**
     * Whether the folder is a working copy of a project in the repository.
     */
    boolean isProjectWorkingCopy(File projectRoot) throws FesaException;

    /**
     * The files of the project that differ from the repository.
     */
    List<File> projectStatus(File projectRoot) throws FesaException;

    /**
     * Records the project's current state under the given name.
     */
    void createTag(File projectRoot, ProjectType projectType, String tagName) throws FesaException;
}

package cern.fesa.model.type;

/**
 * Kinds of project a document can belong to.
 */
public enum ProjectType {
    CLASS_PROJECT, DEPLOY_UNIT_PROJECT
}

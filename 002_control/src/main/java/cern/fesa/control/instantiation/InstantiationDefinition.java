package cern.fesa.control.instantiation;

/**
 * An instantiation held by a database for a deploy unit, as DataBaseManager lists and extracts
 * them.
 */
public class InstantiationDefinition {
}

package cern.fesa.model.instance;

/**
 * Unambiguous reference by ID, interface for all serializable queryable elements.
 *
 */
public interface IdRef {

    /**
     * Must stay unique, since references between elements resolve through it.
     */
    String getIdRef();
}

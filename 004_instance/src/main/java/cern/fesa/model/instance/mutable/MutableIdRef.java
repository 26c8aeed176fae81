/*
 * Lets writable model elements change their id reference string.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.IdRef;

public interface MutableIdRef extends IdRef {
    void setIdRef(String idRef);
}

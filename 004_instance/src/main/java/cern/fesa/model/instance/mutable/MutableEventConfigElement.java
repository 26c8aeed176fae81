/*
 * Writable element whose owning config type T is fixed by each element subtype.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.EventConfigElement;

public interface MutableEventConfigElement<T extends MutableEventConfig<?>> extends EventConfigElement {

    @Override
    public T getEventConfig();

    void setEventConfig(T eventConfig);
}

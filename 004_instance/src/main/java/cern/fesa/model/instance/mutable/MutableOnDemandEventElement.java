package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.OnDemandEventElement;

/**
 * Mutable instance representation of OnDemandEventElement in FESA.
 *
 */
public interface MutableOnDemandEventElement extends OnDemandEventElement, MutableEventConfigElement<MutableOnDemandEventConfig> {
    /**
     * Reference stored as a string; nothing here ties it to an EventInstance.
     */
    void setEventRef(String eventRef);
}

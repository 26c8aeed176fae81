/*
 * Writable custom event element, whose owning config is typed as MutableCustomEventConfig through
 * MutableEventConfigElement.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.CustomEventElement;

/**
 * Mutable instance representation of CustomEventElement in FESA.
 *
 */
public interface MutableCustomEventElement extends MutableEventConfigElement<MutableCustomEventConfig>, CustomEventElement {

    void setCustomEventSourceName(String customEventSourceName);

    void setCustomEventName(String customEventName);
}

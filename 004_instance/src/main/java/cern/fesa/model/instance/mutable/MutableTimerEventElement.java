package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.TimerEventElement;

/**
 * Mutable instance representation of TimerEventElement.
 * 
 */
public interface MutableTimerEventElement extends MutableEventConfigElement<MutableTimerEventConfig>, TimerEventElement {
}

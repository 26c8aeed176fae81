package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.TimerEventConfig;

/**
 * Mutable instance representation of TimerEventConfig in FESA.
 * 
 */
public interface MutableTimerEventConfig extends TimerEventConfig<MutableTimerEventElement>,
        MutableEventConfig<MutableTimerEventElement> {
}

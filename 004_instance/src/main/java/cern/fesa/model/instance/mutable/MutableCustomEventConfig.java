package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.CustomEventConfig;

/**
 * Mutable instance representation of CustomEventConfig in FESA.
 *
 */
public interface MutableCustomEventConfig extends CustomEventConfig<MutableCustomEventElement>,
        MutableEventConfig<MutableCustomEventElement> {
}

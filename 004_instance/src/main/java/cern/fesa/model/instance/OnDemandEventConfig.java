package cern.fesa.model.instance;

/**
 * Instance representation of OnDemandEventConfig in FESA.
 * 
 */
public interface OnDemandEventConfig<T extends OnDemandEventElement> extends EventConfig<T> {
}

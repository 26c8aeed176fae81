package cern.fesa.model.instance;

/**
 * Instance representation of OnSubscriptionEventConfig in FESA.
 * 
 */
public interface OnSubscriptionEventConfig<T extends OnSubscriptionEventElement> extends EventConfig<T> {
}

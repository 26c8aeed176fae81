package cern.fesa.model.instance;

/**
 * Instance representation of CustomEventConfig in FESA.
 * 
 */
public interface CustomEventConfig<T extends CustomEventElement> extends EventConfig<T> {
}

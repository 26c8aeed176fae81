package cern.fesa.model.instance;

/**
 * Instance representation of TimingEventConfig in FESA.
 * 
 */
public interface TimingEventConfig<T extends TimingEventElement> extends EventConfig<T> {
}

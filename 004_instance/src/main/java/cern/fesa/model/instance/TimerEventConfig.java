package cern.fesa.model.instance;

/**
 * Instance representation of TimerEventConfig in FESA.
 * 
 */
public interface TimerEventConfig<T extends TimerEventElement> extends EventConfig<T> {
}

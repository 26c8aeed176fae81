package cern.fesa.model.instance;

/**
 * Instance representation of TimerEventElement in FESA.
 * 
 */
public interface TimerEventElement extends EventConfigElement {

    /**
     * Boxed Integer, so unboxing a null period throws NullPointerException.
     */
    public Integer getPeriod();
}

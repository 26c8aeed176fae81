package cern.fesa.model.instance;

/**
 * Instance representation of TimingFieldInstance in FESA.
 * 
 */
public interface TimingFieldInstance extends FieldInstance {

    /**
     * Back-reference to the timing domain data container that owns this field.
     */
    public TimingDomainDataInstance getTimingDomainData();

}

/*
 * Named store of timing fields that belongs to a FESA class.
 */
package cern.fesa.model.instance;

import java.util.List;

/**
 * Instance representation of TimingDomainDataInstance in FESA.
 *
 */
public interface TimingDomainDataInstance extends DataStore {

    public String getName();

    public List<? extends TimingFieldInstance> getTimingFields();

    /**
     * Returns the broader FieldInstance type rather than a timing field.
     */
    public FieldInstance getField(String name);

    public FesaClassInstance getClassInstance();
}

package cern.fesa.model.instance;

/**
 * Instance representation of FieldInstance in FESA.
 * 
 */
public interface FieldInstance extends IdRef {

    public String getName();

    /**
     * The value is exposed only as text, whatever the field's underlying type.
     */
    public String getValueAsString();
    
}

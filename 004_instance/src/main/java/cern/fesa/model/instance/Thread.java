/*
 * Model thread entry that shadows java.lang.Thread within this package.
 */
package cern.fesa.model.instance;

public interface Thread extends IdRef {

    public String getName();

    public Integer getPriority();

    public Long getAffinity();

}

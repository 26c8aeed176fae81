package cern.fesa.control.resource;

/**
 * Gives the account that the back end acts for on the repository and the database; the caller
 * hands one in.
 */
public interface CredentialProvider {

    String getUserName();

    String getEmail();

    String getPassword();
}

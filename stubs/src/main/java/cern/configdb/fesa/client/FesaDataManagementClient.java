// Stand-in for outside code or a server that can't be had here (see README.md, "Stand-ins").
package cern.configdb.fesa.client;

import cern.configdb.fesa.FesaDataManagementService;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the configuration database's client, which can't be had here: one in-memory
 * database for each environment, kept for the life of the program.
 */
public class FesaDataManagementClient {

    public enum DbEnvironment {
        DEV_GSI, INT_GSI, PRO_GSI
    }

    private static final Map<DbEnvironment, FesaDataManagementClient> CLIENTS = new EnumMap<>(DbEnvironment.class);

    private final FesaDataManagementService service = new FesaDataManagementService();

    private FesaDataManagementClient() {
    }

    public static synchronized FesaDataManagementClient getInstance(DbEnvironment environment) {
        return CLIENTS.computeIfAbsent(environment, e -> new FesaDataManagementClient());
    }

    public FesaDataManagementService getDataManagementService() {
        return service;
    }
}

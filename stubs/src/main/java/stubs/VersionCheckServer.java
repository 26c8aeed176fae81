// Stand-in for outside code or a server that can't be had here (see README.md, "Stand-ins").
package stubs;

import cern.configdb.fesa.FesaDataManagementService;
import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.configdb.fesa.client.FesaDataManagementClient.DbEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Stand-in for the version-check web service of one database environment, which can't be had
 * here. It answers GET /fesa/client/v1/equipment-model/NAME/... and
 * /fesa/client/v1/deploy-unit/NAME/... with the versions of that name that the environment of the
 * configuration database stand-in holds, oldest first, as a JSON array of objects with name,
 * versionMajor, versionMinor, versionTiny and fesaVersion. It listens on 127.0.0.1.
 */
public class VersionCheckServer {
    private static final String BASE = "/fesa/client/v1/";

    private final DbEnvironment environment;
    private HttpServer server;

    public VersionCheckServer(DbEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Starts listening on the port, 0 for any free one, and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
        FesaDataManagementService service = FesaDataManagementClient.getInstance(environment).getDataManagementService();
        int status = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod()) || path.length < 2) {
            status = 404;
            body = "[]";
        } else if ("equipment-model".equals(path[0])) {
            body = versions(service.getClassDesigns(), path[1], "class");
        } else if ("deploy-unit".equals(path[0])) {
            body = versions(service.getDeployments(), path[1], "deploy-unit");
        } else {
            status = 404;
            body = "[]";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String versions(List<String> documents, String name, String prefix) {
        StringBuilder json = new StringBuilder("[");
        for (String xml : documents) {
            Document document = FesaDataManagementService.parse(xml);
            if (!name.equals(FesaDataManagementService.text(document, prefix + "-name"))) {
                continue;
            }
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"name\":\"").append(name)
                    .append("\",\"versionMajor\":").append(FesaDataManagementService.text(document, prefix + "-major-version"))
                    .append(",\"versionMinor\":").append(FesaDataManagementService.text(document, prefix + "-minor-version"))
                    .append(",\"versionTiny\":").append(FesaDataManagementService.text(document, prefix + "-tiny-version"))
                    .append(",\"fesaVersion\":\"").append(FesaDataManagementService.text(document, "fesa-version")).append("\"}");
        }
        return json.append(']').toString();
    }
}

// Stand-in for outside code or a server that can't be had here (see README.md, "Stand-ins").
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Stand-in for the lab's git server, which can't be had here: an HTTP server on 127.0.0.1 that
 * hands each request on to "git http-backend". The bare repositories lie under one folder, by
 * their path in the URL (http://127.0.0.1:PORT/group/Name.git). Fetches are open; pushes need the
 * one configured account (HTTP basic), and a push to a missing repository creates it.
 * Run alone: java stubs.GitServer PORT FOLDER USER PASSWORD
 */
public class GitServer {
    private final File repositories;
    private final String account;
    private HttpServer server;

    public GitServer(File repositories, String userName, String password) {
        this.repositories = repositories;
        this.account = "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = new GitServer(new File(args[1]), args[2], args[3]).start(Integer.parseInt(args[0]));
        System.out.println("git server stand-in on http://127.0.0.1:" + port);
    }

    /**
     * Starts listening on the port, 0 for any free one, and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            boolean push = path.endsWith("/git-receive-pack") || (query != null && query.contains("service=git-receive-pack"));
            if (push && !account.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"git\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            int gitEnd = path.indexOf(".git/");
            if (push && gitEnd > 0) {
                File repository = new File(repositories, path.substring(1, gitEnd + 4));
                if (!repository.exists()) {
                    run(new ProcessBuilder("git", "init", "--quiet", "--bare", repository.getAbsolutePath()), new byte[0]);
                }
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            ProcessBuilder backend = new ProcessBuilder("git", "http-backend");
            Map<String, String> env = backend.environment();
            env.put("GIT_PROJECT_ROOT", repositories.getAbsolutePath());
            env.put("GIT_HTTP_EXPORT_ALL", "1");
            env.put("PATH_INFO", path);
            env.put("QUERY_STRING", query == null ? "" : query);
            env.put("REQUEST_METHOD", exchange.getRequestMethod());
            env.put("CONTENT_LENGTH", Integer.toString(body.length));
            env.put("REMOTE_ADDR", "127.0.0.1");
            putHeader(exchange, env, "Content-Type", "CONTENT_TYPE");
            putHeader(exchange, env, "Content-Encoding", "HTTP_CONTENT_ENCODING");
            putHeader(exchange, env, "Git-Protocol", "GIT_PROTOCOL");
            if (push) {
                env.put("REMOTE_USER", "git");
            }
            respond(exchange, run(backend, body));
        } catch (IOException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void putHeader(HttpExchange exchange, Map<String, String> env, String header, String variable) {
        String value = exchange.getRequestHeaders().getFirst(header);
        if (value != null) {
            env.put(variable, value);
        }
    }

    private static byte[] run(ProcessBuilder builder, byte[] input) throws IOException {
        Process process = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(input);
        }
        try (InputStream out = process.getInputStream()) {
            byte[] output = out.readAllBytes();
            process.waitFor();
            return output;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * Sends the CGI output: its header lines (Status among them), a blank line, then the body.
     */
    private static void respond(HttpExchange exchange, byte[] cgi) throws IOException {
        int status = 200;
        int pos = 0;
        while (pos < cgi.length) {
            int end = pos;
            while (end < cgi.length && cgi[end] != '\n') {
                end++;
            }
            String line = new String(cgi, pos, end - pos, StandardCharsets.ISO_8859_1).trim();
            pos = end + 1;
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Status")) {
                status = Integer.parseInt(value.split(" ")[0]);
            } else {
                exchange.getResponseHeaders().add(name, value);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(cgi, Math.min(pos, cgi.length), Math.max(0, cgi.length - pos));
        exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }
}

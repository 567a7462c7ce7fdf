package com.selbero.azimov;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs the backend stand-in (stubs/backend/server.py) in a python3 process on 127.0.0.1
 * and makes this JVM trust its self-signed TLS certificate: the app's clients force https
 * (ForceHttpsInterceptor), and the stand-in answers TLS and plain HTTP on the same port.
 */
public final class BackendStandIn implements AutoCloseable {
    private static final Pattern PORT = Pattern.compile("on http://127\\.0\\.0\\.1:(\\d+)/");
    private static final Pattern TRUST_STORE = Pattern.compile("JVM trust store: (\\S+)");

    /** The port the stand-in listens on. */
    public final int port;
    private final Process process;

    private BackendStandIn(int port, Process process) {
        this.port = port;
        this.process = process;
    }

    /**
     * Starts the stand-in (run from the repository root) and waits until it listens.
     *
     * @param port  the port (0: a free one)
     * @param state its state file; its TLS certificate and request log go beside it
     * @param fresh drop what an earlier run left in the state file
     */
    public static BackendStandIn start(int port, File state, boolean fresh) throws Exception {
        File dir = state.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        File log = new File(dir, "backend.log");
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/backend/server.py",
                "--port", String.valueOf(port), "--state", state.getAbsolutePath());
        if (fresh) {
            builder.command().add("--fresh");
        }
        Process process = builder.redirectError(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));

        // it prints its port, then where its trust store is, and then serves
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        int listening = -1;
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            System.out.println("backend stand-in: " + line);
            Matcher m = PORT.matcher(line);
            if (m.find()) {
                listening = Integer.parseInt(m.group(1));
            }
            m = TRUST_STORE.matcher(line);
            if (m.find() && listening > 0) {
                trust(m.group(1));
                Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
                drain.setDaemon(true);
                drain.start();
                return new BackendStandIn(listening, process);
            }
        }
        process.destroy();
        throw new IOException("the backend stand-in did not start (port " + port + " in use?): see " + log);
    }

    /** Makes the stand-in's trust store this JVM's (OkHttp reads these properties when a client is built). */
    private static void trust(String store) throws Exception {
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** A request to the backend as another attendee's app sends it. */
    public String post(String path, String json, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization-Token", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}

/*
 * configure is the entry point: it leaves a connection alone unless matches accepts its URL and
 * the device is below API 24, otherwise it attaches one cached socket factory. That factory is
 * built once, from the bundled asset, under the class lock. createFactory pairs the system trust
 * manager from manager(null) with the single-CA manager from caManager and merges them into one
 * trust manager. It then wraps the resulting SSLContext factory in Tls12Factory, whose prepare
 * step narrows the enabled protocols of every socket it creates.
 */
package com.tordemex.adamantium.ui;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * On devices below API 24, connections to the panel host trust a bundled CA
 * certificate (pinned by its SHA-256) in addition to the system anchors, and
 * are restricted to TLSv1.2/TLSv1.3 where supported.
 */
public final class PanelTls {
    /**
     * Opened from the app's assets in configure; with ".pem" removed it also serves as the
     * key-store alias in caManager.
     */
    private static final String ASSET = "sslcom_tls_rsa_root_2022.pem";
    /**
     * Lowercase hex of the SHA-256 over the certificate's DER encoding, 64 characters, compared
     * with exact string equality in caManager, so letter case matters.
     */
    private static final String CA_SHA256 =
        "8faf7d2e2cb4709bb8e0b33666bf75a5dd45b5de480f8ea8d4bfe6bebc17f2ed";
    /**
     * Null until a build succeeds, then shared by every matching connection; if createFactory
     * throws it stays null and the next configure call tries again.
     */
    private static volatile SSLSocketFactory legacy;

    /**
     * Port -1 means the URL names no port, so https with no port or with 443 matches, while for
     * example port 8443 returns false and that connection keeps its default factory.
     */
    static boolean matches(URL url) {
        return "https".equalsIgnoreCase(url.getProtocol())
            && "panel.example".equalsIgnoreCase(url.getHost())
            && (url.getPort() == -1 || url.getPort() == 443);
    }

    /**
     * Must run before the connection connects, because HttpsURLConnection rejects a new socket
     * factory once connected; API 24+ devices return early and use the platform defaults.
     */
    static void configure(HttpURLConnection connection) throws Exception {
        if (!(connection instanceof HttpsURLConnection)
            || !matches(connection.getURL())
            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        // PanelBridge.context is needed only to open the asset, so the check comes after the early
        // return and non-matching connections never need it.
        if (PanelBridge.context == null) throw new IOException("Panel not initialized");
        // Check and build under the class lock so concurrent first calls produce one factory
        // instead of racing to build several.
        synchronized (PanelTls.class) {
            if (legacy == null) {
                // The CA certificate is bundled as an asset; its SHA-256 is verified in caManager.
                InputStream asset = PanelBridge.context.getAssets().open(ASSET);
                try {
                    legacy = createFactory(asset);
                } finally {
                    // Runs even when caManager rejects the certificate, so the asset stream is
                    // closed on both success and failure.
                    asset.close();
                }
            }
        }
        ((HttpsURLConnection) connection).setSSLSocketFactory(legacy);
    }

    /** First X509 trust manager for the given key store; a null store means the system anchors. */
    static X509TrustManager manager(KeyStore store) throws Exception {
        // Passing a null key store to init makes the factory use the platform's default trust
        // anchors, which createFactory relies on for its system manager.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        // Returns the first X509 manager in the factory's order; the loop ignores any other kinds
        // of manager.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) return (X509TrustManager) trustManager;
        }
        throw new GeneralSecurityException("No X509 manager");
    }

    /**
     * Trust manager whose key store holds only the bundled CA,
     * verified against its known SHA-256 before it is trusted.
     */
    static X509TrustManager caManager(InputStream asset) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) factory.generateCertificate(asset);
        // The digest covers the whole encoded certificate, so any change to the asset's
        // certificate fails the comparison below.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
        StringBuilder fingerprint = new StringBuilder();
        // The & 0xff mask widens each byte to 0..255, so each byte prints as exactly two lowercase
        // hex digits, for example byte -1 becomes "ff" and byte 10 becomes "0a".
        for (byte value : digest) fingerprint.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        if (!CA_SHA256.equals(fingerprint.toString())) throw new CertificateException("Unexpected CA");
        // Throws once the current time falls outside the certificate's validity period, so an
        // expired asset makes createFactory, and thus every configure call, fail.
        certificate.checkValidity();
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null input initializes an empty store, which must happen before an entry
        // can be added.
        store.load(null, null);
        store.setCertificateEntry(ASSET.replace(".pem", ""), certificate);
        return manager(store);
    }

    static SSLSocketFactory createFactory(InputStream asset) throws Exception {
        final X509TrustManager system = manager(null);
        // verify the CA's SHA-256 against the pinned value before trusting it
        final X509TrustManager extra = caManager(asset);
        X509TrustManager manager = new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Reports the system issuers followed by the bundled CA, so the combined array
                // length is the sum of both.
                X509Certificate[] left = system.getAcceptedIssuers();
                X509Certificate[] right = extra.getAcceptedIssuers();
                X509Certificate[] result = new X509Certificate[left.length + right.length];
                System.arraycopy(left, 0, result, 0, left.length);
                System.arraycopy(right, 0, result, left.length, right.length);
                return result;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
                // Client chains are checked against the system anchors only; the bundled CA takes
                // part in server checks alone.
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
                // The system anchors are tried first, and only their CertificateException falls
                // back to the bundled CA, whose own exception propagates; a chain is rejected only
                // when both reject it.
                try {
                    system.checkServerTrusted(chain, authType);
                } catch (CertificateException stock) {
                    extra.checkServerTrusted(chain, authType);
                }
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and null randomness leaves the
        // platform default source in place.
        context.init(null, new TrustManager[] { manager }, null);
        return new Tls12Factory(context.getSocketFactory());
    }

    /**
     * Every method forwards to the wrapped factory, and each created socket passes through prepare
     * before it is returned.
     */
    private static final class Tls12Factory extends SSLSocketFactory {
        private final SSLSocketFactory delegate;

        Tls12Factory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private Socket prepare(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket ssl = (SSLSocket) socket;
                List<String> protocols = new ArrayList<String>();
                // Only protocols the socket reports as supported are kept. For example, supported
                // [SSLv3, TLSv1, TLSv1.1, TLSv1.2] gives enabled [TLSv1.2].
                String[] supported = ssl.getSupportedProtocols();
                for (String protocol : supported) {
                    if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3")) {
                        protocols.add(protocol);
                    }
                }
                // When the socket supports neither version, its enabled protocols are left
                // unchanged.
                if (!protocols.isEmpty()) {
                    ssl.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
                }
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            // The unconnected socket is also prepared here, so the protocol restriction is already
            // set before its handshake.
            return prepare(delegate.createSocket());
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
            // The overload that layers TLS over an already-connected socket gets the same protocol
            // restriction.
            return prepare(delegate.createSocket(socket, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return prepare(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress address, int localPort)
            throws IOException {
            return prepare(delegate.createSocket(host, port, address, localPort));
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return prepare(delegate.createSocket(address, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
            return prepare(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}

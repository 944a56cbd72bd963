import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Run settings that send the outside hosts the app names to the stand-ins on this machine (server.HttpsFront on
 * 127.0.0.1:443): a key store with a certificate for those hosts (made with the JDK's keytool), a trust store
 * holding that certificate, and a JVM hosts file (-Djdk.net.hosts.file) mapping them to that address, and localhost
 * and this machine's name to 127.0.0.1. Usage: java tools/TestTls.java OUTPUT_FOLDER [ADDRESS]. Key and trust
 * stores already there are kept while their certificate names every host.
 */
public class TestTls {
    static final String[] HOSTS = {"api.weixin.qq.com", "open.weixin.qq.com", "long.open.weixin.qq.com",
            "openapi.baidu.com", "pan.baidu.com", "d.pcs.baidu.com"};
    static final String PASSWORD = "changeit";

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        String address = args.length > 1 ? args[1] : "127.0.0.1";
        Files.createDirectories(out);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Path keys = out.resolve("front.p12"), cert = out.resolve("front.crt"), trust = out.resolve("trust.p12");
        if (!Files.exists(trust) || !names(trust).containsAll(Arrays.asList(HOSTS))) {
            Files.deleteIfExists(trust);
            Files.deleteIfExists(keys);
            Files.deleteIfExists(cert);
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS) san.append("dns:").append(h).append(',');
            san.append("dns:localhost");
            run(keytool, "-genkeypair", "-alias", "front", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[0] + ",O=stand-in", "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
            run(keytool, "-exportcert", "-rfc", "-alias", "front", "-keystore", keys.toString(), "-storepass", PASSWORD,
                    "-file", cert.toString());
            run(keytool, "-importcert", "-noprompt", "-alias", "front", "-file", cert.toString(),
                    "-storetype", "PKCS12", "-keystore", trust.toString(), "-storepass", PASSWORD);
        }
        List<String> lines = new ArrayList<>();
        lines.add("127.0.0.1 localhost");
        String self = InetAddress.getLocalHost().getHostName();
        if (!self.equals("localhost")) lines.add("127.0.0.1 " + self);
        for (String h : HOSTS) lines.add(address + " " + h);
        Files.write(out.resolve("hosts"), lines);
    }

    /** The host names of the certificate in the trust store. */
    static List<String> names(Path trust) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trust)) {
            store.load(in, PASSWORD.toCharArray());
        }
        List<String> names = new ArrayList<>();
        for (List<?> san : ((X509Certificate) store.getCertificate("front")).getSubjectAlternativeNames()) names.add(String.valueOf(san.get(1)));
        return names;
    }

    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().redirectInput(new File("/dev/null")).start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}

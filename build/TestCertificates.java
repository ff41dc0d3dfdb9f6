import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Build step run by Maven before the tests: makes, with the JDK's keytool, the key pair that the
 * stand-in rota server serves (server.p12) for the app's three host names, and a trust store that
 * holds its certificate (trust.p12), which the tests' JVM trusts. Both use the password "changeit".
 * Nothing is made when both files exist. Argument: the output folder.
 */
public class TestCertificates {

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        File server = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (server.exists() && trust.exists()) {
            return;
        }
        dir.mkdirs();
        server.delete();
        trust.delete();
        File cert = new File(dir, "server.cer");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        run(keytool, "-genkeypair", "-alias", "rota", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=www.rota-service.example", "-storetype", "PKCS12", "-keystore", server.getPath(),
                "-storepass", "changeit", "-keypass", "changeit", "-ext",
                "SAN=dns:www.hrportal.example,dns:www.staffportal.example,dns:www.rota-service.example,dns:localhost,ip:127.0.0.1");
        run(keytool, "-exportcert", "-alias", "rota", "-keystore", server.getPath(), "-storepass", "changeit",
                "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "rota", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trust.getPath(), "-storepass", "changeit");
    }

    private static void run(String... command) throws Exception {
        List<String> cmd = Arrays.asList(command);
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("failed: " + cmd);
        }
    }
}

// Stand-in for the real update server of Exif Sorter (https://www.updates.example/updatecheck.php),
// which cannot be had here. An HTTPS server that answers GET /updatecheck.php with
// "latestversion=<the version it was started with>". Start it with stubs/update-server.sh, which
// makes its certificate and prints the JVM options that point the program at it (see README).
// Usage: java -Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=... stubs/UpdateServer.java <port> <version>

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class UpdateServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		byte[] body = ("latestversion=" + args[1] + "\n").getBytes(StandardCharsets.US_ASCII);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// The default context holds the key pair named by the javax.net.ssl.keyStore properties.
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/updatecheck.php", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Update stand-in listening on port " + port + ", latestversion=" + args[1]);
	}
}

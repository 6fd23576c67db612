/*
 * Stand-in for the maker's servers, which can't be had: promo.example and apps.example (the
 * config MP4VideoConverter.json beside this file, and the images it names, drawn here as plain
 * PNGs) and www.feedback-host.example (the feedback GET, whose query is recorded as one printed
 * "FEEDBACK key=value ..." line). Plain http and https (JDK com.sun.net.httpserver); each answered
 * request is printed too.
 *
 * Run from the project folder: java stubs/server/StandInServer.java [httpPort [httpsPort [keystore.p12]]]
 * (defaults 80, 443, target/standin/keystore.p12; httpsPort 0 serves http only; the config is
 * read on each request from -Dstandin.config, default stubs/server/MP4VideoConverter.json).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	static final char[] PASSWORD = "standin".toCharArray();
	static Path config;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		String keystore = args.length > 2 ? args[2] : "target/standin/keystore.p12";
		config = Paths.get(System.getProperty("standin.config", "stubs/server/MP4VideoConverter.json"));

		HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		setUp(http);
		if (httpsPort != 0) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keystore)) {
				ks.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			setUp(https);
		}
		System.out.println("READY http=" + http.getAddress().getPort() + " https=" + httpsPort);
	}

	static void setUp(HttpServer server) {
		server.createContext("/MP4VideoConverter.json", ex -> send(ex, "application/json", Files.readAllBytes(config)));
		server.createContext("/images/", ex -> send(ex, "image/png", image(ex.getRequestURI().getPath())));
		server.createContext("/webservices/feedback.php", ex -> {
			Map<String, String> fields = new TreeMap<>();
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			StringBuilder line = new StringBuilder("FEEDBACK");
			fields.forEach((k, v) -> line.append(' ').append(k).append('=').append(v.replace("\n", "\\n")));
			System.out.println(line);
			send(ex, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	/** A plain square PNG whose colour follows the image's name. */
	static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() | 0x404040));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath());
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

// Stand-in for the app's own server and FTP server, which cannot be had. HTTP on a loopback port:
// /terminal/pages/<Module>/<action>.do takes ?key=value or a POST body of one serialized HashMap (a List
// for Business/save4http) and answers one serialized object from Store; /terminal/ftproot/<path> serves
// the FTP root and /terminal/<path> the files under stubs/server/files. FTP (Apache FtpServer) on another
// loopback port, rooted at a fresh temp directory with imggs, logs and updateversion; imggs starts with a copy of
// stubs/server/files/imggs, the photos that the seed rows name.
// Tests call start(); alone, from the project root: java -cp target/test-classes:<test class path> repairserver.RepairServer
package repairserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public final class RepairServer {
	private static final String HOST = "127.0.0.1";
	// the two accounts the app's code names: pictures and logs, and the update check
	private static final String[][] FTP_ACCOUNTS = {{"FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER"},
			{"YOUR_FTP_USERNAME", "YOUR_FTP_PASSWORD"}};
	private static final File DIR = new File("stubs/server");

	private static Store store;
	private static File ftpRoot;
	private static int httpPort;
	private static int ftpPort;

	private RepairServer() {
	}

	/** Starts both servers once per JVM and sets phonerepair.server and phonerepair.ftp.port, which the app reads. */
	public static synchronized void start() throws Exception {
		if (ftpPort != 0) {
			return;
		}
		store = new Store(new File(DIR, "data.txt"));
		ftpRoot = Files.createTempDirectory("ftproot").toFile();
		for (String dir : new String[] {"imggs", "logs", "updateversion"}) {
			new File(ftpRoot, dir).mkdir();
		}
		for (File seeded : new File(DIR, "files/imggs").listFiles()) {
			Files.copy(seeded.toPath(), new File(ftpRoot, "imggs/" + seeded.getName()).toPath());
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
		http.createContext("/terminal/pages/", RepairServer::action);
		http.createContext("/terminal/ftproot/", exchange -> file(exchange, ftpRoot, "/terminal/ftproot/"));
		http.createContext("/terminal/", exchange -> file(exchange, new File(DIR, "files"), "/terminal/"));
		http.start();
		httpPort = http.getAddress().getPort();
		ftpPort = startFtp();
		System.setProperty("phonerepair.server", HOST + ":" + httpPort);
		System.setProperty("phonerepair.ftp.port", String.valueOf(ftpPort));
	}

	public static int httpPort() {
		return httpPort;
	}

	public static int ftpPort() {
		return ftpPort;
	}

	/** The FTP root (imggs, logs, updateversion), also served at /terminal/ftproot. */
	public static File ftpRoot() {
		return ftpRoot;
	}

	/** A copy of the rows a module (User, Mend, Business, Mygoods, ...) holds now. */
	public static List<Map<String, Object>> rows(String module) {
		synchronized (store) {
			return new ArrayList<Map<String, Object>>(store.rows(module));
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("HTTP " + HOST + ":" + httpPort + "  FTP " + HOST + ":" + ftpPort + "  FTP root " + ftpRoot);
		System.out.println("App setting: -Dphonerepair.server=" + HOST + ":" + httpPort + " -Dphonerepair.ftp.port=" + ftpPort);
	}

	private static int startFtp() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		for (String[] account : FTP_ACCOUNTS) {
			BaseUser user = new BaseUser();
			user.setName(account[0]);
			user.setPassword(account[1]);
			user.setHomeDirectory(ftpRoot.getPath());
			user.setAuthorities(List.of(new WritePermission()));
			factory.getUserManager().save(user);
		}
		factory.createServer().start();
		return factory.getListener("default").getPort();
	}

	@SuppressWarnings("unchecked")
	private static void action(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/terminal/pages/".length()).split("/");
		Map<String, Object> q = new HashMap<String, Object>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		List<Map<String, Object>> items = null;
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (body.length > 0) {
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
				Object sent = in.readObject();
				if (sent instanceof Map) {
					q.putAll((Map<String, Object>) sent);
				} else {
					items = (List<Map<String, Object>>) sent;
				}
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}
		byte[] answer = null;
		if (path.length == 2 && path[1].endsWith(".do")) {
			synchronized (store) {
				Object result = store.answer(path[0], path[1].substring(0, path[1].length() - 3), q, items);
				if (result != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
						out.writeObject(result);
					}
					answer = bytes.toByteArray();
				}
			}
		}
		send(exchange, answer);
	}

	private static void file(HttpExchange exchange, File dir, String prefix) throws IOException {
		File file = new File(dir, exchange.getRequestURI().getPath().substring(prefix.length())).getCanonicalFile();
		boolean inside = file.isFile() && file.toPath().startsWith(dir.getCanonicalFile().toPath());
		send(exchange, inside ? Files.readAllBytes(file.toPath()) : null);
	}

	/** Sends the bytes, or 404 for none. */
	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}

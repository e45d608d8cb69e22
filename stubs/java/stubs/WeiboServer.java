/*
 * Every request goes through the synchronized handle method, which routes on the path after
 * merging query and form parameters with the OAuth header fields. The token steps must run in
 * order: request_token stores a callback, authorize (by page or direct call) sets a verifier and
 * builds the redirect, and access_token removes the request token before checking that verifier,
 * so a token works once even on failure. Published statuses keep the Host header, which tells the
 * providers apart.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the microblog sign-in and publishing services (a sign-in service, not rebuilt):
 * the OAuth 1.0a token steps of the weibo providers (request token, authorise page, access token),
 * the microblog's account check, and status publishing. It answers on port 80 for the host names
 * the app fixes (api.t.sina.com.cn, api.t.sohu.com, api.t.163.com), which stubs/hosts points at
 * this machine through -Djdk.net.hosts.file. It accepts the account of stubs/data/dataset.xml and
 * keeps the published statuses in memory; OAuth signatures are not checked.
 */
public class WeiboServer {
	public static final int PORT = 80;

	private final String name, password, userId;
	/** request token -> {secret, callback, verifier} */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** access token -> secret */
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	/** published statuses: {host, text} */
	public final List<String[]> statuses = Collections.synchronizedList(new ArrayList<String[]>());
	private HttpServer server;

	public WeiboServer() throws Exception {
		Element account = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("stubs/data/dataset.xml")).getElementsByTagName("account").item(0);
		name = account.getAttribute("name");
		password = account.getAttribute("password");
		userId = account.getAttribute("userId");
	}

	public WeiboServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The address the authorise page sends the signed-in user to, with the verifier. */
	public synchronized String authorize(String requestToken, String user, String pass) {
		String[] token = requestTokens.get(requestToken);
		if (token == null || !name.equals(user) || !password.equals(pass)) {
			return null;
		}
		token[2] = UUID.randomUUID().toString().substring(0, 8);
		return token[1] + (token[1].contains("?") ? "&" : "?") + "oauth_token=" + requestToken + "&oauth_verifier=" + token[2];
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = NewsServer.query(ex.getRequestURI().getRawQuery());
		q.putAll(NewsServer.query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Map<String, String> oauth = oauthParams(ex.getRequestHeaders().getFirst("Authorization"));
		String path = ex.getRequestURI().getPath();
		if (path.equals("/oauth/request_token")) {
			String token = "rt" + UUID.randomUUID().toString().substring(0, 8);
			requestTokens.put(token, new String[] { "rs" + token, oauth.getOrDefault("oauth_callback", "oob"), null });
			send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=rs" + token + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			String next = authorize(q.get("oauth_token"), q.get("userId"), q.get("passwd"));
			if (next != null) {
				ex.getResponseHeaders().set("Location", next);
				send(ex, 302, "");
			} else {
				send(ex, 200, "<html><body><form method=\"get\"><input type=\"hidden\" name=\"oauth_token\" value=\""
						+ NewsServer.esc(String.valueOf(q.get("oauth_token"))) + "\"/><input name=\"userId\"/>"
						+ "<input name=\"passwd\" type=\"password\"/><input type=\"submit\"/></form></body></html>");
			}
		} else if (path.equals("/oauth/access_token")) {
			String[] token = requestTokens.remove(oauth.get("oauth_token"));
			if (token == null || token[2] == null || !token[2].equals(oauth.get("oauth_verifier"))) {
				send(ex, 401, "error=invalid_verifier");
			} else {
				String access = "at" + UUID.randomUUID().toString().substring(0, 8);
				accessTokens.put(access, "as" + access);
				send(ex, 200, "oauth_token=" + access + "&oauth_token_secret=as" + access + "&user_id=" + userId);
			}
		} else if (path.equals("/account/verify_credentials.json")) {
			send(ex, isAccount(ex) ? 200 : 401, isAccount(ex) ? "{\"id\":" + userId + "}" : "{\"error\":\"unauthorized\"}");
		} else if (path.equals("/statuses/update.json")) {
			if (!isAccount(ex) && !accessTokens.containsKey(oauth.get("oauth_token"))) {
				send(ex, 401, "{\"error\":\"unauthorized\"}");
			} else if (q.get("status") == null || q.get("status").trim().isEmpty()) {
				send(ex, 400, "{\"error\":\"empty status\"}");
			} else {
				statuses.add(new String[] { ex.getRequestHeaders().getFirst("Host"), q.get("status") });
				send(ex, 200, "{\"id\":" + statuses.size() + "}");
			}
		} else {
			send(ex, 404, "{\"error\":\"not found\"}");
		}
	}

	/** Basic credentials of the test account. */
	private boolean isAccount(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Basic ") && (name + ":" + password).equals(
				new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8));
	}

	private static Map<String, String> oauthParams(String header) {
		Map<String, String> params = new HashMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}

/*
 * Replacement of the survey server, which cannot be had here: a small working HTTP server that
 * keeps accounts, tags, sessions, surveys and inspections (loaded from a data file, see
 * data.json beside this file) and writes what the app sends into an output folder. It answers
 * the paths that connection.ManageConnect and ListSurveyActivity call, in the form they read.
 *
 * Start: java -cp target/classes:<gson.jar> surveyserver.SurveyServer PORT DATA_FILE OUT_DIR
 */
package surveyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SurveyServer {
	private final JsonObject data;
	private final File dataDir;
	private final File outDir;
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	private HttpServer http;
	/** The df-device-token of the last request that sent one. */
	public String lastDeviceToken;

	public SurveyServer(File dataFile, File outDir) throws IOException {
		this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		this.dataDir = dataFile.getAbsoluteFile().getParentFile();
		this.outDir = outDir;
		outDir.mkdirs();
	}

	public static void main(String[] args) throws IOException {
		SurveyServer server = new SurveyServer(new File(args[1]), new File(args[2]));
		server.start(Integer.parseInt(args[0]));
		System.out.println("survey server on " + server.url());
	}

	/** Listens on 127.0.0.1; port 0 takes a free one. */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The address to give as ManageConnect's server setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if (ex.getRequestHeaders().containsKey("df-device-token")) {
			lastDeviceToken = ex.getRequestHeaders().getFirst("df-device-token");
		}
		try {
			if (path.startsWith("/apis/v2/tag/")) {
				tag(ex, path.substring("/apis/v2/tag/".length()));
			} else if (path.equals("/apis/v2/tags")) {
				JsonArray names = new JsonArray();
				for (JsonElement t : data.getAsJsonArray("tags")) {
					names.add(t.getAsJsonObject().get("name"));
				}
				send(ex, 200, names.toString());
			} else if (path.startsWith("/apis/v2/zip/")) {
				zip(ex, path.substring("/apis/v2/zip/".length()));
			} else if (path.equals("/send_picture")) {
				picture(ex, new String(body, StandardCharsets.UTF_8));
			} else {
				JsonObject json = body.length == 0 ? new JsonObject()
						: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				post(ex, path, json);
			}
		} catch (RuntimeException e) {
			error(ex, 400, "UNKNOWN_ERROR");
		}
	}

	private void post(HttpExchange ex, String path, JsonObject json) throws IOException {
		if (path.equals("/apis/v2/corporate")) {
			JsonObject account = find("accounts", "email", str(json, "username"));
			if (account == null || !str(account, "password").equals(str(json, "password"))) {
				error(ex, 401, "LOGIN_FAILED");
			} else {
				signIn(ex, account);
			}
		} else if (path.equals("/apis/v2/refresh")) {
			JsonObject account = sessions.get(ex.getRequestHeaders().getFirst("df-session-id"));
			if (account == null) {
				error(ex, 401, "SESSION_EXPIRED");
			} else {
				send(ex, 200, surveysOf(str(account, "tag")).toString());
			}
		} else if (path.equals("/apis/v2/facebooklogin")) {
			JsonObject account = find("accounts", "facebook_token", str(json, "token"));
			if (account == null) {
				error(ex, 401, "FACEBOOK_AUTH_FAILED");
			} else {
				signIn(ex, account);
			}
		} else if (path.equals("/apis/v2/mobilesignup") || path.equals("/apis/v2/facebooksignup")) {
			signUp(ex, json, path.equals("/apis/v2/facebooksignup"));
		} else if (path.equals("/apis/v2/sendform")) {
			Files.write(new File(outDir, str(json, "uid") + ".json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
			send(ex, 200, "{\"msg\":\"SUCCESS\"}");
		} else {
			error(ex, 404, "NOT_FOUND");
		}
	}

	private void signUp(HttpExchange ex, JsonObject json, boolean facebook) throws IOException {
		String tagName = str(json, "tag");
		JsonObject tag = find("tags", "name", tagName);
		boolean join = json.get("has_organization").getAsBoolean();
		if (!facebook && find("accounts", "email", str(json, "username")) != null) {
			error(ex, 409, "EMAIL_ALREADY_USED");
		} else if (join && tag == null) {
			error(ex, 404, "TAG_NOT_FOUND");
		} else if (!join && tagName.length() < 3) {
			error(ex, 400, "TAG_TOO_SHORT");
		} else if (!join && tag != null) {
			error(ex, 409, "TAG_ALREADY_TAKEN");
		} else {
			if (tag == null) {
				tag = new JsonObject();
				tag.addProperty("name", tagName);
				tag.addProperty("code", tagName.toUpperCase());
				tag.add("inspections", new JsonArray());
				data.getAsJsonArray("tags").add(tag);
			}
			JsonObject account = new JsonObject();
			account.addProperty("email", facebook ? "" : str(json, "username"));
			account.addProperty("password", facebook ? "" : str(json, "password"));
			account.addProperty("facebook_token", facebook ? str(json, "token") : "");
			account.addProperty("tag", tagName);
			data.getAsJsonArray("accounts").add(account);
			signIn(ex, account);
		}
	}

	private void signIn(HttpExchange ex, JsonObject account) throws IOException {
		String session = UUID.randomUUID().toString();
		sessions.put(session, account);
		ex.getResponseHeaders().add("df-session-id", session);
		ex.getResponseHeaders().add("df-tag", str(account, "tag"));
		send(ex, 200, surveysOf(str(account, "tag")).toString());
	}

	/** The tag GET answers its errors with status 200 and a msg. */
	private void tag(HttpExchange ex, String code) throws IOException {
		JsonObject tag = find("tags", "code", code);
		if (code.equals("")) {
			send(ex, 200, "{\"msg\":\"ACCOUNT_CODE_EMPTY\",\"params\":\"\"}");
		} else if (tag == null) {
			send(ex, 200, "{\"msg\":\"ACCOUNT_CODE_NOT_FOUND\",\"params\":\"" + code + "\"}");
		} else if (tag.getAsJsonArray("inspections").size() == 0) {
			send(ex, 200, "{\"msg\":\"SURVEY_EMPTY\",\"params\":\"\"}");
		} else {
			ex.getResponseHeaders().add("df-tag", str(tag, "name"));
			send(ex, 200, surveysOf(str(tag, "name")).toString());
		}
	}

	/** The inspections of a tag and the surveys that they use. */
	private JsonObject surveysOf(String tagName) {
		JsonArray surveys = new JsonArray();
		JsonArray inspections = new JsonArray();
		JsonObject tag = find("tags", "name", tagName);
		if (tag != null) {
			for (JsonElement id : tag.getAsJsonArray("inspections")) {
				JsonObject inspection = find("inspections", "id", id.getAsString());
				inspections.add(inspection);
				JsonObject survey = find("surveys", "id", str(inspection, "survey_id"));
				if (!surveys.contains(survey)) {
					surveys.add(survey);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("surveys", surveys);
		reply.add("inspections", inspections);
		return reply;
	}

	private void zip(HttpExchange ex, String surveyId) throws IOException {
		File folder = new File(dataDir, "zip/" + surveyId);
		if (!folder.isDirectory()) {
			error(ex, 404, "SURVEY_NOT_FOUND");
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File f : folder.listFiles()) {
			zip.putNextEntry(new ZipEntry(f.getName()));
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
		zip.close();
		ex.getResponseHeaders().add("Content-Type", "application/zip");
		ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"survey_" + surveyId + ".zip\"");
		ex.sendResponseHeaders(200, bytes.size());
		ex.getResponseBody().write(bytes.toByteArray());
		ex.close();
	}

	/** Keeps a picture of a received form whose crc is the MD5 of data+line+type_question+uuid+form. */
	private void picture(HttpExchange ex, String form) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String data = fields.get("data");
		String crc = md5(data + fields.get("line") + fields.get("type_question") + fields.get("uuid") + fields.get("form"));
		if (!crc.equals(fields.get("crc"))) {
			send(ex, 200, "CRC_ERROR");
			return;
		}
		if (!new File(outDir, fields.get("uuid") + ".json").isFile()) {
			send(ex, 200, "FORM_NOT_FOUND");
			return;
		}
		Files.write(new File(outDir, fields.get("uuid") + "_" + fields.get("line") + ".jpg").toPath(),
				Base64.getMimeDecoder().decode(data));
		send(ex, 200, "SUCCESS");
	}

	static String md5(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, md5.digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private void error(HttpExchange ex, int status, String code) throws IOException {
		send(ex, status, "{\"msg\":\"" + code + "\",\"params\":\"\"}");
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		ex.close();
	}


}

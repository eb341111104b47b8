// Stand-in for the app's backend server, which can't be had here. It serves every UriConfig path
// under http://127.0.0.1:PORT/lmp/f/mobile: form POSTs in, JSON out, GET for the HTML pages and
// the files. Run alone: java studyserver.StudyServer [port] from the project root.
package studyserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import studyserver.StudyStore.Course;
import studyserver.StudyStore.Lesson;

public class StudyServer {

	/** Seed file, relative to the project root that tests and the README start from. */
	static final String SEED = "stubs/server/studyserver/seed.json";
	static final String BASE_PATH = "/lmp/f/mobile";

	private final HttpServer http;
	private final ExecutorService pool;
	private final StudyStore store;
	private final StudyFiles files = new StudyFiles();
	private final StudyApi api;
	private final String baseUrl;
	/** Bodies that the next POST to a path gets as they are (answerOnce). */
	private final Map<String, String> pages = new HashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private StudyServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		store = new StudyStore(Paths.get(SEED));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
		api = new StudyApi(store, files, baseUrl);
		for (Course c : store.seed.courses) {
			for (Lesson l : c.lessons) {
				if (l.video != null) {
					files.addVideo(l.video.id, l.video.videoDur);
				}
			}
		}
		for (String b : store.seed.banners) {
			files.addImage(b);
		}
		for (Course c : store.seed.courses) {
			files.addImage(c.poster);
		}
		for (StudyStore.User u : store.seed.users) {
			files.addImage(u.photo);
		}
		files.addImage("head_default");
		files.addImage("weixin");
		for (String v : store.versions) {
			files.addApk(StudyApi.apkName(v), v);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "study-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext(BASE_PATH, this::serve);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static StudyServer start(int port) {
		try {
			return new StudyServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("study server could not start", e);
		}
	}

	/** "http://127.0.0.1:PORT/lmp/f/mobile": every UriConfig path goes after it. */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		StudyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.baseUrl());
	}

	// ---- test API: what tests set up or look at ----

	/** The verification code last sent to a phone by /getPhoneCode or /verify, or null. */
	public String lastCode(String phone) {
		synchronized (store) {
			return store.codes.get(phone);
		}
	}

	/** Holds a newer app version: /update answers it (with its APK) when it is the newest. */
	public void addVersion(String appVer) {
		files.addApk(StudyApi.apkName(appVer), appVer);
		synchronized (store) {
			store.versions.add(appVer);
		}
	}

	/** Answers the next POST to a path with this body as it is, as a proxy's page or another server would. */
	public void answerOnce(String path, String body) {
		synchronized (store) {
			pages.put(path, body);
		}
	}

	/** Ends a user's session, as a server-side timeout would: the next request answers "1". */
	public void endSession(String userId) {
		synchronized (store) {
			store.sessions.remove(userId);
		}
	}

	public boolean hasSession(String userId) {
		synchronized (store) {
			return store.sessions.containsKey(userId);
		}
	}

	/** userId of a login name (seeded or registered), or null. */
	public String userId(String loginName) {
		synchronized (store) {
			StudyStore.User u = store.userByLogin(loginName);
			return u == null ? null : u.userId;
		}
	}

	/** Current password of a login name, or null. */
	public String password(String loginName) {
		synchronized (store) {
			StudyStore.User u = store.userByLogin(loginName);
			return u == null ? null : u.password;
		}
	}

	/** Seconds of a video the user has watched, as /video/submit left it. */
	public int videoSaw(String userId, String videoId) {
		synchronized (store) {
			return store.saw(userId, videoId);
		}
	}

	/** Takes a course from a user, as the institution would: its papers then answer isLearn 2. */
	public void dropCourse(String userId, String courseId) {
		synchronized (store) {
			store.user(userId).courses.remove(courseId);
		}
	}

	/** Changes a paper's time limit, as the institution would: isTime 1 timed, 2 untimed; duration in seconds or "". */
	public void setPaperTime(String paperId, int isTime, String duration) {
		synchronized (store) {
			store.paper(paperId).isTime = isTime;
			store.paper(paperId).duration = duration;
		}
	}

	/** A user's notes: id, courseId, lessonId, name, content, updateTime. */
	public List<Map<String, String>> notes(String userId) {
		synchronized (store) {
			List<Map<String, String>> out = new ArrayList<>();
			for (StudyStore.Note n : store.notes) {
				if (n.userId.equals(userId)) {
					out.add(StudyStore.row("id", n.id, "courseId", n.courseId, "lessonId", n.lessonId,
							"name", n.name, "content", n.content, "updateTime", String.valueOf(n.updateTime)));
				}
			}
			return out;
		}
	}

	/** Stores a note as /note/edit would, written at the given time; answers its id. */
	public String addNote(String userId, String courseId, String lessonId, String name, String content,
			long updateTime) {
		synchronized (store) {
			StudyStore.Note n = new StudyStore.Note();
			n.id = store.newId("n");
			n.userId = userId;
			n.courseId = courseId;
			n.lessonId = lessonId;
			n.name = name;
			n.content = content;
			n.updateTime = updateTime;
			store.notes.add(n);
			return n.id;
		}
	}

	/** Questions a user asked: id, courseId, lessonId, name, content, replyNum. */
	public List<Map<String, String>> questions(String userId) {
		synchronized (store) {
			List<Map<String, String>> out = new ArrayList<>();
			for (StudyStore.Discussion d : store.seed.discussions) {
				if (d.userId.equals(userId)) {
					out.add(StudyStore.row("id", d.id, "courseId", d.courseId, "lessonId", d.lessonId,
							"name", d.name, "content", d.content, "replyNum", String.valueOf(d.replies.size())));
				}
			}
			return out;
		}
	}

	/** Graded submits of a user: examId, courseId, paperId, name, type, score, correct, wrong, objScore. */
	public List<Map<String, String>> scores(String userId) {
		synchronized (store) {
			List<Map<String, String>> out = new ArrayList<>();
			for (StudyStore.Score s : store.scores) {
				if (s.userId.equals(userId)) {
					out.add(StudyStore.row("examId", s.examId, "courseId", s.courseId, "paperId", s.paperId,
							"name", s.name, "type", s.type, "score", String.valueOf(s.score),
							"correct", String.valueOf(s.correct), "wrong", String.valueOf(s.wrong),
							"objScore", s.objScore));
				}
			}
			return out;
		}
	}

	/** Monitor answers of a user: courseId, lessonId, answerState. */
	public List<Map<String, String>> monitorAnswers(String userId) {
		synchronized (store) {
			List<Map<String, String>> out = new ArrayList<>();
			for (StudyStore.MonitorAnswer a : store.monitorAnswers) {
				if (a.userId.equals(userId)) {
					out.add(StudyStore.row("courseId", a.courseId, "lessonId", a.lessonId, "answerState", a.answerState));
				}
			}
			return out;
		}
	}

	/** Feedback received: userId, title, content. */
	public List<Map<String, String>> feedback() {
		synchronized (store) {
			List<Map<String, String>> out = new ArrayList<>();
			for (StudyStore.Feedback f : store.feedback) {
				out.add(StudyStore.row("userId", f.userId, "title", f.title, "content", f.content));
			}
			return out;
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(BASE_PATH.length());
			String method = ex.getRequestMethod();
			if (path.startsWith("/files/")) {
				if (!"GET".equals(method)) {
					send(ex, 405, "text/plain; charset=UTF-8", bytes("method not allowed"));
				} else {
					sendFile(ex, path.substring("/files/".length()));
				}
			} else if ("GET".equals(method) && ("/about".equals(path) || "/features".equals(path))) {
				sendPage(ex, path);
			} else if (!"POST".equals(method)) {
				send(ex, 405, "text/plain; charset=UTF-8", bytes("method not allowed"));
			} else {
				Map<String, String> params = form(ex);
				Map<String, Object> answer = null;
				String page;
				synchronized (store) {
					page = pages.remove(path);
					if (page == null) {
						answer = api.handle(path, new StudyApi.Params(params));
					}
				}
				if (page != null) {
					send(ex, 200, "text/html; charset=UTF-8", bytes(page));
				} else if (answer == null) {
					send(ex, 404, "text/plain; charset=UTF-8", bytes("no such endpoint: " + path));
				} else {
					send(ex, 200, "application/json; charset=UTF-8", bytes(gson.toJson(answer)));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", bytes(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Query string and url-encoded body, UTF-8. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		parse(body.toString(StandardCharsets.UTF_8), params);
		return params;
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void sendPage(HttpExchange ex, String path) throws IOException {
		StudyStore.Texts t;
		synchronized (store) {
			t = store.seed.texts;
		}
		boolean about = "/about".equals(path);
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (about ? "关于我们" : "功能介绍")
				+ "</title></head><body>" + (about ? t.about : t.features) + "</body></html>";
		send(ex, 200, "text/html; charset=UTF-8", bytes(html));
	}

	/** A file, whole or the byte range asked for. */
	private void sendFile(HttpExchange ex, String name) throws IOException {
		StudyFiles.Item item = files.get(name);
		if (item == null) {
			send(ex, 404, "text/plain; charset=UTF-8", bytes("no such file: " + name));
			return;
		}
		byte[] data = item.data;
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.trim().toLowerCase().startsWith("bytes=") && !range.contains(",")) {
			String spec = range.trim().substring(6);
			int dash = spec.indexOf('-');
			long from, to;
			try {
				if (dash == 0) {
					long n = Long.parseLong(spec.substring(1));
					from = Math.max(0, data.length - n);
					to = data.length - 1;
				} else {
					from = Long.parseLong(spec.substring(0, dash));
					to = dash == spec.length() - 1 ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(spec.substring(dash + 1)));
				}
			} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				from = -1;
				to = -1;
			}
			if (from < 0 || from > to || from >= data.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, "text/plain; charset=UTF-8", bytes("range not satisfiable"));
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			byte[] part = new byte[(int) (to - from + 1)];
			System.arraycopy(data, (int) from, part, 0, part.length);
			send(ex, 206, item.type, part);
			return;
		}
		send(ex, 200, item.type, data);
	}

	/**
	 * Sends a body with a header spelled exactly "Content-Length": the app's download handler
	 * looks for that spelling, while HttpServer itself writes "Content-length". putAll keeps the
	 * key as given; both headers carry the same value.
	 */
	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (body.length > 0) {
			ex.getResponseHeaders().putAll(Collections.singletonMap("Content-Length",
					Collections.singletonList(String.valueOf(body.length))));
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}

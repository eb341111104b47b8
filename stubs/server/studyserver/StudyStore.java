// Stand-in for the app's backend server, which can't be had here: the seed data read from
// seed.json and the state the server keeps in memory while it runs.
package studyserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;

/** Seed data and in-memory state. Every access goes through the server's lock (this object). */
class StudyStore {

	// ---- seed model (field names are the keys of seed.json) ----

	static class Seed {
		List<Institution> institutions = new ArrayList<>();
		List<User> users = new ArrayList<>();
		List<String> banners = new ArrayList<>();
		List<Course> courses = new ArrayList<>();
		List<Paper> papers = new ArrayList<>();
		List<Message> messages = new ArrayList<>();
		List<Discussion> discussions = new ArrayList<>();
		List<PlanEntry> weekPlan = new ArrayList<>();
		List<String> versions = new ArrayList<>();
		Texts texts = new Texts();
	}

	static class Institution {
		String id;
		String name;
	}

	static class User {
		String userId;
		String loginName;
		String password;
		String phone;
		String cardNo;
		String userName;
		String photo;          // image name served under /files/img/, or a full URL once uploaded
		String institution;
		List<String> courses = new ArrayList<>();
	}

	static class Course {
		String id;
		String name;
		String subject;
		String type = "1";       // label 1..4 (职/学/社/企)
		String intro = "";
		String poster;          // image name
		String isExam = "0";     // 1 exam open, 2 course not finished, 3 appointed time; 4 is computed
		String exam;            // paper id of the course exam
		String certificate = "";
		int heat = 3;
		int credit = 2;
		boolean open;           // new registered users are enrolled in open courses
		List<Lesson> lessons = new ArrayList<>();
	}

	static class Lesson {
		String id;
		String name;
		int isLearn = 1;
		Video video;
		Lecture lecture;
		String exercise;        // paper id
		String homework;        // paper id
	}

	static class Video {
		String id;
		int videoDur;           // seconds
		int isDrag = 1;
		int isMonitor = 0;
		int isCache = 1;
		String interval = "";   // seconds between checks
		String videoRate = "1.0";
		int heat = 3;
	}

	static class Lecture {
		String name;
		String content;
	}

	static class Paper {
		String id;
		String name;
		String kind;            // exercise, homework, exam
		int times = -1;         // allowed submits, -1 unlimited
		int isTime = 2;         // 1 timed, 2 untimed
		String duration = "0";  // seconds
		int isCache = 1;
		String isSubmit = "1";  // 2 forbids submitting
		List<Question> questions = new ArrayList<>();
	}

	static class Question {
		String id;
		String type;            // 1 single, 2 multiple, 3 true/false, 4 fill-in, 5 short answer
		String name;
		String options = "";
		String answer = "";
		String comment = "";
		int score;
		int level = 1;
	}

	static class Message {
		String id;
		String name;
		String content;
		int isLearn = 1;
		List<String> users;     // null: every user
	}

	static class Discussion {
		String id;
		String userId;
		String courseId;
		String lessonId;
		String name;
		String content;
		int zanNum;
		long minutesAgo;
		List<Reply> replies = new ArrayList<>();
		transient long time;
		transient Set<String> collectors = new HashSet<>();
	}

	static class Reply {
		String userId;
		String content;
		long minutesAgo;
		transient long time;
	}

	static class PlanEntry {
		String id;
		String courseId;
		String sName;
		String tName;
		String dWeek;           // 1..7 Mon..Sun
		String section;         // 1..12
	}

	static class Texts {
		String intro = "";
		String help = "";
		String about = "";
		String features = "";
	}

	// ---- state ----

	static class Note {
		String id, userId, courseId, lessonId, name, content;
		long updateTime;
	}

	static class Score {
		String examId, userId, courseId, lessonId, paperId, name, type, objScore;
		int score, total, correct, wrong;
		String rate;
		long time, duration;
	}

	static class Feedback {
		String userId, title, content;
		long time;
	}

	static class MonitorAnswer {
		String userId, courseId, lessonId, answerState;
		long time;
	}

	final Seed seed;
	final Map<String, String> sessions = new HashMap<>();        // userId -> token
	final Map<String, String> codes = new HashMap<>();           // phone -> verification code
	final Set<String> resetGrants = new HashSet<>();              // userIds allowed one /resetpsw
	final List<Note> notes = new ArrayList<>();
	final List<Score> scores = new ArrayList<>();
	final List<Feedback> feedback = new ArrayList<>();
	final List<MonitorAnswer> monitorAnswers = new ArrayList<>();
	final Map<String, Integer> videoSaw = new HashMap<>();       // userId|videoId -> seconds
	final Map<String, Long> paperFetched = new HashMap<>();      // userId|paperId -> epoch ms
	final List<String> versions = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	StudyStore(Path seedFile) throws IOException {
		try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(in, Seed.class);
		}
		long now = System.currentTimeMillis();
		for (Discussion d : seed.discussions) {
			d.time = now - d.minutesAgo * 60000L;
			d.collectors = new HashSet<>();
			for (Reply r : d.replies) {
				r.time = now - r.minutesAgo * 60000L;
			}
		}
		versions.addAll(seed.versions);
	}

	/** A new id: the counter is shared by every kind, and skips the seed users' ids. */
	String newId(String prefix) {
		String id;
		do {
			id = prefix + (nextId++);
		} while (user(id) != null);
		return id;
	}

	String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	// ---- look-ups ----

	User user(String userId) {
		for (User u : seed.users) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	User userByLogin(String loginName) {
		for (User u : seed.users) {
			if (u.loginName.equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	Course course(String courseId) {
		for (Course c : seed.courses) {
			if (c.id.equals(courseId)) {
				return c;
			}
		}
		return null;
	}

	Lesson lesson(Course c, String lessonId) {
		if (c == null || lessonId == null) {
			return null;
		}
		for (Lesson l : c.lessons) {
			if (l.id.equals(lessonId)) {
				return l;
			}
		}
		return null;
	}

	/** The course that holds the lesson, for requests that name only the lesson. */
	Course courseOfLesson(String lessonId) {
		for (Course c : seed.courses) {
			if (lesson(c, lessonId) != null) {
				return c;
			}
		}
		return null;
	}

	Paper paper(String paperId) {
		for (Paper p : seed.papers) {
			if (p.id.equals(paperId)) {
				return p;
			}
		}
		return null;
	}

	Discussion discussion(String id) {
		for (Discussion d : seed.discussions) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	String schoolName(User u) {
		for (Institution i : seed.institutions) {
			if (i.id.equals(u.institution)) {
				return i.name;
			}
		}
		return seed.institutions.isEmpty() ? "" : seed.institutions.get(0).name;
	}

	boolean enrolled(User u, Course c) {
		return u != null && c != null && u.courses.contains(c.id);
	}

	int saw(String userId, String videoId) {
		Integer s = videoSaw.get(userId + "|" + videoId);
		return s == null ? 0 : s;
	}

	/** Watched share of a course, 0..100, from the watch progress kept per video. */
	int progress(String userId, Course c) {
		long dur = 0, seen = 0;
		for (Lesson l : c.lessons) {
			if (l.video != null) {
				dur += l.video.videoDur;
				seen += Math.min(saw(userId, l.video.id), l.video.videoDur);
			}
		}
		return dur == 0 ? 0 : (int) (seen * 100 / dur);
	}

	int submits(String userId, String paperId) {
		int n = 0;
		for (Score s : scores) {
			if (s.userId.equals(userId) && s.paperId.equals(paperId)) {
				n++;
			}
		}
		return n;
	}

	/** Submits left on a paper for a user: -1 when the paper has no limit. */
	int timesLeft(String userId, Paper p) {
		if (p.times < 0) {
			return -1;
		}
		return Math.max(0, p.times - submits(userId, p.id));
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}

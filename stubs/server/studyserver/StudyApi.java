// Stand-in for the app's backend server, which can't be had here: what each UriConfig endpoint
// answers, computed from the request and from the seed and state in StudyStore.
package studyserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import studyserver.StudyStore.Course;
import studyserver.StudyStore.Discussion;
import studyserver.StudyStore.Feedback;
import studyserver.StudyStore.Lesson;
import studyserver.StudyStore.Message;
import studyserver.StudyStore.MonitorAnswer;
import studyserver.StudyStore.Note;
import studyserver.StudyStore.Paper;
import studyserver.StudyStore.PlanEntry;
import studyserver.StudyStore.Question;
import studyserver.StudyStore.Reply;
import studyserver.StudyStore.Score;
import studyserver.StudyStore.User;
import studyserver.StudyStore.Video;

/** One method per endpoint; each returns the JSON object to send. Called under the store's lock. */
class StudyApi {

	/** Every path answered (UriConfig's field for each is named in handle()). */
	static final List<String> PATHS = List.of("/services", "/login", "/logout", "/homepage", "/msg/list",
			"/course/list", "/course/lesson", "/course/video", "/video/submit", "/video/monitor", "/course/lecture",
			"/course/exercise", "/course/homework", "/course/exam", "/course/correct", "/score/list", "/score/sum",
			"/note/list", "/note/edit", "/note/delete", "/discuss/list", "/collect/list", "/discuss/detail",
			"/discuss/edit", "/discuss/reply", "/discuss/collect", "/discuss/cancel", "/photo/url", "/photo", "/edit",
			"/getPhoneCode", "/register", "/verify", "/reset", "/resetpsw", "/update", "/about", "/feedback",
			"/course/weeklist", "/course/plan");

	/** Paths that answer without a live session. Every other path needs the userId's session. */
	static final List<String> OPEN_PATHS = List.of("/services", "/login", "/logout", "/getPhoneCode",
			"/register", "/verify", "/reset", "/resetpsw", "/update", "/about");

	private final StudyStore store;
	private final StudyFiles files;
	private final String base;
	private final Map<String, String> uploadedPhoto = new HashMap<>(); // userId -> file path

	StudyApi(StudyStore store, StudyFiles files, String base) {
		this.store = store;
		this.files = files;
		this.base = base;
	}

	/** Request params: a missing one reads as "". */
	static class Params {
		final Map<String, String> map;

		Params(Map<String, String> map) {
			this.map = map;
		}

		String get(String key) {
			String v = map.get(key);
			return v == null ? "" : v;
		}
	}

	Map<String, Object> handle(String path, Params p) {
		if (!PATHS.contains(path)) {
			return null;
		}
		if (!OPEN_PATHS.contains(path) && !store.sessions.containsKey(p.get("userId"))) {
			return code("1");
		}
		switch (path) {
		case "/services": return services(); // servicesUri
		case "/login": return login(p); // landingUri
		case "/logout": return logout(p); // logoutUri
		case "/homepage": return homepage(); // homeUri
		case "/msg/list": return messages(p); // msgNoticeUri
		case "/course/list": return courses(p); // myCourseUri
		case "/course/lesson": return lessons(p); // lessonPeriodUri
		case "/course/video": return video(p); // videoUri
		case "/video/submit": return videoSubmit(p); // videoProgressUri
		case "/video/monitor": return videoMonitor(p); // videoAnsSubUri
		case "/course/lecture": return lecture(p); // courseDetailUri
		case "/course/exercise": return exercise(p); // exerciseUri
		case "/course/homework": return homework(p); // homeworkUri
		case "/course/exam": return exam(p); // examUri
		case "/course/correct": return correct(p); // testSubUri
		case "/score/list": return scoreList(p); // achieveDetailUri
		case "/score/sum": return scoreSum(p); // achieveUri
		case "/note/list": return noteList(p); // notesUri
		case "/note/edit": return noteEdit(p); // notesEditUri
		case "/note/delete": return noteDelete(p); // notesDeleUri
		case "/discuss/list": return discussList(p); // quesDiscussUri
		case "/collect/list": return collectList(p); // ansCollectListUri
		case "/discuss/detail": return discussDetail(p); // quesDisDetailUri
		case "/discuss/edit": return discussEdit(p); // quesDisSubUri
		case "/discuss/reply": return discussReply(p); // quesDisReply
		case "/discuss/collect": return collect(p, true); // collectUri
		case "/discuss/cancel": return collect(p, false); // cancelCollectUri
		case "/photo/url": return photoUrl(p); // getPhotoUri
		case "/photo": return photo(p); // modifyPhotoUri
		case "/edit": return modifyPassword(p); // modifyPassUri
		case "/getPhoneCode": return phoneCode(p); // rigisterCodeUri
		case "/register": return register(p); // rigisterUri
		case "/verify": return verify(p); // yzCodeUri
		case "/reset": return reset(p); // yzCardIdUri
		case "/resetpsw": return resetPassword(p); // resetPassUri
		case "/update": return update(); // appUpdateUri
		case "/about": return about(); // aboutOurUri
		case "/feedback": return feedback(p); // helpUri
		case "/course/weeklist": return weekList(p); // courseWeekUri
		case "/course/plan": return plan(p); // courseTableUri
		default: return null;
		}
	}

	// ---- answer helpers ----

	static Map<String, Object> code(String resultCode) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultCode", resultCode);
		m.put("serverTime", System.currentTimeMillis());
		return m;
	}

	static Map<String, Object> ok() {
		return code("0");
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A page of rows as CommonJson4List: pageNo from 1, pageSize -1 (or none) for all; "703" when there are none. */
	static Map<String, Object> page(List<?> rows, Params p) {
		if (rows.isEmpty()) {
			return code("703");
		}
		int pageNo = toInt(p.get("pageNo"), 1);
		int pageSize = toInt(p.get("pageSize"), -1);
		List<?> slice = rows;
		if (pageSize > 0) {
			int from = Math.max(0, (pageNo - 1) * pageSize);
			int to = Math.min(rows.size(), from + pageSize);
			slice = from >= rows.size() ? Collections.emptyList() : rows.subList(from, to);
		}
		Map<String, Object> m = ok();
		m.put("count", rows.size());
		m.put("list", new ArrayList<Object>(slice));
		return m;
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static boolean empty(String... values) {
		for (String v : values) {
			if (v.trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	String img(String name) {
		files.addImage(name);
		return base + "/files/img/" + name + ".png";
	}

	String photoOf(User u) {
		String up = uploadedPhoto.get(u.userId);
		if (up != null) {
			return base + "/files/" + up;
		}
		return img(u.photo == null || u.photo.isEmpty() ? "head_default" : u.photo);
	}

	String nameOf(String userId) {
		User u = store.user(userId);
		return u == null ? "" : u.userName;
	}

	// ---- entry, account ----

	Map<String, Object> services() {
		List<Object> list = new ArrayList<>();
		for (StudyStore.Institution i : store.seed.institutions) {
			list.add(obj("serviceUrl", base, "serviceName", i.name));
		}
		Map<String, Object> m = ok();
		m.put("list", list);
		return m;
	}

	Map<String, Object> login(Params p) {
		String loginName = p.get("loginName").trim();
		String password = p.get("password");
		if (empty(loginName, password)) {
			return code("700");
		}
		User u = store.userByLogin(loginName);
		if (u == null || !u.password.equals(password)) {
			return code("701");
		}
		String token = store.newToken();
		store.sessions.put(u.userId, token);
		Map<String, Object> m = ok();
		m.put("userId", u.userId);
		m.put("userName", u.userName);
		m.put("photo", photoOf(u));
		m.put("schoolName", store.schoolName(u));
		m.put("token", token);
		return m;
	}

	Map<String, Object> logout(Params p) {
		store.sessions.remove(p.get("userId"));
		return ok();
	}

	Map<String, Object> photoUrl(Params p) {
		User u = store.user(p.get("userId"));
		Map<String, Object> m = ok();
		m.put("photoUrl", photoOf(u));
		return m;
	}

	Map<String, Object> photo(Params p) {
		User u = store.user(p.get("userId"));
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(p.get("photo"));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (data.length == 0) {
			Map<String, Object> m = code("701");
			m.put("photoUrl", "");
			return m;
		}
		String type = StudyFiles.imageType(data);
		String path = "photo/" + u.userId + "_" + store.newId("") + (type.equals("image/png") ? ".png" : ".jpg");
		files.put(path, data, type);
		uploadedPhoto.put(u.userId, path);
		Map<String, Object> m = ok();
		m.put("photoUrl", base + "/files/" + path);
		return m;
	}

	Map<String, Object> modifyPassword(Params p) {
		User u = store.user(p.get("userId"));
		String newPwd = p.get("newPwd");
		if (empty(p.get("password"), newPwd)) {
			return code("700");
		}
		if (!u.password.equals(p.get("password")) || newPwd.length() < 6) {
			return code("701");
		}
		u.password = newPwd;
		store.sessions.remove(u.userId);
		return ok();
	}

	Map<String, Object> phoneCode(Params p) {
		String phone = p.get("phoneNo").trim();
		if (!phone.matches("[0-9]{11}")) {
			return code("701");
		}
		String c = store.randomDigits(6);
		store.codes.put(phone, c);
		System.out.println("[study server] SMS to " + phone + ": register code " + c);
		return ok();
	}

	Map<String, Object> register(Params p) {
		String loginName = p.get("loginName").trim();
		String phone = p.get("phoneNo").trim();
		String password = p.get("password");
		if (empty(loginName, phone, password, p.get("verifyCode"))) {
			return code("700");
		}
		if (!p.get("verifyCode").trim().equals(store.codes.get(phone))) {
			return code("710");
		}
		if (store.userByLogin(loginName) != null) {
			return code("2");
		}
		store.codes.remove(phone);
		User u = new User();
		u.userId = store.newId("u");
		u.loginName = loginName;
		u.password = password;
		u.phone = phone;
		u.cardNo = "";
		u.userName = loginName;
		u.photo = "head_default";
		u.institution = store.seed.institutions.isEmpty() ? "" : store.seed.institutions.get(0).id;
		for (Course c : store.seed.courses) {
			if (c.open) {
				u.courses.add(c.id);
			}
		}
		store.seed.users.add(u);
		Map<String, Object> m = ok();
		m.put("userId", u.userId);
		return m;
	}

	private User userByPhoneCard(String phone, String cardNo) {
		for (User u : store.seed.users) {
			if (phone.equals(u.phone) && cardNo.equalsIgnoreCase(u.cardNo)) {
				return u;
			}
		}
		return null;
	}

	Map<String, Object> verify(Params p) {
		String phone = p.get("phoneNo").trim();
		String cardNo = p.get("cardNo").trim();
		if (empty(phone, cardNo)) {
			return code("700");
		}
		if (userByPhoneCard(phone, cardNo) == null) {
			System.out.println("[study server] no user with phone " + phone + " and that ID card: no code sent");
			return code("701");
		}
		String c = store.randomDigits(6);
		store.codes.put(phone, c);
		System.out.println("[study server] SMS to " + phone + ": password reset code " + c);
		return ok();
	}

	Map<String, Object> reset(Params p) {
		String phone = p.get("phoneNo").trim();
		String cardNo = p.get("cardNo").trim();
		if (empty(phone, cardNo, p.get("verifyCode"))) {
			return code("700");
		}
		User u = userByPhoneCard(phone, cardNo);
		if (u == null) {
			return code("701");
		}
		if (!p.get("verifyCode").trim().equals(store.codes.get(phone))) {
			return code("710");
		}
		store.codes.remove(phone);
		store.resetGrants.add(u.userId);
		Map<String, Object> m = ok();
		m.put("loginName", u.loginName);
		m.put("userId", u.userId);
		return m;
	}

	Map<String, Object> resetPassword(Params p) {
		User u = store.user(p.get("userId"));
		if (u == null || !store.resetGrants.contains(u.userId)) {
			return code("704");
		}
		String newPwd = p.get("newPwd");
		if (newPwd.length() < 6) {
			return code("701");
		}
		u.password = newPwd;
		store.resetGrants.remove(u.userId);
		store.sessions.remove(u.userId);
		Map<String, Object> m = ok();
		m.put("weiXinUrl", img("weixin"));
		return m;
	}

	Map<String, Object> update() {
		String newest = null;
		for (String v : store.versions) {
			if (newest == null || compareVersion(v, newest) > 0) {
				newest = v;
			}
		}
		if (newest == null) {
			return code("703");
		}
		Map<String, Object> m = ok();
		m.put("appVer", newest);
		m.put("appUrl", base + "/files/app/" + apkName(newest));
		return m;
	}

	static String apkName(String appVer) {
		return "study_" + appVer + ".apk";
	}

	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int xi = i < x.length ? toInt(x[i], 0) : 0;
			int yi = i < y.length ? toInt(y[i], 0) : 0;
			if (xi != yi) {
				return Integer.compare(xi, yi);
			}
		}
		return 0;
	}

	Map<String, Object> about() {
		Map<String, Object> m = ok();
		m.put("intro", store.seed.texts.intro);
		m.put("help", store.seed.texts.help);
		return m;
	}

	Map<String, Object> feedback(Params p) {
		if (empty(p.get("title"), p.get("content"))) {
			return code("700");
		}
		Feedback f = new Feedback();
		f.userId = p.get("userId");
		f.title = p.get("title");
		f.content = p.get("content");
		f.time = System.currentTimeMillis();
		store.feedback.add(f);
		return ok();
	}

	// ---- home, messages, courses ----

	Map<String, Object> homepage() {
		List<Object> rows = new ArrayList<>();
		for (String b : store.seed.banners) {
			rows.add(obj("contentUrl", img(b)));
		}
		if (rows.isEmpty()) {
			return code("703");
		}
		Map<String, Object> m = ok();
		m.put("list", rows);
		return m;
	}

	Map<String, Object> messages(Params p) {
		String userId = p.get("userId");
		List<Object> rows = new ArrayList<>();
		for (Message msg : store.seed.messages) {
			if (msg.users == null || msg.users.contains(userId)) {
				rows.add(obj("id", msg.id, "name", msg.name, "content", msg.content, "isLearn", msg.isLearn));
			}
		}
		return page(rows, p);
	}

	String examState(User u, Course c) {
		if ("1".equals(c.isExam) && c.exam != null) {
			Paper exam = store.paper(c.exam);
			if (exam != null && store.timesLeft(u.userId, exam) == 0) {
				return "4";
			}
		}
		return c.isExam;
	}

	Map<String, Object> courseRow(User u, Course c) {
		int videos = 0, lectures = 0, works = 0, dur = 0, notes = 0;
		StringBuilder ids = new StringBuilder();
		for (Lesson l : c.lessons) {
			if (l.video != null) {
				videos++;
				dur += l.video.videoDur;
			}
			if (l.lecture != null) {
				lectures++;
			}
			if (l.homework != null) {
				works++;
			}
			ids.append(ids.length() == 0 ? "" : ",").append(l.id);
		}
		for (Note n : store.notes) {
			if (n.userId.equals(u.userId) && n.courseId.equals(c.id)) {
				notes++;
			}
		}
		int progress = store.progress(u.userId, c);
		return obj("id", c.id, "name", c.name, "subject", c.subject, "type", c.type, "poster", img(c.poster),
				"intro", c.intro, "heat", c.heat, "isLearn", store.enrolled(u, c) ? 1 : 0,
				"lessonNum", c.lessons.size(), "lectureNum", lectures, "videoNum", videos, "noteNum", notes,
				"progress", progress, "learnStatus", progress == 0 ? 1 : progress >= 100 ? 3 : 2,
				"isExam", examState(u, c), "isWork", works > 0 ? 1 : 0, "videoDur", String.valueOf(dur),
				"lessonIds", ids.toString(), "count", c.lessons.size());
	}

	Map<String, Object> courses(Params p) {
		User u = store.user(p.get("userId"));
		boolean mine = "2".equals(p.get("type"));
		List<Object> rows = new ArrayList<>();
		for (Course c : store.seed.courses) {
			if (!mine || store.enrolled(u, c)) {
				rows.add(courseRow(u, c));
			}
		}
		return page(rows, p);
	}

	boolean learnable(User u, Course c, Lesson l) {
		return store.enrolled(u, c) && l.isLearn == 1;
	}

	Map<String, Object> lessons(Params p) {
		User u = store.user(p.get("userId"));
		Course c = store.course(p.get("courseId"));
		if (c == null) {
			return code(p.get("courseId").isEmpty() ? "700" : "701");
		}
		List<Object> rows = new ArrayList<>();
		for (Lesson l : c.lessons) {
			int dur = l.video == null ? 0 : l.video.videoDur;
			int saw = l.video == null ? 0 : Math.min(dur, store.saw(u.userId, l.video.id));
			rows.add(obj("id", l.id, "name", l.name, "videoDur", String.valueOf(dur),
					"isLearn", learnable(u, c, l) ? 1 : 0, "progress", dur == 0 ? 0 : saw * 100 / dur,
					"poster", img(c.poster), "lessonIds", l.id));
		}
		return page(rows, p);
	}

	Map<String, Object> video(Params p) {
		User u = store.user(p.get("userId"));
		Course c = store.course(p.get("courseId"));
		Lesson l = store.lesson(c, p.get("lessonId"));
		if (l == null) {
			return code(empty(p.get("courseId"), p.get("lessonId")) ? "700" : "701");
		}
		if (!learnable(u, c, l)) {
			return code("704");
		}
		if (l.video == null) {
			return code("707");
		}
		Video v = l.video;
		int saw = Math.min(v.videoDur, store.saw(u.userId, v.id));
		List<Object> rows = new ArrayList<>();
		rows.add(obj("id", v.id, "name", l.name, "poster", img(c.poster),
				"videoAddr", base + "/files/video/" + v.id + ".mp4", "videoSaw", String.valueOf(saw),
				"videoType", "mp4", "videoDur", String.valueOf(v.videoDur), "videoRate", v.videoRate,
				"heat", v.heat, "isLearn", 1, "isCache", v.isCache, "isDrag", v.isDrag,
				"isMonitor", v.isMonitor, "interval", v.interval,
				"progress", v.videoDur == 0 ? 0 : saw * 100 / v.videoDur));
		return page(rows, p);
	}

	private Object[] findVideo(Params p) {
		Course c = store.course(p.get("courseId"));
		String videoId = p.get("videoId");
		for (Course cc : store.seed.courses) {
			for (Lesson l : cc.lessons) {
				if (l.video != null && (l.video.id.equals(videoId)
						|| (videoId.isEmpty() && cc == c && l.id.equals(p.get("lessonId"))))) {
					return new Object[] { cc, l };
				}
			}
		}
		return null;
	}

	Map<String, Object> videoSubmit(Params p) {
		Object[] found = findVideo(p);
		if (found == null) {
			return code("707");
		}
		Lesson l = (Lesson) found[1];
		int now = toInt(p.get("nowTime"), -1);
		if (now < 0) {
			return code("701");
		}
		store.videoSaw.put(p.get("userId") + "|" + l.video.id, Math.min(now, l.video.videoDur));
		return ok();
	}

	Map<String, Object> videoMonitor(Params p) {
		String state = p.get("answerState");
		if (!"1".equals(state) && !"2".equals(state)) {
			return code("701");
		}
		if (store.lesson(store.course(p.get("courseId")), p.get("lessonId")) == null) {
			return code("701");
		}
		MonitorAnswer a = new MonitorAnswer();
		a.userId = p.get("userId");
		a.courseId = p.get("courseId");
		a.lessonId = p.get("lessonId");
		a.answerState = state;
		a.time = System.currentTimeMillis();
		store.monitorAnswers.add(a);
		return ok();
	}

	Map<String, Object> lecture(Params p) {
		User u = store.user(p.get("userId"));
		Course c = store.course(p.get("courseId"));
		Lesson l = store.lesson(c, p.get("lessonId"));
		if (l == null) {
			return code(empty(p.get("courseId"), p.get("lessonId")) ? "700" : "701");
		}
		List<Object> rows = new ArrayList<>();
		if (l.lecture != null) {
			rows.add(obj("id", l.id, "name", l.lecture.name, "content", l.lecture.content,
					"isLearn", learnable(u, c, l) ? 1 : 0));
		}
		return page(rows, p);
	}

	// ---- papers ----

	static Map<String, Object> questionRow(Question q) {
		return obj("id", q.id, "type", q.type, "name", q.name, "options", q.options, "answer", q.answer,
				"score", q.score, "level", q.level, "comment", q.comment);
	}

	Map<String, Object> paperAnswer(User u, Course c, String testId, Paper meta, List<Question> questions) {
		if (questions.isEmpty()) {
			return code("703");
		}
		List<Object> rows = new ArrayList<>();
		for (Question q : questions) {
			rows.add(questionRow(q));
		}
		Map<String, Object> m = ok();
		m.put("version", "1");
		m.put("count", questions.size());
		m.put("testId", testId);
		m.put("isTime", meta.isTime);
		m.put("duration", meta.duration);
		m.put("isSubmit", meta.isSubmit);
		m.put("isCache", meta.isCache);
		m.put("isLearn", store.enrolled(u, c) ? 1 : 2);
		m.put("times", store.timesLeft(u.userId, meta));
		m.put("list", rows);
		return m;
	}

	Map<String, Object> exercise(Params p) {
		User u = store.user(p.get("userId"));
		Course c = store.course(p.get("courseId"));
		if (c == null) {
			return code(p.get("courseId").isEmpty() ? "700" : "701");
		}
		List<Lesson> chosen = new ArrayList<>();
		String ids = p.get("lessonId").trim();
		if (ids.isEmpty()) {
			chosen.addAll(c.lessons);
		} else {
			for (String id : ids.split(",")) {
				Lesson l = store.lesson(c, id.trim());
				if (l == null) {
					return code("701");
				}
				chosen.add(l);
			}
		}
		List<Question> questions = new ArrayList<>();
		List<String> testIds = new ArrayList<>();
		Paper meta = null;
		for (Lesson l : chosen) {
			Paper paper = l.exercise == null ? null : store.paper(l.exercise);
			if (paper != null) {
				questions.addAll(paper.questions);
				testIds.add(paper.id);
				meta = meta == null ? paper : meta;
			}
		}
		if (meta == null) {
			return code("703");
		}
		return paperAnswer(u, c, String.join(",", testIds), meta, questions);
	}

	private Map<String, Object> servePaper(User u, Course c, Paper paper) {
		if (paper == null) {
			return code("703");
		}
		store.paperFetched.put(u.userId + "|" + paper.id, System.currentTimeMillis());
		return paperAnswer(u, c, paper.id, paper, paper.questions);
	}

	/** lessonId may be a course's comma-separated lessonIds: the first of them with a homework answers. */
	Map<String, Object> homework(Params p) {
		User u = store.user(p.get("userId"));
		Course c = store.course(p.get("courseId"));
		if (c == null || p.get("lessonId").trim().isEmpty()) {
			return code(empty(p.get("courseId"), p.get("lessonId")) ? "700" : "701");
		}
		Paper paper = null;
		for (String id : p.get("lessonId").split(",")) {
			Lesson l = store.lesson(c, id.trim());
			if (l == null) {
				return code("701");
			}
			if (paper == null && l.homework != null) {
				paper = store.paper(l.homework);
			}
		}
		return servePaper(u, c, paper);
	}

	Map<String, Object> exam(Params p) {
		User u = store.user(p.get("userId"));
		Course c = store.course(p.get("courseId"));
		if (c == null) {
			return code(p.get("courseId").isEmpty() ? "700" : "701");
		}
		return servePaper(u, c, c.exam == null ? null : store.paper(c.exam));
	}

	/** Grades a homework or exam submit against the paper's answers and keeps the score. */
	Map<String, Object> correct(Params p) {
		User u = store.user(p.get("userId"));
		Paper paper = store.paper(p.get("testId"));
		Course c = store.course(p.get("courseId"));
		if (paper == null || c == null || "exercise".equals(paper.kind)) {
			return code(empty(p.get("testId"), p.get("courseId")) ? "700" : "701");
		}
		if (!store.enrolled(u, c) || "2".equals(paper.isSubmit) || store.timesLeft(u.userId, paper) == 0) {
			return code("704");
		}
		Map<String, String> given = new HashMap<>();
		try {
			JsonArray arr = JsonParser.parseString(p.get("list")).getAsJsonArray();
			for (JsonElement e : arr) {
				JsonObject o = e.getAsJsonObject();
				String id = o.has("id") && !o.get("id").isJsonNull() ? o.get("id").getAsString() : "";
				String ans = o.has("answer") && !o.get("answer").isJsonNull() ? o.get("answer").getAsString() : "";
				given.put(id, ans);
			}
		} catch (RuntimeException e) {
			return code("705");
		}
		int score = 0, correct = 0, graded = 0;
		for (Question q : paper.questions) {
			Boolean right = grade(q, given.containsKey(q.id) ? given.get(q.id) : "");
			if (right != null) {
				graded++;
				if (right) {
					correct++;
					score += q.score;
				}
			}
		}
		long now = System.currentTimeMillis();
		Long fetched = store.paperFetched.remove(u.userId + "|" + paper.id);
		Score s = new Score();
		s.examId = store.newId("e");
		s.userId = u.userId;
		s.courseId = c.id;
		s.lessonId = p.get("lessonId");
		s.paperId = paper.id;
		s.name = paper.name;
		s.type = "exam".equals(paper.kind) ? "1" : "2";
		s.objScore = p.get("objScore");
		s.score = score;
		s.total = paper.questions.size();
		s.correct = correct;
		s.wrong = graded - correct;
		s.rate = (graded == 0 ? 0 : Math.round(correct * 100f / graded)) + "%";
		s.time = now;
		s.duration = fetched == null ? 0 : (now - fetched) / 1000;
		store.scores.add(s);
		Map<String, Object> m = ok();
		m.put("examId", s.examId);
		m.put("score", String.valueOf(score));
		return m;
	}

	/** true right, false wrong or unanswered, null for a question that is not graded (short answer). */
	static Boolean grade(Question q, String given) {
		String key = q.answer == null ? "" : q.answer.trim();
		String ans = given.trim();
		switch (q.type) {
		case "1":
			return ans.equalsIgnoreCase(key);
		case "2":
			return sortedLetters(ans).equals(sortedLetters(key));
		case "3":
			boolean keyTrue = "对".equals(key);
			return ans.equals(keyTrue ? "true" : "false") || ans.equals(key);
		case "4":
			return key.isEmpty() ? null : Boolean.valueOf(ans.equalsIgnoreCase(key));
		default:
			return null;
		}
	}

	static String sortedLetters(String s) {
		List<String> parts = new ArrayList<>();
		for (String x : s.split(",")) {
			if (!x.trim().isEmpty()) {
				parts.add(x.trim().toUpperCase(Locale.ROOT));
			}
		}
		Collections.sort(parts);
		return String.join(",", parts);
	}

	List<Score> scoresOf(String userId, String courseId) {
		List<Score> list = new ArrayList<>();
		for (Score s : store.scores) {
			if (s.userId.equals(userId) && s.courseId.equals(courseId)) {
				list.add(s);
			}
		}
		list.sort(Comparator.comparingLong(s -> s.time));
		return list;
	}

	Map<String, Object> scoreList(Params p) {
		Course c = store.course(p.get("courseId"));
		if (c == null) {
			return code(p.get("courseId").isEmpty() ? "700" : "701");
		}
		List<Object> rows = new ArrayList<>();
		for (Score s : scoresOf(p.get("userId"), c.id)) {
			Lesson l = store.lesson(c, s.lessonId);
			rows.add(obj("examId", s.examId, "name", s.name, "type", s.type, "score", String.valueOf(s.score),
					"time", String.valueOf(s.time), "cName", c.name, "lessonName", l == null ? "" : l.name,
					"total", s.total, "correct", s.correct, "wrong", s.wrong, "rate", s.rate,
					"duration", String.valueOf(s.duration)));
		}
		return page(rows, p);
	}

	/** Exam (first attempt), make-up (best later attempt), homework average and the total from them. */
	Map<String, Object> scoreSum(Params p) {
		Course c = store.course(p.get("courseId"));
		if (c == null) {
			return code(p.get("courseId").isEmpty() ? "700" : "701");
		}
		Integer exam = null, makeUp = null;
		Map<String, Integer> bestWork = new LinkedHashMap<>();
		for (Score s : scoresOf(p.get("userId"), c.id)) {
			if ("1".equals(s.type)) {
				if (exam == null) {
					exam = s.score;
				} else {
					makeUp = makeUp == null ? s.score : Math.max(makeUp, s.score);
				}
			} else {
				bestWork.merge(s.paperId, s.score, Math::max);
			}
		}
		Integer usual = null;
		if (!bestWork.isEmpty()) {
			int sum = 0;
			for (int v : bestWork.values()) {
				sum += v;
			}
			usual = Math.round((float) sum / bestWork.size());
		}
		String total = "";
		if (exam != null) {
			int best = makeUp == null ? exam : Math.max(exam, makeUp);
			total = String.valueOf(usual == null ? best : Math.round(best * 0.7f + usual * 0.3f));
		}
		Map<String, Object> m = ok();
		m.put("cerName", c.certificate);
		m.put("couName", c.name);
		m.put("tScore", total);
		m.put("aScore", makeUp == null ? "" : String.valueOf(makeUp));
		m.put("eScore", exam == null ? "" : String.valueOf(exam));
		m.put("uScore", usual == null ? "" : String.valueOf(usual));
		m.put("credit", !total.isEmpty() && Integer.parseInt(total) > 60 ? c.credit : 0);
		return m;
	}

	// ---- notes ----

	Map<String, Object> noteList(Params p) {
		Course c = store.course(p.get("courseId"));
		if (c == null) {
			return code(p.get("courseId").isEmpty() ? "700" : "701");
		}
		List<Note> mine = new ArrayList<>();
		for (Note n : store.notes) {
			if (n.userId.equals(p.get("userId")) && n.courseId.equals(c.id)) {
				mine.add(n);
			}
		}
		mine.sort(Comparator.comparingLong((Note n) -> n.updateTime).reversed());
		List<Object> rows = new ArrayList<>();
		for (Note n : mine) {
			Lesson l = store.lesson(c, n.lessonId);
			rows.add(obj("id", n.id, "name", n.name, "content", n.content, "updateTime", String.valueOf(n.updateTime),
					"courseId", n.courseId, "lessonId", n.lessonId, "lessonName", l == null ? "" : l.name));
		}
		return page(rows, p);
	}

	Note note(String userId, String noteId) {
		for (Note n : store.notes) {
			if (n.id.equals(noteId) && n.userId.equals(userId)) {
				return n;
			}
		}
		return null;
	}

	Map<String, Object> noteEdit(Params p) {
		if (empty(p.get("title"), p.get("content"))) {
			return code("700");
		}
		Note n;
		if (!p.get("noteId").isEmpty()) {
			n = note(p.get("userId"), p.get("noteId"));
			if (n == null) {
				return code("708");
			}
		} else {
			Course c = store.course(p.get("courseId"));
			if (store.lesson(c, p.get("lessonId")) == null) {
				return code(empty(p.get("courseId"), p.get("lessonId")) ? "700" : "701");
			}
			n = new Note();
			n.id = store.newId("n");
			n.userId = p.get("userId");
			n.courseId = c.id;
			n.lessonId = p.get("lessonId");
			store.notes.add(n);
		}
		n.name = p.get("title");
		n.content = p.get("content");
		n.updateTime = System.currentTimeMillis();
		Map<String, Object> m = ok();
		m.put("noteId", n.id);
		return m;
	}

	Map<String, Object> noteDelete(Params p) {
		Note n = note(p.get("userId"), p.get("noteId"));
		if (n == null) {
			return code("708");
		}
		store.notes.remove(n);
		return ok();
	}

	// ---- questions and answers ----

	Map<String, Object> discussRow(Discussion d, String userId) {
		Course c = store.course(d.courseId);
		Lesson l = store.lesson(c, d.lessonId);
		User asker = store.user(d.userId);
		return obj("id", d.id, "name", d.name, "content", d.content, "askName", nameOf(d.userId),
				"photo", asker == null ? "" : photoOf(asker), "time", String.valueOf(d.time), "zanNum", d.zanNum,
				"replyNum", d.replies.size(), "isCollect", d.collectors.contains(userId) ? "1" : "2",
				"courseId", d.courseId == null ? "" : d.courseId, "lessonId", d.lessonId == null ? "" : d.lessonId,
				"courseName", c == null ? "" : c.name, "lessonName", l == null ? "" : l.name);
	}

	private List<Discussion> newestFirst() {
		List<Discussion> all = new ArrayList<>(store.seed.discussions);
		Collections.reverse(all); // of two asked in the same millisecond, the later one first
		all.sort(Comparator.comparingLong((Discussion d) -> d.time).reversed());
		return all;
	}

	Map<String, Object> discussList(Params p) {
		String userId = p.get("userId");
		boolean mine = "1".equals(p.get("mine"));
		List<Object> rows = new ArrayList<>();
		for (Discussion d : newestFirst()) {
			if (!mine || d.userId.equals(userId)) {
				rows.add(discussRow(d, userId));
			}
		}
		return page(rows, p);
	}

	Map<String, Object> collectList(Params p) {
		String userId = p.get("userId");
		List<Object> rows = new ArrayList<>();
		for (Discussion d : newestFirst()) {
			if (d.collectors.contains(userId)) {
				rows.add(discussRow(d, userId));
			}
		}
		return page(rows, p);
	}

	Map<String, Object> discussDetail(Params p) {
		Discussion d = store.discussion(p.get("askId"));
		if (d == null) {
			return code(p.get("askId").isEmpty() ? "700" : "701");
		}
		List<Object> rows = new ArrayList<>();
		int i = 0;
		for (Reply r : d.replies) {
			User u = store.user(r.userId);
			rows.add(obj("id", d.id + "_" + (++i), "askName", nameOf(r.userId), "photo", u == null ? "" : photoOf(u),
					"time", String.valueOf(r.time), "content", r.content));
		}
		return page(rows, p);
	}

	Map<String, Object> discussEdit(Params p) {
		if (empty(p.get("title"), p.get("content"))) {
			return code("700");
		}
		Discussion d;
		if (!p.get("discussId").isEmpty()) {
			d = store.discussion(p.get("discussId"));
			if (d == null) {
				return code("701");
			}
			if (!d.userId.equals(p.get("userId"))) {
				return code("704");
			}
		} else {
			Course c = store.course(p.get("courseId"));
			if (!p.get("courseId").isEmpty() && c == null
					|| !p.get("lessonId").isEmpty() && store.lesson(c, p.get("lessonId")) == null) {
				return code("701");
			}
			d = new Discussion();
			d.id = store.newId("d");
			d.userId = p.get("userId");
			d.courseId = p.get("courseId");
			d.lessonId = p.get("lessonId");
			d.time = System.currentTimeMillis();
			store.seed.discussions.add(d);
		}
		d.name = p.get("title");
		d.content = p.get("content");
		Map<String, Object> m = ok();
		m.put("discussId", d.id);
		return m;
	}

	Map<String, Object> discussReply(Params p) {
		Discussion d = store.discussion(p.get("discussId"));
		if (empty(p.get("discussId"), p.get("content"))) {
			return code("700");
		}
		if (d == null) {
			return code("701");
		}
		Reply r = new Reply();
		r.userId = p.get("userId");
		r.content = p.get("content");
		r.time = System.currentTimeMillis();
		d.replies.add(r);
		Map<String, Object> m = ok();
		m.put("replyNum", d.replies.size());
		return m;
	}

	Map<String, Object> collect(Params p, boolean on) {
		Discussion d = store.discussion(p.get("discussId"));
		if (d == null) {
			return code(p.get("discussId").isEmpty() ? "700" : "701");
		}
		if (on) {
			d.collectors.add(p.get("userId"));
		} else {
			d.collectors.remove(p.get("userId"));
		}
		return ok();
	}

	// ---- course table ----

	Map<String, Object> weekList(Params p) {
		List<Object> rows = new ArrayList<>();
		for (int w = 1; w <= 53; w++) {
			rows.add(obj("id", String.valueOf(w), "name", "第" + w + "周"));
		}
		return page(rows, p);
	}

	/** The user's classes in a week of the current week-year (weeks as Locale.US counts them: Sunday first). */
	Map<String, Object> plan(Params p) {
		String weekId = p.get("weekId").trim();
		if (weekId.isEmpty()) {
			return code("703");
		}
		int week = toInt(weekId, -1);
		if (week < 1 || week > 53) {
			return code("701");
		}
		User u = store.user(p.get("userId"));
		Calendar now = Calendar.getInstance(Locale.US);
		List<PlanEntry> entries = new ArrayList<>();
		for (PlanEntry e : store.seed.weekPlan) {
			if (store.enrolled(u, store.course(e.courseId))) {
				entries.add(e);
			}
		}
		entries.sort(Comparator.comparingInt((PlanEntry e) -> toInt(e.dWeek, 0)).thenComparingInt(e -> toInt(e.section, 0)));
		List<Object> rows = new ArrayList<>();
		for (PlanEntry e : entries) {
			Calendar day = Calendar.getInstance(Locale.US);
			day.clear();
			int d = toInt(e.dWeek, 1);
			day.setWeekDate(now.getWeekYear(), week, d == 7 ? Calendar.SUNDAY : d + 1);
			rows.add(obj("id", e.id + "_" + week, "cName", store.course(e.courseId).name, "sName", e.sName,
					"tName", e.tName, "dWeek", e.dWeek, "section", e.section,
					"year", String.valueOf(day.get(Calendar.YEAR)), "month", String.valueOf(day.get(Calendar.MONTH) + 1),
					"day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)), "week", String.valueOf(week)));
		}
		if (rows.isEmpty()) {
			// An empty week is an answer, not missing data: the screen then dates its header from weekId.
			Map<String, Object> m = ok();
			m.put("list", rows);
			return m;
		}
		return page(rows, p);
	}
}

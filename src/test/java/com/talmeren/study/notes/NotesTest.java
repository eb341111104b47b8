/*
 * Checks a course's notes screen against notes seeded on the test server: paging, a note's row and
 * detail, editing with validation, deleting, and the empty view. openNotes reaches the screen as a
 * user does, through login, the my tab, the notes entry and the course list. It launches each
 * screen from the intent the previous one started. The notes list keeps a header at position 0 and
 * a footer at its end, so notes sit from position 1 on, and rows subtracts both to count them.
 * After edits and deletes, the tests read the server's stored notes back through notesOf.
 */
package com.talmeren.study.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.home.NotesMain;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.notes.EditNotesAct;
import com.talmeren.study.ui.personal.notes.NotesAct;
import com.talmeren.study.ui.personal.notes.NotesDetailAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** A course's notes from the my page: the list with its pages, a note's detail, editing and deleting it. */
public class NotesTest extends StudyTestCase {

	/** Logs in and goes my page → 笔记 → the course; answers the notes screen of that course. */
	private static NotesAct openNotes(String loginName, String password, final String courseId) throws Exception {
		Intent home = login(loginName, password);
		HomeGroupAct group = launch(HomeGroupAct.class, home).get();
		((RadioButton) group.findViewById(R.id.home_radioBtn_my)).setChecked(true);
		// Idling after switching to the my tab makes the embedded my activity exist before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		MyAct my = (MyAct) group.getLocalActivityManager().getActivity("my");
		tap(my, R.id.my_act_relative_notes);
		Intent courses = nextStarted(my);
		assertEquals(MyCourseAct.class.getName(), courses.getComponent().getClassName());

		final MyCourseAct courseAct = launch(MyCourseAct.class, courses).get();
		final ListView courseList = (ListView) courseAct.findViewById(R.id.public_custom_listView);
		// The wait asks for more than two items. The search starts at position 1 because position
		// 0 holds no course, and courseId must be one of the listed courses.
		waitFor("the courses", () -> courseList.getAdapter() != null && courseList.getAdapter().getCount() > 2);
		int pos = 1;
		while (!courseId.equals(((CourseMain) courseList.getItemAtPosition(pos)).getId())) {
			pos++;
		}
		courseList.performItemClick(null, pos, 0);
		Intent notes = nextStarted(courseAct);
		assertEquals(NotesAct.class.getName(), notes.getComponent().getClassName());
		return launch(NotesAct.class, notes).get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.public_custom_listView);
	}

	/** Rows of notes the list holds, without its header and footer. */
	private static int rows(Activity a) {
		// For example, 20 notes with one header and one footer give an adapter count of 22 and 20
		// rows. With no adapter yet, the count is 0.
		ListView l = list(a);
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void listPagesAndOpensANote() throws Exception {
		// Note i is updated i days after t0 and the list is newest first, so row 1 holds note 21.
		// The first page has 20 rows, and the footer loads the 21st.
		long day = 24 * 3600 * 1000L;
		long t0 = 1700000000000L;
		for (int i = 1; i <= 21; i++) {
			server.addNote("u1001", "c1", "l101", "笔记" + i, "<p>内容" + i + "</p>", t0 + i * day);
		}
		final NotesAct act = openNotes("student", "123456", "c1");
		waitFor("the first page", () -> rows(act) == 20);
		ListView l = list(act);
		View row = l.getAdapter().getView(1, null, l);
		TextView name = (TextView) row.findViewById(R.id.notes_list_item_tv_name);
		TextView time = (TextView) row.findViewById(R.id.notes_list_item_tv_time);
		TextView content = (TextView) row.findViewById(R.id.notes_list_item_tv_content);
		assertEquals("笔记21", name.getText().toString());
		// The expected date is formatted from note 21's timestamp with the same yyyy-MM-dd pattern
		// and the default time zone.
		assertEquals("更新时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(t0 + 21 * day)), time.getText().toString());
		// The stored paragraph tags do not show in the row, and only the trimmed text is compared.
		assertEquals("内容21", content.getText().toString().trim());

		// the footer "more" at the end of the list
		l.getAdapter().getView(l.getCount() - 1, null, l).performClick();
		waitFor("the second page", () -> rows(act) == 21);
		// With the header at 0 and 21 notes after it, position 21 holds the oldest note.
		assertEquals("笔记1", ((NotesMain) l.getItemAtPosition(21)).getName());

		l.performItemClick(null, 21, 0);
		Intent detail = nextStarted(act);
		assertEquals(NotesDetailAct.class.getName(), detail.getComponent().getClassName());
		NotesDetailAct detailAct = launch(NotesDetailAct.class, detail).get();
		assertEquals("笔记1", ((TextView) detailAct.findViewById(R.id.notes_detail_act_tv_title)).getText().toString());
		assertEquals("内容1", ((TextView) detailAct.findViewById(R.id.notes_detail_act_tv_content)).getText().toString().trim());
		assertTrue(detailAct.findViewById(R.id.notes_detail_act_btn_edit).isShown());
	}

	/** Opens the course's first note from its list, as a user taps it; answers the detail screen. */
	private static NotesDetailAct openFirstNote(NotesAct act) {
		// Position 1 is the first note under the header, which is the newest in the list.
		list(act).performItemClick(null, 1, 0);
		return launch(NotesDetailAct.class, nextStarted(act)).get();
	}

	/**
	 * Filters the user's stored notes by course id. Each note is a map with keys such as id, name,
	 * content and lessonId.
	 */
	private static List<Map<String, String>> notesOf(String userId, String courseId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> n : server.notes(userId)) {
			if (courseId.equals(n.get("courseId"))) {
				out.add(n);
			}
		}
		return out;
	}

	/**
	 * Clicks the latest dialog's positive button and idles the main looper so the work the click
	 * queued runs.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editSavesTheNoteAndTheListShowsIt() throws Exception {
		// addNote answers the new note's id, which is later compared with the saved note to show
		// that the edit kept it.
		final String id = server.addNote("u1002", "c3", "l302", "旧标题", "<p>旧内容</p>", 1700000000000L);
		final NotesAct act = openNotes("lisi", "888888", "c3");
		waitFor("the note", () -> rows(act) == 1);
		NotesDetailAct detail = openFirstNote(act);
		tap(detail, R.id.notes_detail_act_btn_edit);
		Intent edit = nextStarted(detail);
		assertEquals(EditNotesAct.class.getName(), edit.getComponent().getClassName());
		final EditNotesAct editAct = launch(EditNotesAct.class, edit).get();
		assertEquals("编辑笔记", ((TextView) editAct.findViewById(R.id.base_title_tv_name)).getText().toString());
		assertEquals("旧标题", ((TextView) editAct.findViewById(R.id.edit_note_act_editDel_title)).getText().toString());
		assertEquals("旧内容", ((TextView) editAct.findViewById(R.id.edit_note_act_et_content)).getText().toString().trim());

		// The title is checked before the content. Both refusals are toasts shown at once, with no
		// wait.
		type(editAct, R.id.edit_note_act_editDel_title, "");
		tap(editAct, R.id.base_title_tv_right_submit);
		assertEquals("标题不能为空", lastToast());
		type(editAct, R.id.edit_note_act_editDel_title, "新标题");
		type(editAct, R.id.edit_note_act_et_content, "");
		tap(editAct, R.id.base_title_tv_right_submit);
		assertEquals("内容不能为空", lastToast());

		// The typed newline and less-than sign reach the server as a br tag and an escaped entity.
		// The editor later turns them back into the typed text.
		type(editAct, R.id.edit_note_act_et_content, "新内容\n1<2");
		tap(editAct, R.id.base_title_tv_right_submit);
		confirm();
		waitFor("the save", () -> editAct.isFinishing());
		assertEquals("提交成功", lastToast());
		Map<String, String> saved = notesOf("u1002", "c3").get(0);
		assertEquals(id, saved.get("id"));
		assertEquals("新标题", saved.get("name"));
		assertEquals("新内容<br>1&lt;2", saved.get("content"));
		// The edit keeps the note's lesson.
		assertEquals("l302", saved.get("lessonId"));
		// Saving also finishes the detail screen, and the list refreshes to show the new title.
		assertTrue(detail.isFinishing());
		waitFor("the list to show the change", () -> rows(act) == 1
				&& "新标题".equals(((NotesMain) list(act).getItemAtPosition(1)).getName()));

		// edited again, the note reads as it was typed
		NotesDetailAct again = openFirstNote(act);
		tap(again, R.id.notes_detail_act_btn_edit);
		EditNotesAct editAgain = launch(EditNotesAct.class, nextStarted(again)).get();
		assertEquals("新内容\n1<2", ((TextView) editAgain.findViewById(R.id.edit_note_act_et_content)).getText().toString().trim());
	}

	@Test
	public void deleteRemovesTheNote() throws Exception {
		// The second note is newer, so it is row 1, the one openFirstNote opens and deletes.
		server.addNote("u1002", "c1", "l101", "留下的笔记", "a", 1700000000000L);
		server.addNote("u1002", "c1", "l102", "要删的笔记", "b", 1700000100000L);
		final NotesAct act = openNotes("lisi", "888888", "c1");
		waitFor("the notes", () -> rows(act) == 2);
		final NotesDetailAct detail = openFirstNote(act);
		tap(detail, R.id.notes_detail_act_btn_delete);
		confirm();
		waitFor("the delete", () -> detail.isFinishing());
		assertEquals("删除成功", lastToast());
		assertEquals(1, notesOf("u1002", "c1").size());
		assertEquals("留下的笔记", notesOf("u1002", "c1").get(0).get("name"));
		// Idling lets the notes screen's refresh run before its rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(act));
		assertEquals("留下的笔记", ((NotesMain) list(act).getItemAtPosition(1)).getName());
	}

	@Test
	public void aCourseWithoutNotesSaysSo() throws Exception {
		final NotesAct act = openNotes("student", "123456", "c2");
		final View empty = act.findViewById(R.id.base_linear_empty);
		// Course c2 has no notes for this user, so the empty view shows.
		waitFor("the empty view", () -> empty.isShown());
		assertEquals("您还没有笔记", ((TextView) act.findViewById(R.id.view_empty_tv_empty)).getText().toString());
	}
}

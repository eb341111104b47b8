/*
 * Checks the note and question buttons of a playing lesson. Each button starts an editor through a
 * captured intent; the test types a title and content, submits, and confirms the dialog. It then
 * reads the test server to see that the entry kept the course and lesson that were playing, c1 and
 * l101.
 */
package com.talmeren.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talmeren.study.R;
import com.talmeren.study.ui.home.EditAnsQuesAct;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;
import com.talmeren.study.ui.personal.notes.EditNotesAct;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** A note and a question written from the lesson that plays. */
public class LessonNoteQuestionTest extends CourseTestCase {

	/**
	 * Opens c1 as the first seeded user and prepares v101, so lesson l101 is the one playing when
	 * a button is tapped.
	 */
	private CourseDetailFragmentAct playingLesson() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c1")).get();
		waitForVideo(act, "v101");
		prepared(video(act), 120000);
		return act;
	}

	@Test
	public void noteFromTheLessonIsStored() throws Exception {
		CourseDetailFragmentAct act = playingLesson();
		tap(act, R.id.course_detail_act_btn_edit);
		Intent intent = nextStarted(act);
		assertEquals(EditNotesAct.class.getName(), intent.getComponent().getClassName());

		final EditNotesAct edit = open(EditNotesAct.class, intent).get();
		assertEquals("新建笔记", text(edit, R.id.base_title_tv_name));
		type(edit, R.id.edit_note_act_editDel_title, "方针");
		type(edit, R.id.edit_note_act_et_content, "安全第一、预防为主、综合治理");
		tap(edit, R.id.base_title_tv_right_submit);
		// Submitting raises a confirmation; its positive button sends the note, and the editor
		// finishes once the save is done.
		tapDialog(R.id.dialog_positivebutton);
		waitFor("the note saved", edit::isFinishing);
		assertEquals("提交成功", lastToast());
		List<Map<String, String>> notes = server.notes("u1001");
		assertEquals(1, notes.size());
		assertEquals("c1", notes.get(0).get("courseId"));
		assertEquals("l101", notes.get(0).get("lessonId"));
		assertEquals("方针", notes.get(0).get("name"));
	}

	@Test
	public void questionFromTheLessonIsStoredAndLeadsToTheAnswers() throws Exception {
		CourseDetailFragmentAct act = playingLesson();
		tap(act, R.id.course_detail_act_btn_ques);
		Intent intent = nextStarted(act);
		assertEquals(EditAnsQuesAct.class.getName(), intent.getComponent().getClassName());

		final EditAnsQuesAct edit = open(EditAnsQuesAct.class, intent).get();
		// The source line shows the name of the playing lesson.
		assertEquals("第1课时 安全生产概述", text(edit, R.id.edit_ans_ques_act_tv_source));
		type(edit, R.id.edit_ans_ques_act_editDel_title, "安全帽什么时候要换？");
		type(edit, R.id.edit_ans_ques_act_et_content, "有裂纹的安全帽还能用吗？");
		tap(edit, R.id.base_title_tv_right_submit);
		tapDialog(R.id.dialog_positivebutton);
		// After the confirmation, a second dialog reports the posted question. Its positive button
		// closes the editor and starts the Q&A group.
		waitForDialog("疑问已发表");
		tapDialog(R.id.dialog_positivebutton);
		assertTrue(edit.isFinishing());
		assertEquals(DiscussGroupAct.class.getName(), nextStarted(edit).getComponent().getClassName());

		Map<String, String> asked = null;
		// The question is found by its title among everything the user has asked; if the title
		// repeats, the last match is used.
		for (Map<String, String> q : server.questions("u1001")) {
			if ("安全帽什么时候要换？".equals(q.get("name"))) {
				asked = q;
			}
		}
		assertEquals("c1", asked.get("courseId"));
		assertEquals("l101", asked.get("lessonId"));
	}
}

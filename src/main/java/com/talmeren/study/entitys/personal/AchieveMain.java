/*
 * Serializable result of one exam or assignment, followed by a nested course-level summary that
 * extends the common response fields. Every number, including score, counts, rate and time, is
 * held as a string, so callers have to parse it themselves.
 */
package com.talmeren.study.entitys.personal;

import com.talmeren.study.common.json.BaseResponResult;

import java.io.Serializable;

/**
 * 成绩返回实体：一次作业或考试的成绩
 */
public class AchieveMain implements Serializable {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String examId;//考试（测试）id
	private String name;//课时或测试名称
	private String type;//类型 1:考试 其他:作业
	private String score;//得分（整数）
	/**
	 * Time is kept as a string of milliseconds.
	 */
	private String time;//时间（毫秒）
	private String cName;//课程名称
	private String total;//总题数
	private String correct;//答对数
	private String wrong;//答错数
	private String rate;//正确率
	private String duration;//用时

	/**
	 * Only getters exist, so these values can be filled only by deserialization.
	 */
	public String getExamId() {
		return examId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getScore() {
		return score;
	}

	public String getTime() {
		return time;
	}

	public String getcName() {
		return cName;
	}

	public String getTotal() {
		return total;
	}

	public String getCorrect() {
		return correct;
	}

	public String getWrong() {
		return wrong;
	}

	public String getRate() {
		return rate;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * 课程成绩汇总返回实体
	 */
	public static class CourseAchieve extends BaseResponResult {

		/**
		 * Changing this value makes previously serialized summaries unreadable.
		 */
		private static final long serialVersionUID = 1L;

		private String cerName;//所属证书
		private String couName;//所属课程
		private String tScore;//总评成绩
		private String aScore;//补考成绩
		private String eScore;//考试成绩
		private String uScore;//平时成绩
		private String credit;//学分

		public String getCerName() {
			return cerName;
		}

		public String getCouName() {
			return couName;
		}

		/**
		 * The accessor keeps the field's lowercase-then-uppercase spelling, as do getaScore,
		 * geteScore and getuScore.
		 */
		public String gettScore() {
			return tScore;
		}

		public String getaScore() {
			return aScore;
		}

		public String geteScore() {
			return eScore;
		}

		public String getuScore() {
			return uScore;
		}

		/**
		 * Credit is a string like every other field here.
		 */
		public String getCredit() {
			return credit;
		}
	}
}

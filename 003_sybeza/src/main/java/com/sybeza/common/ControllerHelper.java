package com.sybeza.common;

import com.sybeza.doctor.bean.DateBean;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.servlet.http.HttpSession;

/**
 * Helpers the controllers share: random text for ids and passwords, today's date and time
 * in the formats the tables keep, a patient's age, the days of a week and a session's report file name.
 */
public class ControllerHelper {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random random = new SecureRandom();

	/** Random lower-case letters and digits, length characters long. */
	public static String randamText(int length) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < length; i++)
			text.append(CHARS.charAt(random.nextInt(CHARS.length())));
		return text.toString();
	}

	/** Today as yyyy-MM-dd. */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Full years from a yyyy-MM-dd birth date to today; "" when the date does not parse. */
	public static String getAge(String dob) {
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dob));
		} catch (ParseException e) {
			return "";
		}
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
			age--;
		return String.valueOf(age);
	}

	/**
	 * The seven days of the week that holds cal, from its first day: dateid 1..7,
	 * dateday the short day name ("Mon"), datetext the date as "Dec 14, 2026".
	 */
	public static List getAllDaysOfWeek(Calendar cal) {
		List dayList = new ArrayList();
		Calendar day = (Calendar) cal.clone();
		day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
		SimpleDateFormat textFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
		for (int i = 1; i <= 7; i++) {
			DateBean dateBean = new DateBean();
			dateBean.setDateid(i);
			dateBean.setDateday(dayFormat.format(day.getTime()));
			dateBean.setDatetext(textFormat.format(day.getTime()));
			dayList.add(dateBean);
			day.add(Calendar.DATE, 1);
		}
		return dayList;
	}

	/** Whether a chart record, kept for recordPatientid by recordPracticeid, is the given patient's in the session's practice. */
	public static boolean isRecordOf(Object recordPatientid, Object recordPracticeid, String patientid, String practiceid) {
		return String.valueOf(recordPatientid).equals(patientid) && String.valueOf(recordPracticeid).equals(practiceid);
	}

	/**
	 * The session's own report file in report/, named prefix, an underscore, a random UUID and .pdf; made at its first
	 * report and kept under attribute, so that no other user's report overwrites or finds it.
	 */
	public static String getReportName(HttpSession session, String attribute, String prefix) {
		String reportName = (String) session.getAttribute(attribute);
		if (reportName == null) {
			reportName = prefix + "_" + UUID.randomUUID() + ".pdf";
			session.setAttribute(attribute, reportName);
		}
		return reportName;
	}
}

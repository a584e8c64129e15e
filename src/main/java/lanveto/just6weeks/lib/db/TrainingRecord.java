package lanveto.just6weeks.lib.db;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One recorded training day. The date is kept as text in DATE_FORMAT, which sorts in time order
 * and holds neither ';' nor a newline. day is the 0-based day index; sets are the reps joined by
 * ", ".
 */
public class TrainingRecord {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private int id;
	private String dateString;
	private int day;
	private String sets;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(long millis) {
		dateString = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(millis));
	}

	/**
	 * Null when the stored text is not in DATE_FORMAT.
	 */
	public Date getDate() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateString, new ParsePosition(0));
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getSets() {
		return sets;
	}

	public void setSets(String sets) {
		this.sets = sets;
	}
}

package lanveto.just6weeks.lib.db;

/**
 * One weekly reminder of one program. dayOFWeek runs from 0 (Sunday) to 6 (Saturday). A new alarm
 * is off.
 */
public class Alarm {

	private int dayOFWeek;
	private int hour;
	private int minute;
	private boolean enable;

	public int getDayOFWeek() {
		return dayOFWeek;
	}

	public void setDayOFWeek(int dayOFWeek) {
		this.dayOFWeek = dayOFWeek;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int isEnableAsInteger() {
		return enable ? 1 : 0;
	}

	public void setEnableAsInteger(int enable) {
		this.enable = enable == 1;
	}
}

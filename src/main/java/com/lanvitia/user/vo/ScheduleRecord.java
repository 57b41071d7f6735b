package com.lanvitia.user.vo;

/**
 * String fields start null and priority starts at 0 until set.
 */
public class ScheduleRecord {

	private String id;
	private int priority;
	/**
	 * Start, end and weekdays are stored as given. Nothing checks their format or that start comes
	 * before end.
	 */
	private String startTime;
	private String endTime;
	private String weekdays;
	private String repeat;
	private String remark;
	
	public String getId() {
		return id;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPriority() {
		return priority;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setWeekdays(String weekdays) {
		this.weekdays = weekdays;
	}
	public String getWeekdays() {
		return weekdays;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
	
	
}

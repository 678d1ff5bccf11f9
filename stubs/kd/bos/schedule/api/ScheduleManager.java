// Stand-in for the schedule service's schedule manager interface.
package kd.bos.schedule.api;

public interface ScheduleManager {

	void enableSchedule(String scheduleId);
}

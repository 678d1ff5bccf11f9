// Stand-in for the schedule service's gray-group stop: records and logs the params it was given.
package kd.bos.schedule.utils;

import java.util.Map;

import org.slf4j.LoggerFactory;

public class ScheduleGrayGroup {

	private static Map<String, Object> stoppedParams;

	public static void stopGray(Map<String, Object> grayParams) {
		stoppedParams = grayParams;
		LoggerFactory.getLogger(ScheduleGrayGroup.class).info("stopGray {}", grayParams);
	}

	public static Map<String, Object> getStoppedParams() {
		return stoppedParams;
	}
}

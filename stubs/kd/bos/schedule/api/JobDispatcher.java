// Stand-in for the schedule service's job dispatcher interface.
package kd.bos.schedule.api;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

public interface JobDispatcher {

	String createJob(JobInfo job);

	String createPlan(PlanInfo plan);

	boolean deletePlan(String planId);

	boolean deleteJob(String jobId);

	String dispatch(JobInfo job);

	void stopTask(String taskId);

	TaskInfo queryTask(String taskId);

	List<TaskInfo> queryTask(List<String> taskIdList);

	int[] countNumOfExecute(String[] scheduleArray, Date endTime);

	List<ZonedDateTime[]> timelistOfExecute(String[] scheduleArray, Date endTime);

	ZonedDateTime[] nextExecuteTime(String[] scheduleArray);
}

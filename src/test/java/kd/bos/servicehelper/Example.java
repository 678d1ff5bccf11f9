/*
 * Drives both helpers as a caller would: reads the code manage type for the org set on the
 * thread's context, describes and registers a plan firing every 15 minutes, prints its next fire
 * time and its fire times up to an hour ahead, then dispatches a created job as a task and stops
 * that task.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.servicehelper.util.DevportalCommonUtil;

/**
 * Uses both helpers as a caller does; see README.
 */
public class Example {

	public static void main(String[] args) {
		RequestContext.get().setOrgId(100000L);
		System.out.println("code manage type: " + DevportalCommonUtil.getCodeManageType());

		String cron = "0 0/15 * * * ?";
		System.out.println("plan description:" + ScheduleServiceHelper.genPlanDesc(cron, null, null, 3));

		PlanInfo plan = new PlanInfo();
		plan.setCronExpression(cron);
		plan.setStartTime(new Date());
		// Plan queries take an array of ids and answer per id, hence the one-element array and the
		// lookup by id.
		String[] planIds = { ScheduleServiceHelper.createPlan(plan) };
		System.out.println("next execute time: " + ScheduleServiceHelper.queryNextExecuteTime(planIds).get(planIds[0]));
		Date inAnHour = new Date(System.currentTimeMillis() + 3600_000L);
		System.out.println("execute times within an hour: "
				+ Arrays.toString(ScheduleServiceHelper.queryTimelistOfExecute(planIds, inAnHour).get(planIds[0])));

		JobInfo job = new JobInfo();
		ScheduleServiceHelper.createJob(job);
		String taskId = ScheduleServiceHelper.dispatch(job);
		TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
		System.out.println("task of job " + task.getJobId() + ": " + task.getStatus());
		ScheduleServiceHelper.stopTask(taskId);
		System.out.println("after stopTask: " + ScheduleServiceHelper.queryTask(taskId).getStatus());
	}
}

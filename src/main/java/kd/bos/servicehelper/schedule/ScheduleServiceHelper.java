/*
 * Wraps the scheduling services obtained from ServiceFactory so callers can create jobs and plans,
 * dispatch and stop tasks, query task state and predicted run times, and switch schedule plans by
 * id or by application. Both service references are looked up lazily on first use and cached in
 * static fields shared by every call. Schedule ids for an application come from a direct SQL query
 * on the sys route that joins schedule, job and task-definition tables, and each id is then passed
 * to the schedule manager. genPlanDesc uses a Quartz cron trigger to compute upcoming fire times
 * and formats them into localized text.
 */
package kd.bos.servicehelper.schedule;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobDispatcher;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkService;

import org.quartz.TriggerUtils;
import org.quartz.impl.triggers.CronTriggerImpl;

@SdkService(name = "执行计划调度服务")
@KSObject
public class ScheduleServiceHelper {

	private static Log log = LogFactory.getLog(ScheduleServiceHelper.class);

	private static final String BOS_SERVICEHELPER = "bos-servicehelper";

	/**
	 * Cached dispatcher that stays null until getService first runs, then serves every job, plan
	 * and task call.
	 */
	private static JobDispatcher service = null;

	private static ScheduleManager scheduleManager = null;

	/**
	 * Looks up the manager only while the cached field is null, so later calls reuse the same
	 * instance without another ServiceFactory lookup.
	 */
	private static ScheduleManager getScheduleManager() {
		if (scheduleManager == null)// 非线程安全，但可重复赋值
			ScheduleServiceHelper.scheduleManager = ServiceFactory.getService(ScheduleManager.class);
		return ScheduleServiceHelper.scheduleManager;
	}

	private static JobDispatcher getService() {
		if (ScheduleServiceHelper.service == null)
			ScheduleServiceHelper.service = ServiceFactory.getService(JobDispatcher.class);
		return ScheduleServiceHelper.service;
	}

	@SdkInternal
	public static String createJob(JobInfo job) {
		return getService().createJob(job);
	}

	@SdkInternal
	public static String createPlan(PlanInfo plan) {
		return getService().createPlan(plan);
	}

	@SdkInternal
	public boolean deletePlan(String planId) {
		return getService().deletePlan(planId);
	}

	@SdkInternal
	public boolean deleteJob(String jobId) {
		return getService().deleteJob(jobId);
	}

	public static String dispatch(JobInfo job) {
		return getService().dispatch(job);
	}

	public static void stopTask(String taskId) {
		getService().stopTask(taskId);
	}

	public static TaskInfo queryTask(String taskId) {
		return getService().queryTask(taskId);
	}

	public static List<TaskInfo> queryTask(List<String> taskIdList) {
		return getService().queryTask(taskIdList);
	}

	/**
	 * .根据开始时间和执行策略 计算各scheduleId在endTime之前<b>预计</b>的执行次数
	 */
	@SdkInternal
	public static int[] countNumOfExecute(String[] scheduleArray, Date endTime) {
		return getService().countNumOfExecute(scheduleArray, endTime);
	}

	/**
	 * 根据开始时间和执行策略 计算各scheduleId在endTime之前<b>预计</b>的执行时刻
	 */
	@SdkInternal
	@Deprecated
	public static List<ZonedDateTime[]> timelistOfExecute(String[] scheduleArray, Date endTime) {
		return getService().timelistOfExecute(scheduleArray, endTime);
	}

	/**
	 * .根据开始时间和执行策略 计算各scheduleId在endTime之前<b>预计</b>的执行时刻，按scheduleId返回
	 */
	@SdkInternal
	public static Map<String, ZonedDateTime[]> queryTimelistOfExecute(String[] scheduleArray, Date endTime) {
		Map<String, ZonedDateTime[]> map = new HashMap<String, ZonedDateTime[]>();
		// An empty array returns an empty map without calling the service.
		if (scheduleArray.length == 0) {
			return map;
		}
		// The list is read by position, so element i must belong to scheduleArray[i]. A null entry
		// is stored as an empty array, so map values are never null, and a duplicate id keeps the
		// value from its last position.
		List<ZonedDateTime[]> list = timelistOfExecute(scheduleArray, endTime);
		for (int i = 0; i < scheduleArray.length; i++) {
			map.put(scheduleArray[i], list.get(i) == null ? new ZonedDateTime[0] : list.get(i));
		}
		return map;
	}

	/**
	 * .计算指定scheduleId的下一次执行时间
	 *
	 * @return 下一次执行时间
	 */
	@SdkInternal
	@Deprecated
	public static ZonedDateTime[] nextExecuteTime(String[] scheduleArray) {
		return getService().nextExecuteTime(scheduleArray);
	}

	/**
	 * .调度计划状态的切换
	 */
	@SdkInternal
	public static boolean enableSchedule(List<String> scheduleIds) throws Exception {
		try {
			// A null or empty list logs an error and returns false instead of throwing.
			if (scheduleIds == null || scheduleIds.size() == 0) {
				log.error("Error:Schedule***enableSchedule" + " scheduleIds is null or size equals zero"
						);
				return false;
			}
			// Ids are enabled one at a time. If one fails, the exception is logged and rethrown,
			// and the ids before it have already been passed to enableSchedule.
			for (String scheduleId : scheduleIds) {
				getScheduleManager().enableSchedule(scheduleId);
			}
		} catch (Exception e) {
			log.error("Error:Schedule***enableSchedule", e);
			throw e;
		}
		return true;
	}

	/**
	 * .对指定应用下已启用的调度计划执行状态切换
	 */
	@SdkInternal
	public static boolean enableScheduleByAppId(List<Object> appIdList) throws Exception {
		// The lookup runs outside the try block, so a query failure propagates without this
		// method's error log.
		List<Object> scheduleIds = getScheduleIdsByAppIds(appIdList);
		try {
			if (scheduleIds == null || scheduleIds.size() == 0) {
				log.error("Error:Schedule***enableSchedule" + " scheduleIds is null or size equals zero"
						);
				return false;
			}
			for (Object scheduleId : scheduleIds) {
				getScheduleManager().enableSchedule(scheduleId.toString());
			}
		} catch (Exception e) {
			log.error("Error:Schedule***enableSchedule", e);
			throw e;
		}
		return true;
	}

	/**
	 * Keeps only plans whose status column is '0' and whose task definition belongs to one of the
	 * given application ids, and returns their distinct plan ids (fid) in first-read order.
	 */
	private static List<Object> getScheduleIdsByAppIds(List<Object> appIdList) {
		SqlBuilder sqlSb = new SqlBuilder();

		// j1 代表执行计划视图
		sqlSb.append(
				"select  j1.fjobid as ftaskjobid, j1.fid,j1.fstarttime,j1.fendtime,j1.fplan,j1.frepeatmode,j1.fcyclenum,j1.fjobid,j1.fsfailnotify,j1.fssuccessnotify,j1.fsnotifytype,j1.fsmsgcontent,j1.fmsgreceiver,j1.fschprincipal,j1.fstimeout,");
		sqlSb.append(
				"t3.fjobtype,t3.ftaskclassname,t3.frunbyuserid,t3.fparams,t3.fnumber,t3.frunbyorgid,t3.frunbylang,t3.fconcurrent,t3.fstatus,t3.fstrategy,t3.frunmode,t3.fretrytime,t3.ftimeout,t3.fcanstop,");
		sqlSb.append(
				"t3n.fjobprincipal,t3n.ffailnotify,t3n.fsuccessnotify,t3n.fmsgcontent,t3n.fnotifytype,t3n.fcaption,t3n.fovertime,t3n.fjobmsgreceiver,");
		sqlSb.append("t4.fappid,t4.fclassname,t4.fclassname as ftaskclass");
		// The derived table j1 takes the entry's job number as the job id when it is present and
		// neither empty nor a single space, otherwise the plan's own job id. j1.fjobid then joins
		// to t_sch_job.
		sqlSb.append(" from ");
		// 执行计划视图
		sqlSb.append(
				"(select case when t2.fjobnumber is null  then  t1.fjobid when t2.fjobnumber = '' then t1.fjobid when t2.fjobnumber = ' ' then t1.fjobid else t2.fjobnumber end as fjobid,"
						+ "t1.fid,t1.fstarttime,t1.fendtime,t1.fplan,t1.frepeatmode,t1.fcyclenum,t1.fhost,t1.fstatus,"
						+ "t1n.fsfailnotify,t1n.fssuccessnotify,t1n.fsnotifytype,t1n.fmsgreceiver,t1n.fsmsgcontent,t1n.fschprincipal,t1n.fstimeout"
						+ " from t_sch_schedule as t1"
						+ " left outer join t_sch_schedule_n as t1n on t1.fid = t1n.fid "
						+ "left join t_sch_schedule_entry t2 on t1.fid = t2.fid) as j1 ");
		// 作业任务表
		sqlSb.append("left join t_sch_job t3 on j1.fjobid = t3.fid ")
				// 作业任务扩展表
				.append("left outer join t_sch_job_n as t3n on t3.fid = t3n.fid ")
				// 任务类系
				.append("left outer join t_sch_taskdefine as t4 on t4.fid = t3.ftaskdefineid ")
				.append("where j1.fstatus = '0'").append(" and ").appendIn("t4.fappid", appIdList);
		ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
			@Override
			public List<Object> handle(ResultSet rs) throws Exception {
				List<Object> result = new ArrayList<>();
				while (rs.next()) {
					Object rowId = rs.getObject("fid");
					// A plan with several entry rows yields several result rows, so ids already
					// collected are skipped. contains is a linear scan that keeps first-seen
					// order.
					if (!result.contains(rowId)) {
						result.add(rowId);
					}
				}
				return result;
			}
		};
		return DB.query(DBRoute.of("sys"), sqlSb, action);
	}

	/**
	 * .<b>计算指定scheduleId的下次执行时间，按scheduleId返回</b>
	 *
	 * @return 下次执行时间
	 */
	@SdkInternal
	public static Map<String, ZonedDateTime> queryNextExecuteTime(String[] scheduleArray) {
		// An empty array returns an immutable empty map. Otherwise entry i of the service result
		// is paired with scheduleArray[i], and a null time is kept as a null value.
		if (scheduleArray.length == 0)
			return Collections.emptyMap();
		Map<String, ZonedDateTime> map = new HashMap<>(scheduleArray.length);
		ZonedDateTime[] datas = getService().nextExecuteTime(scheduleArray);
		for (int i = 0; i < scheduleArray.length; i++) {
			map.put(scheduleArray[i], datas[i]);
		}
		return map;
	}

	public static void stopGray(Map<String, Object> grayParams) {
		// 通过反射调用灰度分组的停止逻辑
		try {
			// The class is loaded by name at run time. Any failure, such as the class not being
			// found or the target method throwing, is logged and swallowed, so the caller gets no
			// signal.
			Class<?> grayGroupClass = Class.forName("kd.bos.schedule.utils.ScheduleGrayGroup");
			Method method = grayGroupClass.getMethod("stopGray", Map.class);
			method.invoke(grayGroupClass, grayParams);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * 生成计划的描述
	 * 
	 * @param cron       执行timer，标准的cron 表达式
	 * @param startTime  开始时间，为空或早于当前时间时取当前时间
	 * @param endTime    结束时间，可为空
	 * @param numTimes   要预估的执行次数
	 * @return 预计执行时间的描述
	 */
	public static String genPlanDesc(String cron, Date startTime, Date endTime, int numTimes) {
		// Created per call, so concurrent calls never share a SimpleDateFormat, which is not
		// thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			CronTriggerImpl cronTrigger = new CronTriggerImpl();
			cronTrigger.setCronExpression(cron);
			Calendar now = Calendar.getInstance();
			// A null start, or one in the past, is moved to now, so only future times are listed.
			// For example, with the start set to yesterday, the time now 10:20 and an hourly cron
			// at minute 0, the first time listed is 11:00.
			if ((startTime == null) || (now.getTime().after(startTime))) {
				startTime = now.getTime();
			}
			cronTrigger.setStartTime(startTime);
			if (endTime != null) {
				// When the adjusted start is already after the end, no fire times are computed and
				// the empty-list text is returned.
				if (startTime.after(endTime)) {
					return appendFireTimes(Collections.emptyList());
				}
				cronTrigger.setEndTime(endTime);
			}
			// Computes up to numTimes fire times, fewer when the end time cuts the series short.
			// The null calendar means no dates are excluded.
			List<Date> dateList = TriggerUtils.computeFireTimes(cronTrigger, null, numTimes);
			List<String> dateStr = new ArrayList<>(10);
			for (Date date : dateList) {
				dateStr.add(dateFormat.format(date));
			}
			return appendFireTimes(dateStr);
		} catch (ParseException e) {
			log.error("cron error:{}", cron, e);
			throw new KDException(e,
					new ErrorCode("parseException", ResManager.loadKDString("\"cron表达式\"设置错误，请修改。", "ScheduleServiceHelper_1",
							BOS_SERVICEHELPER)));
		}
	}

	private static String appendFireTimes(List<String> dateStr) {
		String lineSeparator = System.getProperty("line.separator");
		StringBuilder descBuilder = new StringBuilder();
		// An empty list produces a line separator, the localized "plan no longer valid" message
		// and another line separator.
		if (dateStr.isEmpty()) {
			descBuilder.append(lineSeparator);
			descBuilder.append(ResManager.loadKDString("当前调度计划已失效。","ScheduleServiceHelper_2",BOS_SERVICEHELPER));
			descBuilder.append(lineSeparator);
		} else {
			// 预计最近%s次执行时间：
			descBuilder.append(lineSeparator);
			descBuilder.append(
					String.format(ResManager.loadKDString("预计最近%s次执行时间：", "ScheduleServiceHelper_3", BOS_SERVICEHELPER), dateStr.size()));
			descBuilder.append(lineSeparator);
			// Entries are joined with a comma plus \r\n, while the header lines use the platform
			// line separator.
			descBuilder.append(dateStr.stream().collect(Collectors.joining(",\r\n")));
		}

		return descBuilder.toString();
	}
}

create table if not exists t_bas_appparam (fappid varchar, forgid bigint, fviewtype varchar, fkey varchar, fvalue varchar);
create table if not exists t_sch_schedule (fid varchar primary key, fjobid varchar, fstarttime timestamp, fendtime timestamp,
  fplan varchar, frepeatmode varchar, fcyclenum int, fhost varchar, fstatus varchar);
create table if not exists t_sch_schedule_n (fid varchar, fsfailnotify varchar, fssuccessnotify varchar, fsnotifytype varchar,
  fmsgreceiver varchar, fsmsgcontent varchar, fschprincipal varchar, fstimeout int);
create table if not exists t_sch_schedule_entry (fid varchar, fjobnumber varchar);
create table if not exists t_sch_job (fid varchar primary key, fjobtype varchar, ftaskclassname varchar, frunbyuserid varchar,
  fparams varchar, fnumber varchar, frunbyorgid varchar, frunbylang varchar, fconcurrent varchar, fstatus varchar,
  fstrategy varchar, frunmode varchar, fretrytime int, ftimeout int, fcanstop varchar, ftaskdefineid varchar);
create table if not exists t_sch_job_n (fid varchar, fjobprincipal varchar, ffailnotify varchar, fsuccessnotify varchar,
  fmsgcontent varchar, fnotifytype varchar, fcaption varchar, fovertime int, fjobmsgreceiver varchar);
create table if not exists t_sch_taskdefine (fid varchar primary key, fappid varchar, fclassname varchar);

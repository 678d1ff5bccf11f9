// Stand-in for the schedule service's job.
package kd.bos.schedule.api;

public class JobInfo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

// Stand-in for the platform's request context: one per thread, the caller sets its org.
package kd.bos.context;

public class RequestContext {

	private static final ThreadLocal<RequestContext> current = ThreadLocal.withInitial(RequestContext::new);

	private long orgId;

	public static RequestContext get() {
		return current.get();
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}
}

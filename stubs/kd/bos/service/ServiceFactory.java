// Stand-in for the platform's service lookup: the implementation registered through META-INF/services.
package kd.bos.service;

import java.util.ServiceLoader;

public class ServiceFactory {

	public static <T> T getService(Class<T> type) {
		return ServiceLoader.load(type).findFirst()
				.orElseThrow(() -> new IllegalStateException("no implementation found for " + type.getName()));
	}
}

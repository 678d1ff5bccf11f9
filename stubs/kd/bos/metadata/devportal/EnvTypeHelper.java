// Stand-in for the platform's environment type: read from the system property env.type (Develop when unset).
package kd.bos.metadata.devportal;

public class EnvTypeHelper {

	public enum EnvType {
		Develop, Production
	}

	public static EnvType getCurrentEnvType() {
		return EnvType.valueOf(System.getProperty("env.type", "Develop"));
	}
}

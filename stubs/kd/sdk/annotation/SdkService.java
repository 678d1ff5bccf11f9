// Stand-in for the platform SDK's annotation that marks a public service.
package kd.sdk.annotation;

public @interface SdkService {
	String name();
}

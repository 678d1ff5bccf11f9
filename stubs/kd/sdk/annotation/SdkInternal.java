// Stand-in for the platform SDK's annotation that marks a member for internal use.
package kd.sdk.annotation;

public @interface SdkInternal {
}

// Stand-in for the platform's annotation that exposes a class to its script engine.
package kd.bos.script.annotations;

public @interface KSObject {
}

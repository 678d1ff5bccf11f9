// Stand-in for the platform's multi-language resources: no other language ships, so the text is returned.
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String resourceId, String project) {
		return text;
	}
}

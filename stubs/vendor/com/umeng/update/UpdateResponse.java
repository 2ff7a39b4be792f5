// Stand-in for the Umeng update SDK: the description of a newer version.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}

// Stand-in for the JPush push SDK's alias/tags callback; JPushInterface answers it with 0 (done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}

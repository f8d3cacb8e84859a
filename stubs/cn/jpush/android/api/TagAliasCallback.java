// Stand-in for the push service SDK: callback of setting the device's alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 is success; the alias and tags that were set. */
    void gotResult(int code, String alias, Set<String> tags);
}

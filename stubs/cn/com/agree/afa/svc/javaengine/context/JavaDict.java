/* Stand-in for the transaction engine (a host program, not rebuilt): its dictionary of named values. */
package cn.com.agree.afa.svc.javaengine.context;

import java.util.LinkedHashMap;

public class JavaDict extends LinkedHashMap<Object, Object> {

	public JavaDict() {
	}

	/** Takes keys and values in turn: key0, value0, key1, value1, ... */
	public JavaDict(Object[] keysAndValues) {
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			put(keysAndValues[i], keysAndValues[i + 1]);
	}

	public Object getItem(Object key) {
		return get(key);
	}

	public void setItem(Object key, Object value) {
		put(key, value);
	}

	public String getStringItem(Object key) {
		return getStringItem(key, null);
	}

	public String getStringItem(Object key, String defaultValue) {
		Object value = get(key);
		return value == null ? defaultValue : value.toString();
	}
}

// Plain stand-in for the Umeng push SDK (its native parts cannot load on a JVM):
// only the members the app calls. Aliases are kept in memory, alias type -> alias.
package com.umeng.message;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();
	private static final Map<String, String> aliases = Collections.synchronizedMap(new HashMap<String, String>());

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void enable() {
	}

	public boolean addAlias(String alias, String type) {
		aliases.put(type, alias);
		return true;
	}

	/** The alias last registered for the type, or null (for tests). */
	public static String getAlias(String type) {
		return aliases.get(type);
	}
}

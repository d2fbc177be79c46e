/*
 * Stand-in for the cocos2d-x engine's Java-to-Lua bridge (org.cocos2dx.lib): there is no Lua VM here, so
 * the string meant for the Lua function with that handle is printed as "lua[<handle>] <- <string>".
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("lua[" + luaFunctionId + "] <- " + value);
		// Always 0 here, whatever the string, while the engine's version is a native call into
		// Lua.
		return 0;
	}
}

/*
 * STAND-IN for the licence runtime, a server this project cannot have. It is not the real runtime:
 * every call is refused, nothing is invoked, and no key, setting or class lets a call through.
 */
package tv.iwonder.license.runtime;

public class IwHTTPRuntimeAPI {
	public static Object invokeRemoteReflectionAPI(String className, String method, String[] args) throws Exception {
		throw new SecurityException("IwHTTPRuntimeAPI: licence runtime refused " + className + "." + method + " (no licence runtime here)");
	}
}

/* Stand-in for the transaction engine (a host program, not rebuilt): the base of a transaction script. Logs to standard out. */
package cn.com.agree.afa.svc.javaengine;

import cn.com.agree.afa.svc.javaengine.context.JavaDict;
import cn.com.agree.afa.util.ExceptionUtils;

public abstract class JScript {

	protected JavaDict __REQ__;
	protected JavaDict __RSP__;

	private final Context context = new Context();
	private INode exceptionHandler;

	public JScript(JavaDict _REQ, JavaDict _RSP) {
		__REQ__ = _REQ;
		__RSP__ = _RSP;
	}

	protected void log(AppLogger.LogLevel level, String message) {
		System.out.println(level + " [" + __REQ__.getStringItem("__UUID__", "") + "] " + message);
	}

	protected void log(AppLogger.LogLevel level, Throwable throwable) {
		log(level, ExceptionUtils.toDetailString(throwable));
	}

	protected void logVar(AppLogger.LogLevel level, String name, Object value) {
		log(level, name + "=" + value);
	}

	protected void printTrace() {
		log(AppLogger.LogLevel.INFO, "thread " + Thread.currentThread().getName() + ", request keys " + __REQ__.keySet());
	}

	protected boolean canExecute(INode node) {
		return node != null && !(node instanceof EndNode);
	}

	protected void setExceptionHandler(INode handler) {
		exceptionHandler = handler;
	}

	protected INode getExceptionHandler(INode node) {
		return exceptionHandler != null ? exceptionHandler : node;
	}

	protected void gatherStat(String id, String name, int endType, long startTime) {
		log(AppLogger.LogLevel.INFO, "stat " + id + " " + name + " end type " + endType + ", "
				+ (System.currentTimeMillis() - startTime) + "ms");
	}

	protected void gatherStat(String id, String name, long startTime, String error) {
		log(AppLogger.LogLevel.INFO, "stat " + id + " " + name + " error " + error + ", "
				+ (System.currentTimeMillis() - startTime) + "ms");
	}

	protected Context getContext() {
		return context;
	}

	/** The transaction's context: when it was created. */
	public static class Context {

		private final long creationTime = System.currentTimeMillis();

		public long getCreationTime() {
			return creationTime;
		}
	}
}

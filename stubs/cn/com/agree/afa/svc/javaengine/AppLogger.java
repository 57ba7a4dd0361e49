/* Stand-in for the transaction engine (a host program, not rebuilt): its log levels. */
package cn.com.agree.afa.svc.javaengine;

public final class AppLogger {

	public enum LogLevel {
		ERROR(1), FLOW(2), INFO(3), VARIABLE(4);

		private final int level;

		LogLevel(int level) {
			this.level = level;
		}

		public static LogLevel valueOf(int level) {
			for (LogLevel logLevel : values())
				if (logLevel.level == level)
					return logLevel;
			throw new IllegalArgumentException("no log level " + level);
		}
	}
}

/* Stand-in for the transaction engine (a host program, not rebuilt): what a component returns. */
package cn.com.agree.afa.svc.javaengine;

import java.util.Arrays;
import java.util.List;

public class TCResult {

	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;

	private final int status;
	private final String errorCode;
	private final String errorMsg;
	private final List<Object> outputParams;

	private TCResult(int status, String errorCode, String errorMsg, List<Object> outputParams) {
		this.status = status;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.outputParams = outputParams;
	}

	public static TCResult newSuccessResult(Object... outputParams) {
		return new TCResult(SUCCESS, null, null, Arrays.asList(outputParams));
	}

	public static TCResult newFailureResult(String errorCode, String errorMsg) {
		return new TCResult(FAILURE, errorCode, errorMsg, null);
	}

	public int getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public List<Object> getOutputParams() {
		return outputParams;
	}
}

package tc.platform.k8s;

import cn.com.agree.afa.svc.javaengine.TCResult;
import cn.com.agree.afa.svc.javaengine.context.JavaDict;

/** Initialising components. */
public class P_Init {

	/** Success with one output param: a new empty JavaDict for the request's JSON. */
	public static TCResult P_setJsonDict() {
		return TCResult.newSuccessResult(new JavaDict());
	}
}

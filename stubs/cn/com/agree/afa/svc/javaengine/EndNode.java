/* Stand-in for the transaction engine (a host program, not rebuilt): the end points of a flow. */
package cn.com.agree.afa.svc.javaengine;

public final class EndNode implements INode {

	public static final EndNode EXCEPTION_END = new EndNode(0);
	public static final EndNode NORMAL_END = new EndNode(1);
	public static final EndNode SUSPEND_END = new EndNode(2);

	private final int type;

	private EndNode(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public INode execute() {
		return this;
	}
}

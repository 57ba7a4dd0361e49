/* Stand-in for the transaction engine (a host program, not rebuilt): a node of a transaction's flow. */
package cn.com.agree.afa.svc.javaengine;

public interface INode {

	/** Runs this node and returns the next one. */
	INode execute();
}

/*
 * Serves one HTTP request that returns the tag list for an image. It runs three steps in order:
 * unpack the JSON request body into a dict, call P_Communication.P_getTagList with its imageName,
 * and pack the result into an HTTP response. execute drives the steps, and each step runs its own
 * chain of nodes until canExecute stops it. Nodes pass data through shared keys: proxyJson and
 * proxyJsonStr in __REQ__, and resp and __SNDPCK__ in __RSP__. Each step clears the exception
 * handler and then installs its own FailEndNode, so errors end the step that raised them.
 */
package quanoRia.queryImageTagList;

import cn.com.agree.afa.jcomponent.GlobalErrorHolder;
import cn.com.agree.afa.svc.javaengine.AppLogger;
import cn.com.agree.afa.svc.javaengine.EndNode;
import cn.com.agree.afa.svc.javaengine.INode;
import cn.com.agree.afa.svc.javaengine.JScript;
import cn.com.agree.afa.svc.javaengine.TCResult;
import cn.com.agree.afa.svc.javaengine.context.JavaDict;
import cn.com.agree.afa.util.ExceptionUtils;

import java.util.List;

import tc.platform.P_HttpCodec;
import tc.platform.P_Json;
import tc.platform.k8s.P_Communication;
import tc.platform.k8s.P_Init;

public class TqueryImageTagList extends JScript {

	public TqueryImageTagList(JavaDict _REQ, JavaDict _RSP) {
		super(_REQ, _RSP);
	}

	/**
	 * Step that execute starts from. It is null before the first call and is set by a step that
	 * suspends, so a later call re-enters that step instead of restarting at UnpackStep.
	 */
	protected INode startStep;
	/**
	 * Time of the first call, kept across suspensions so the logged script time covers the whole
	 * transaction rather than only the last resumed run.
	 */
	protected long startTime;
	
	//获取下步逻辑
	protected INode getNextStep(int type){
		// Maps 1 to UnpackStep, 2 to QueryStep and 3 to PackStep, each a new instance. Any other
		// value yields null.
		INode nextNode = null;
		switch(type){
		case 1:
			nextNode = new UnpackStep();
			break;
		case 2:
			nextNode = new QueryStep();
			break;
		case 3:
			nextNode = new PackStep();
			break;
		default:break;
		}
		return nextNode;
	}
	
	/**
	 * Runs steps until canExecute rejects the current node, then logs either a suspension or the
	 * end of the transaction. It returns that node if it is an EndNode and EXCEPTION_END
	 * otherwise, so callers always receive an EndNode.
	 */
	public synchronized INode execute() {
		//取当前交易UUID
		String uuid=__REQ__.getStringItem("__UUID__","");
		//开始交易
		if (startStep == null) {
			startTime = System.currentTimeMillis();
			__REQ__.setItem("__TRADENAME__", "查询镜像的历史版本");
			log(AppLogger.LogLevel.INFO,"log start:"+uuid);
			log(AppLogger.LogLevel.INFO, "开始交易  queryImageTagList:查询镜像的历史版本");
			printTrace();
			if (__REQ__.getStringItem("__SESSION_ID__") != null) {
				log(AppLogger.LogLevel.INFO, "渠道请求ID:" + __REQ__.getStringItem("__SESSION_ID__")
						+ ",线程名:" + __REQ__.getStringItem("__THREAD_NAME__")
						+ ",本机地址:" + __REQ__.getStringItem("__LOCAL_IP__"));
			}
			// A non-null startStep means this call resumes a suspended transaction, so only the
			// first call initialises the timer and trade name.
			startStep = new UnpackStep();
		}
		// 唤醒交易
		else {
			log(AppLogger.LogLevel.INFO, "唤醒交易");
		}
        INode curNode;
	    curNode = startStep;
		// Each step's execute returns the next step from getNextStep, or the EndNode that finished
		// the chain.
		while ( canExecute( curNode ) )
		    curNode = curNode.execute();
		//挂起交易
		if (curNode == EndNode.SUSPEND_END) {
			log(AppLogger.LogLevel.INFO, "挂起交易");
		}
		//结束交易
		else {
		    log(AppLogger.LogLevel.INFO, "结束交易 queryImageTagList");
			// Example: startTime 1000, endTime 1250 and context creation 900 give a script time of
			// 250 and an app time of 350 milliseconds, both written back into __REQ__.
			long endTime = System.currentTimeMillis();
			long scriptExecutedTime = endTime - startTime;
			long appExecutedTime = endTime
					- getContext().getCreationTime();
			log(AppLogger.LogLevel.INFO, "脚本执行时间:" + scriptExecutedTime
					+ "毫秒");
			log(AppLogger.LogLevel.INFO, "交易处理时间:" + appExecutedTime
					+ "毫秒");
			__REQ__.setItem("__SCRIPT_EXECUTED_TIME__",
					scriptExecutedTime);
			__REQ__.setItem("__APP_EXECUTED_TIME__",
					appExecutedTime);
		}
		
		// A non-EndNode here, such as a null from getNextStep that canExecute rejected, is
		// reported as an exception end.
		if (curNode instanceof EndNode) {
			return curNode;
		}
		return EndNode.EXCEPTION_END;
	}
	
	
	/**
	 * Builds proxyJson and proxyJsonStr from the incoming request. Its nodes run in this order:
	 * StartNode, SetDefaultExceptionHandlerNode, SetJsonDictNode, ExtractRequestBodyNode,
	 * JsonToDictNode, and then FinishNode or FailEndNode.
	 */
	protected class UnpackStep implements INode {

		/**
		 * First node of the chain, created on the first run only. It is also where the chain
		 * re-enters when this step is resumed.
		 */
		protected INode startNode;
		
		protected long startTime;

		public INode execute() {
			
			// Clearing the handler here keeps a handler left by an earlier step from catching this
			// step's errors before SetDefaultExceptionHandlerNode installs its own.
			if (startNode == null) {
				startTime = System.currentTimeMillis();
				log(AppLogger.LogLevel.valueOf(2),"Step1 拆包");
				startNode = new StartNode();
				setExceptionHandler( null );
			}
			
            INode curNode;
    	    curNode = startNode;
    		while ( canExecute( curNode ) )
    		    curNode = curNode.execute();
    		
    		if ( curNode == EndNode.SUSPEND_END ) {
    		    // Records this step so the outer execute resumes here on its next call.
    		    startStep = this;
    			return curNode;
    		}
    		
    		if ( curNode instanceof EndNode ) {
    			gatherStat("Step1", "拆包", ((EndNode)curNode).getType(), startTime);
    		}
    		
    		// An end type of 1 continues to QueryStep, and 0 jumps straight to PackStep. Other
    		// types, and non-EndNodes, go back to the caller unchanged.
    		if ( curNode instanceof EndNode ) {
    			switch ( ((EndNode)curNode).getType() ) {
    			case 0:
    				return getNextStep(3);
    			case 1:
    				return getNextStep(2);
    			}
    		}
    		return curNode;
		}
		
		private class SetDefaultExceptionHandlerNode implements INode {

			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step1_Node1 默认逻辑错误委托");
				// From here until FailEndNode clears it, any node's error path goes to this step's
				// FailEndNode.
				setExceptionHandler( new FailEndNode() );
				log(AppLogger.LogLevel.valueOf(2),"将默认异常委托到Node4节点");
				return new SetJsonDictNode();
			}
		}
		
		private class FinishNode implements INode {

			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step1_Node2 正常结束");
				return EndNode.NORMAL_END;
			}

		}

		private class StartNode implements INode {

			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step1_Node3 开始");
				return new SetDefaultExceptionHandlerNode();
			}

		}

		/**
		 * Terminal failure node. It clears the handler so a failure is not redirected again, then
		 * ends the chain with EXCEPTION_END.
		 */
		private class FailEndNode implements INode {

			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step1_Node4 失败结束");
				setExceptionHandler( null );
				return EndNode.EXCEPTION_END;
			}

		}

		/**
		 * Gets a new dict from P_Init.P_setJsonDict and stores it as proxyJson. JsonToDictNode
		 * reads it later, so this node has to run before that one.
		 */
		private class SetJsonDictNode implements INode {
			
			private long startTime;

			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step1_Node5 设置jsonDict");
				startTime = System.currentTimeMillis();
				INode redirectNode;
				try {

					TCResult packResult = P_Init.P_setJsonDict();
					// A null component result counts as a failure, and control goes to whatever
					// getExceptionHandler returns for a fresh FailEndNode.
					if ( packResult == null ) {
						log(AppLogger.LogLevel.ERROR, "技术组件返回值不能为空");
						gatherStat("Step1_Node5", "设置jsonDict", startTime, "技术组件返回值不能为空");
						return getExceptionHandler(new FailEndNode());
					}
					int retVal = packResult.getStatus();
					log(AppLogger.LogLevel.valueOf(2), "逻辑返回值=" + retVal);
					// Any error code or message from the component is recorded as a global error
					// of kind "D", even when the status is success.
					if ( packResult.getErrorCode() != null
							|| packResult.getErrorMsg() != null ) {
						GlobalErrorHolder.setGlobalError("D", packResult.getErrorCode(), packResult.getErrorMsg());
					}
					List<?> packOutParam = packResult.getOutputParams();
					if ( packOutParam != null ) {
						// If output params are present there must be exactly one. If the list is
						// null, the node stores nothing but still goes on by status.
						if ( packOutParam.size() != 1 ) {
							log(AppLogger.LogLevel.ERROR, "出参的实参个数与形参个数不一致");
							gatherStat("Step1_Node5", "设置jsonDict", startTime, "出参的实参个数与形参个数不一致");
							return getExceptionHandler(new FailEndNode());
						}

						__REQ__.setItem("proxyJson", packOutParam.get(0));
						logVar(AppLogger.LogLevel.valueOf(4), "出参0", packOutParam.get(0));
					}
					
					gatherStat("Step1_Node5", "设置jsonDict", retVal, startTime);
					
					// Only status 1 moves on to ExtractRequestBodyNode; every other status takes
					// the exception-handler path.
					switch ( retVal ) {
					case 1://成功
						return new ExtractRequestBodyNode();
					default:redirectNode = getExceptionHandler(new FailEndNode());
					break;
					}
				} catch ( Throwable ex ) {
					//记录执行时间
					gatherStat("Step1_Node5", "设置jsonDict", startTime, ExceptionUtils.toDetailString(ex));
					// Anything thrown, including a failed cast, is recorded as global error "E".
					// It is rethrown wrapped in a RuntimeException only when no handler node is
					// available.
					GlobalErrorHolder.setGlobalError("E", "ACMP0E001",ex.toString());
					log(AppLogger.LogLevel.ERROR, ex); 
					redirectNode = getExceptionHandler(new FailEndNode());
					if (redirectNode == null) 
						throw new RuntimeException(ex.getMessage(), ex);
				}
				return redirectNode;
			}
		}
	
		/**
		 * Passes the proxyJson dict and the proxyJsonStr string to P_Json.strToDict. This needs
		 * both SetJsonDictNode and ExtractRequestBodyNode to have run first.
		 */
		private class JsonToDictNode implements INode {
			
			private long startTime;

			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step1_Node6 json串转换javaDict");
				startTime = System.currentTimeMillis();
				INode redirectNode;
				try {

					// A missing key gives null here. A value of the wrong type throws
					// ClassCastException, which the catch below handles.
					JavaDict Json = (JavaDict) __REQ__.getItem("proxyJson");
					logVar(AppLogger.LogLevel.valueOf(4), "入参0", Json);
					String JsonStr = (String) __REQ__.getItem("proxyJsonStr");
					logVar(AppLogger.LogLevel.valueOf(4), "入参1", JsonStr);

					TCResult packResult = P_Json.strToDict(Json, JsonStr);
					if ( packResult == null ) {
						log(AppLogger.LogLevel.ERROR, "技术组件返回值不能为空");
						gatherStat("Step1_Node6", "json串转换javaDict", startTime, "技术组件返回值不能为空");
						return getExceptionHandler(new FailEndNode());
					}
					int retVal = packResult.getStatus();
					log(AppLogger.LogLevel.valueOf(2), "逻辑返回值=" + retVal);
					if ( packResult.getErrorCode() != null
							|| packResult.getErrorMsg() != null ) {
						GlobalErrorHolder.setGlobalError("D", packResult.getErrorCode(), packResult.getErrorMsg());
					}
					
					// Output params of strToDict are not read; only the status decides whether
					// FinishNode follows.
					gatherStat("Step1_Node6", "json串转换javaDict", retVal, startTime);
					
					switch ( retVal ) {
					case 1://成功
						return new FinishNode();
					default:redirectNode = getExceptionHandler(new FailEndNode());
					break;
					}
				} catch ( Throwable ex ) {
					//记录执行时间
					gatherStat("Step1_Node6", "json串转换javaDict", startTime, ExceptionUtils.toDetailString(ex));
					GlobalErrorHolder.setGlobalError("E", "ACMP0E001",ex.toString());
					log(AppLogger.LogLevel.ERROR, ex); 
					redirectNode = getExceptionHandler(new FailEndNode());
					if (redirectNode == null) 
						throw new RuntimeException(ex.getMessage(), ex);
				}
				return redirectNode;
			}
		}

		/**
		 * Unpacks the whole __REQ__ as UTF-8 through P_HttpCodec.P_unpackRequest and keeps the
		 * single output as proxyJsonStr.
		 */
		private class ExtractRequestBodyNode implements INode {
			
			private long startTime;

			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step1_Node7 提取请求报文体");
				startTime = System.currentTimeMillis();
				INode redirectNode;
				try {

					JavaDict req = __REQ__;
					log(AppLogger.LogLevel.valueOf(4),
							"入参0=__REQ__");
					String charset = "UTF-8";
					logVar(AppLogger.LogLevel.valueOf(4), "入参1",
							charset);

					TCResult packResult = P_HttpCodec
							.P_unpackRequest(req, charset);
					if ( packResult == null ) {
						log(AppLogger.LogLevel.ERROR, "技术组件返回值不能为空");
						gatherStat("Step1_Node7", "提取请求报文体", startTime, "技术组件返回值不能为空");
						return getExceptionHandler(new FailEndNode());
					}
					int retVal = packResult.getStatus();
					log(AppLogger.LogLevel.valueOf(2), "逻辑返回值=" + retVal);
					if ( packResult.getErrorCode() != null
							|| packResult.getErrorMsg() != null ) {
						GlobalErrorHolder.setGlobalError("D", packResult.getErrorCode(), packResult.getErrorMsg());
					}
					List<?> packOutParam = packResult.getOutputParams();
					if ( packOutParam != null ) {
						if ( packOutParam.size() != 1 ) {
							log(AppLogger.LogLevel.ERROR, "出参的实参个数与形参个数不一致");
							gatherStat("Step1_Node7", "提取请求报文体", startTime, "出参的实参个数与形参个数不一致");
							return getExceptionHandler(new FailEndNode());
						}

						__REQ__.setItem("proxyJsonStr", packOutParam.get(0));
						logVar(AppLogger.LogLevel.valueOf(4), "出参0", packOutParam.get(0));
					}
					
					gatherStat("Step1_Node7", "提取请求报文体", retVal, startTime);
					
					switch ( retVal ) {
					case 1://成功
						// On success control goes to JsonToDictNode, which parses the string
						// stored just above.
						return new JsonToDictNode();
					default:redirectNode = getExceptionHandler(new FailEndNode());
					break;
					}
				} catch ( Throwable ex ) {
					//记录执行时间
					gatherStat("Step1_Node7", "提取请求报文体", startTime, ExceptionUtils.toDetailString(ex));
					GlobalErrorHolder.setGlobalError("E", "ACMP0E001",ex.toString());
					log(AppLogger.LogLevel.ERROR, ex); 
					redirectNode = getExceptionHandler(new FailEndNode());
					if (redirectNode == null) 
						throw new RuntimeException(ex.getMessage(), ex);
				}
				return redirectNode;
			}
		}
	
	}
	
	 
	/**
	 * Looks up the image's tags. Its chain runs StartNode, SetDefaultExceptionHandlerNode,
	 * GetTagListNode, and then FinishNode or FailEndNode.
	 */
	protected class QueryStep implements INode 
	{
	
		protected INode startNode;
		
		protected long startTime;
	
		public INode execute() 
		{
			
			if ( startNode == null ) 
			{
				startTime = System.currentTimeMillis();
				log(AppLogger.LogLevel.valueOf(2),"Step2 查询");
				startNode = new StartNode();
				// Resets the handler left over from UnpackStep, whose FailEndNode may still be
				// installed after a normal finish.
				setExceptionHandler( null );
			}
	
	        INode curNode;
		    curNode = startNode;
			while ( canExecute( curNode ) )
			    curNode = curNode.execute();
			
			if ( curNode == EndNode.SUSPEND_END ) {
			    startStep = this;
				return curNode;
			}
			
			if ( curNode instanceof EndNode ) {
				gatherStat("Step2", "查询", ((EndNode)curNode).getType(), startTime);
			}
			
			if ( curNode instanceof EndNode ) {
				// Only end type 1 moves on to PackStep. Any other end, including EXCEPTION_END,
				// goes back to execute without packing a response.
				switch ( ((EndNode)curNode).getType() ) {
				case 1:
					return getNextStep(3);
				}
			}
			return curNode;
		}
		
		private class StartNode implements INode {
	
			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step2_Node1 开始");
				return new SetDefaultExceptionHandlerNode();
			}
		}
		
		private class SetDefaultExceptionHandlerNode implements INode {
	
			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step2_Node2 默认逻辑错误委托");
				setExceptionHandler( new FailEndNode() );
				log(AppLogger.LogLevel.valueOf(2),"将默认异常委托到Node4节点");
				return new GetTagListNode();
			}
		}
		
		/**
		 * Reads imageName from the parsed proxyJson, calls P_Communication.P_getTagList, and keeps
		 * the single output in __RSP__ under resp for PackResponseNode.
		 */
		private class GetTagListNode implements INode {
		
			private long startTime;
	
			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step2_Node3 获取镜像的tag列表");
				startTime = System.currentTimeMillis();
				INode redirectNode;
				try 
				{
	
					// If proxyJson is absent, the getItem call below throws NullPointerException,
					// which goes down the catch path.
					JavaDict proxyJson = (JavaDict) __REQ__.getItem("proxyJson");
					String imageName = (String) proxyJson
							.getItem("imageName");
					logVar(AppLogger.LogLevel.valueOf(4), "入参0",
							imageName);
	
					TCResult packResult = P_Communication
							.P_getTagList(imageName);
					if ( packResult == null ) {
						log(AppLogger.LogLevel.ERROR, "技术组件返回值不能为空");
						gatherStat("Step2_Node3", "获取镜像的tag列表", startTime, "技术组件返回值不能为空");
						return getExceptionHandler(new FailEndNode());
					}
					int retVal = packResult.getStatus();
					log(AppLogger.LogLevel.valueOf(2), "逻辑返回值=" + retVal);
					if ( packResult.getErrorCode() != null
							|| packResult.getErrorMsg() != null ) {
						GlobalErrorHolder.setGlobalError("D", packResult.getErrorCode(), packResult.getErrorMsg());
					}
					List<?> packOutParam = packResult.getOutputParams();
					if ( packOutParam != null ) {
						if ( packOutParam.size() != 1 ) {
							log(AppLogger.LogLevel.ERROR, "出参的实参个数与形参个数不一致");
							gatherStat("Step2_Node3", "获取镜像的tag列表", startTime, "出参的实参个数与形参个数不一致");
							return getExceptionHandler(new FailEndNode());
						}
	
						// Stored in __RSP__ rather than __REQ__, and PackResponseNode reads it
						// back from there.
						__RSP__.setItem("resp", packOutParam.get(0));
						logVar(AppLogger.LogLevel.valueOf(4), "出参0", packOutParam.get(0));
					}
					
					gatherStat("Step2_Node3", "获取镜像的tag列表", retVal, startTime);
					
					switch ( retVal ) 
					{
					case 1://成功
						return new FinishNode();
					// Any status other than 1, including a failed lookup, goes to the handler and
					// ends this step without a response body.
					default:redirectNode = getExceptionHandler(new FailEndNode());break;
					
					}
				} 
				catch ( Throwable ex ) 
				{
					//记录执行时间
					gatherStat("Step2_Node3", "获取镜像的tag列表", startTime, ExceptionUtils.toDetailString(ex));
					GlobalErrorHolder.setGlobalError("E", "ACMP0E001",ex.toString());
					log(AppLogger.LogLevel.ERROR, ex); 
					redirectNode = getExceptionHandler(new FailEndNode());
					if (redirectNode == null) 
						throw new RuntimeException(ex.getMessage(), ex);
				}
				return redirectNode;
			}
		}
		
		private class FailEndNode implements INode {
	
			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step2_Node4 失败结束");
				setExceptionHandler( null );
				return EndNode.EXCEPTION_END;
			}

		}

		private class FinishNode implements INode 
		{
	
			@Override
			public INode execute() 
			{
				log(AppLogger.LogLevel.valueOf(2),"Step2_Node5 正常结束");
				return EndNode.NORMAL_END;
			}
	
		}
	
	}
	
	 
	/**
	 * Builds the outgoing HTTP response from resp. It is reached after QueryStep succeeds, or
	 * straight from UnpackStep when that step ends with type 0.
	 */
	protected class PackStep implements INode 
	{
	
		protected INode startNode;
		
		protected long startTime;
	
		public INode execute() 
		{
			
			if ( startNode == null ) 
			{
				startTime = System.currentTimeMillis();
				log(AppLogger.LogLevel.valueOf(2),"Step3 拼包");
				startNode = new StartNode();
				setExceptionHandler( null );
			}
	
	        INode curNode;
		    curNode = startNode;
			while ( canExecute( curNode ) )
			    curNode = curNode.execute();
			
			if ( curNode == EndNode.SUSPEND_END ) {
			    startStep = this;
				return curNode;
			}
			// The statistic always records type 1, whatever end node the chain produced. The node
			// itself is then returned to execute.
			gatherStat("Step3", "拼包", 1, startTime);
			
			return curNode;
		}
		
		private class StartNode implements INode {
	
			@Override
			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step3_Node1 开始");
				return new SetDefaultExceptionHandlerNode();
			}
		}
		
		private class SetDefaultExceptionHandlerNode implements INode {
	
			@Override
			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step3_Node2 默认逻辑错误委托");
				setExceptionHandler( new FailEndNode() );
				log(AppLogger.LogLevel.valueOf(2),"将默认异常委托到Node4节点");
				// PackResponseNode is the only working node, and FinishNode follows it on success.
				return new PackResponseNode();
			}
		}
		
		/**
		 * Calls P_HttpCodec.packResponse with status "200", a JSON content-type header, resp as
		 * the body, UTF-8 and a null location, and keeps the output in __SNDPCK__.
		 */
		private class PackResponseNode implements INode 
		{
		
			private long startTime;
	
			public INode execute() 
			{
				log(AppLogger.LogLevel.valueOf(2),"Step3_Node3 HTTP响应报文拼包");
				startTime = System.currentTimeMillis();
				INode redirectNode;
				try 
				{
	
					String statusCode = "200";
					logVar(AppLogger.LogLevel.valueOf(4), "入参0",
							statusCode);
					JavaDict headers = new JavaDict(new Object[]{"content-type",
							"application/json"});
					logVar(AppLogger.LogLevel.valueOf(4), "入参1",
							headers);
					// Cast to String: a resp of another type throws ClassCastException. When the
					// tag lookup was skipped, resp is null and the body passed on is null.
					String body = (String) __RSP__.getItem("resp");
					logVar(AppLogger.LogLevel.valueOf(4), "入参2",
							body);
					String characterCode = "UTF-8";
					logVar(AppLogger.LogLevel.valueOf(4), "入参3",
							characterCode);
					String location = null;
					logVar(AppLogger.LogLevel.valueOf(4), "入参4", location);
	
					TCResult packResult = P_HttpCodec.packResponse(
							statusCode, headers, body, characterCode, location);
					if ( packResult == null ) {
						log(AppLogger.LogLevel.ERROR, "技术组件返回值不能为空");
						gatherStat("Step3_Node3", "HTTP响应报文拼包", startTime, "技术组件返回值不能为空");
						return getExceptionHandler(new FailEndNode());
					}
					int retVal = packResult.getStatus();
					log(AppLogger.LogLevel.valueOf(2), "逻辑返回值=" + retVal);
					if ( packResult.getErrorCode() != null
							|| packResult.getErrorMsg() != null ) {
						GlobalErrorHolder.setGlobalError("D", packResult.getErrorCode(), packResult.getErrorMsg());
					}
					List<?> packOutParam = packResult.getOutputParams();
					if ( packOutParam != null ) {
						if ( packOutParam.size() != 1 ) {
							log(AppLogger.LogLevel.ERROR, "出参的实参个数与形参个数不一致");
							gatherStat("Step3_Node3", "HTTP响应报文拼包", startTime, "出参的实参个数与形参个数不一致");
							return getExceptionHandler(new FailEndNode());
						}
	
						// The single packed output is stored under __SNDPCK__ in __RSP__.
						__RSP__.setItem("__SNDPCK__", packOutParam
								.get(0));
						logVar(AppLogger.LogLevel.valueOf(4), "出参0", packOutParam.get(0));
					}
					
					gatherStat("Step3_Node3", "HTTP响应报文拼包", retVal, startTime);
					
					switch ( retVal ) 
					{
					case 1://成功
						return new FinishNode();
					default:redirectNode = getExceptionHandler(new FailEndNode());
					break;
					}
				} 
				catch ( Throwable ex ) 
				{
					//记录执行时间
					gatherStat("Step3_Node3", "HTTP响应报文拼包", startTime, ExceptionUtils.toDetailString(ex));
					GlobalErrorHolder.setGlobalError("E", "ACMP0E001",ex.toString());
					log(AppLogger.LogLevel.ERROR, ex); 
					redirectNode = getExceptionHandler(new FailEndNode());
					// As in the other nodes, the error is rethrown only when getExceptionHandler
					// returns null. Otherwise execution goes on at the returned node.
					if (redirectNode == null) 
						throw new RuntimeException(ex.getMessage(), ex);
				}
				return redirectNode;
			}
		}
		
		private class FailEndNode implements INode {
	
			@Override
			public INode execute() {
				log(AppLogger.LogLevel.valueOf(2),"Step3_Node4 失败结束");
				setExceptionHandler( null );
				return EndNode.EXCEPTION_END;
			}

		}
	
		private class FinishNode implements INode 
		{
			
			@Override
			public INode execute() 
			{
				log(AppLogger.LogLevel.valueOf(2),"Step3_Node5 正常结束");
				return EndNode.NORMAL_END;
			}
	
		}
	
	}
	
	
}

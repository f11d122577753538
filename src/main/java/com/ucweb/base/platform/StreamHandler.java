package com.ucweb.base.platform;

/**
 * 定义对 IO 流的处理逻辑。
 */
public interface StreamHandler<Input, Result> {
	
	/* 
	 * 注意：
	 *   传入的 Input/Output 可能为空（因为可能存在 IO 异常）
	 *   所以，在具体处理逻辑中应该对 Input/Output 进行判空处理。
	 */
	Result handle(final Input stream, final Object... params);
	
	/**
	 * In the tasks here, handle runs in the background and onResult on the main thread.
	 */
	void onResult(final Result result);
}

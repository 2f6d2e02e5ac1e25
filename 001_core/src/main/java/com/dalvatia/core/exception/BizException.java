/*
 * Unchecked business exception; the constructors take a message, a cause or both and pass them to
 * RuntimeException.
 */
package com.dalvatia.core.exception;

/**
 * 业务异常，消息直接提示给用户
 */
public class BizException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BizException(String message) {
		super(message);
	}

	public BizException(Throwable cause) {
		super(cause);
	}

	public BizException(String message, Throwable cause) {
		super(message, cause);
	}
}

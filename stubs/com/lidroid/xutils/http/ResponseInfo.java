// Stand-in for the xUtils ResponseInfo: not the real library; holds a request's result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result here; xUtils' ResponseInfo also carries the status and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

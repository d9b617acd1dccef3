package jp.co.velralio.advop.ecoinfo.wrapper.common;

/**
 * A request's options: for now its headers.
 */
public class Request {

	/**
	 * Starts empty. setHeader may replace it with null, which build treats as no headers.
	 */
	private RequestHeader header = new RequestHeader();

	public void setHeader(RequestHeader header) {
		this.header = header;
	}

	public RequestHeader getHeader() {
		return header;
	}
}

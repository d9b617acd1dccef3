/*
 * Supplies the REST service's address and timeouts: the scheme is fixed at construction, while
 * host and port are read from system properties on every call, so a property set later takes
 * effect. Timeouts are in milliseconds, 30 s to connect and 60 s to read.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.client;

/**
 * The device's own REST service: localhost on the scheme's port. The system properties
 * "ecoinfo.rest.host" and "ecoinfo.rest.port.<scheme>" point it elsewhere.
 */
public class BasicRestContext implements RestContext {

	private static final int CONNECTION_TIMEOUT = 30 * 1000;
	private static final int SO_TIMEOUT = 60 * 1000;

	private final String scheme;

	public BasicRestContext() {
		this("http");
	}

	public BasicRestContext(String scheme) {
		this.scheme = scheme;
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public String getHost() {
		return System.getProperty("ecoinfo.rest.host", "localhost");
	}

	@Override
	public int getPort() {
		String port = System.getProperty("ecoinfo.rest.port." + scheme);
		if (port != null) {
			// A property value that is not a number throws NumberFormatException here.
			return Integer.parseInt(port);
		}
		return "https".equals(scheme) ? 443 : 80;
	}

	@Override
	public int getConnectionTimeout() {
		return CONNECTION_TIMEOUT;
	}

	@Override
	public int getSoTimeout() {
		return SO_TIMEOUT;
	}
}

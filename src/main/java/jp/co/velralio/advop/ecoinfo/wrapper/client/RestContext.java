/*
 * Connection settings a client reads: scheme, host, port and two timeouts.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.client;

public interface RestContext {

	public String getScheme();

	public String getHost();

	public int getPort();

	public int getConnectionTimeout();

	public int getSoTimeout();
}

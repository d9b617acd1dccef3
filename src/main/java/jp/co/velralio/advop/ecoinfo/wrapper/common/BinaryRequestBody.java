/*
 * Request body that supplies its content as a stream of stated size.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.common;

import java.io.InputStream;

public interface BinaryRequestBody extends RequestBody {

	public InputStream getInputStream();

	public int getSize();

}

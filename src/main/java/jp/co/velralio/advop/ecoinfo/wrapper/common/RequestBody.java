/*
 * Body a request sends, given as a content type plus string content.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.common;

public interface RequestBody {

	public String getContentType();

	public String toEntityString();
}

/*
 * Marker type with no methods; it only groups response body classes.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.common;

public interface ResponseBody {
}

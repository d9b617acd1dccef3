/*
 * Fetches an eco count for a user and an eco message over REST, sending productId as the
 * X-Application-Id header on each request. Failures are logged and reported to the caller as null.
 * getEcoCount retries only on HTTP 503, sleeping between attempts, while getEcoMessage makes a
 * single attempt.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

import jp.co.velralio.advop.ecoinfo.resource.EcoCount;
import jp.co.velralio.advop.ecoinfo.resource.EcoMessage;
import jp.co.velralio.advop.ecoinfo.wrapper.Counter;
import jp.co.velralio.advop.ecoinfo.wrapper.Property;
import jp.co.velralio.advop.ecoinfo.wrapper.client.BasicRestContext;
import jp.co.velralio.advop.ecoinfo.wrapper.client.RestResponse;
import jp.co.velralio.advop.ecoinfo.wrapper.common.ErrorResponseBody;
import jp.co.velralio.advop.ecoinfo.wrapper.common.InvalidResponseException;
import jp.co.velralio.advop.ecoinfo.wrapper.common.Request;
import jp.co.velralio.advop.ecoinfo.wrapper.common.RequestHeader;
import jp.co.velralio.advop.ecoinfo.wrapper.common.Response;

public class EcoInfoSSDKClient {

	// Log出力用タグ
	private static final String TAG = "W_Eco:" + EcoInfoSSDKClient.class.getSimpleName();

	private static final int RESPONSE_CODE_SYSTEM_BUSY = 503;
	// 最大リトライ回数（回）
	private static final int MAX_RETRY_NUM = 30;
	// 1回あたりの処理待ち時間（ミリ秒）
	private static final int INTERVAL = 2000;

	// Responseのコード
	private int statusCode = 0;
	// 503対策　リトライ
	private boolean mRetryOver503 = false;

	private final String productId;

	/**
	 * コンストラクタ
	 * @param productId プロダクトID
	 */
	public EcoInfoSSDKClient(final String productId){
		this.productId=productId;

	}

	/**
	 * エコカウントを取得
	 * @param userId ユーザID
	 * @return エコカウント
	 */
	public EcoCount getEcoCount(final String userId){
		RequestHeader reqHeader = getRequestHeader();
		Request request = new Request();
		request.setHeader(reqHeader);

		BasicRestContext context = new BasicRestContext("https");
		Counter counter = new Counter(context);

		EcoCount body=null;
		Response<EcoCount> response = null;

		int retryNum = 0;
		// The loop ends only with a response or a return. retryNum counts attempts, including the
		// first one.
		while(response==null){
			try {
				retryNum++;
				response = counter.getEcoCount(request, userId);

			} catch(InvalidResponseException ire) {
				// Responseコードが503だった場合のみリトライを行う
				Log.w(TAG, "getEcoCount. InvalidResponseException");
				logOutputErrorResponse(ire);
				RestResponse restResponse = ire.getResponse();
				if(restResponse != null && RESPONSE_CODE_SYSTEM_BUSY == restResponse.getStatusCode()) {
					// Gives up when the 30th attempt also gets 503, after 29 sleeps of 2000 ms, so
					// the calling thread can block for about 58 seconds plus request time.
					// mRetryOver503 then stays true, so the next call returns null on its first
					// 503 without waiting. Only a call that gets a response clears the flag.
					if(mRetryOver503 || MAX_RETRY_NUM <= retryNum) {
						// 503対策リトライオーバー
						Log.w(TAG, "getEcoCount failed. code:" + RESPONSE_CODE_SYSTEM_BUSY + ", retryOver:" + retryNum);
						mRetryOver503 = true;
						return null;
					} else {
						// Only the first 503 is logged, which keeps the log short during a long
						// retry run.
						if( retryNum < 2){
							Log.w(TAG, "getEcoCount failed. code:" + RESPONSE_CODE_SYSTEM_BUSY + ", retryNum:" + retryNum);
						}
						SystemClock.sleep(INTERVAL);
					}
				} else {
					// 503以外のエラーレスポンスは再度通信を行わない
					return null;
				}

			} catch (IOException ioe) {
				Log.w(TAG, "getEcoCount. IOException");
				logOutputErrorResponse(ioe);
				return null;
			} catch (IllegalStateException ise) {
				Log.w(TAG, "getEcoCount. IllegalStateException");
				logOutputErrorResponse(ise);
				return null;
			} finally {
				// Runs after every attempt, so statusCode holds the code of the last attempt even
				// when null is returned.
				statusCode = counter.getStatusCode();
				Log.i(TAG, "getEcoCount. statusCode:" + statusCode);
			}
		}
		// 503対策
		mRetryOver503 = false;

		body = response.getBody();

		if(body!=null){
			Log.i(TAG, "getEcoCount:" + body.toString()+", retryNum:" + retryNum);
		}else{
			Log.i(TAG, "getEcoCount:" + null+", retryNum:" + retryNum);
		}
		return body;
	}

	/**
	 * エコメッセージを取得
	 * @return エコメッセージ
	 */
	public EcoMessage getEcoMessage(){
		RequestHeader reqHeader = getRequestHeader();
		Request request = new Request();
		request.setHeader(reqHeader);

		BasicRestContext context = new BasicRestContext();
		Property property = new Property(context);

		EcoMessage body=null;
		Response<EcoMessage> response = null;

		try {
			response = property.getEcoMessage(request);

		} catch(InvalidResponseException ire) {
			Log.w(TAG, "getEcoMessage. InvalidResponseException");
			logOutputErrorResponse(ire);
			return null;

		} catch (IOException ioe) {
			Log.w(TAG, "getEcoMessage. IOException");
			logOutputErrorResponse(ioe);
			return null;
		} catch (IllegalStateException ise) {
			Log.w(TAG, "getEcoMessage. IllegalStateException");
			logOutputErrorResponse(ise);
			return null;
		} finally {
			statusCode = property.getStatusCode();
			Log.i(TAG, "getEcoMessage. statusCode:" + statusCode);
		}

		// response is non-null here because every catch branch returns.
		body = response.getBody();

		if(body!=null){
			Log.i(TAG, "getEcoMessage:" + body.toString());
		}else{
			Log.i(TAG, "getEcoMessage:" + null);
		}

		return body;
	}

	/**
	 * CATSクライアントのリクエストヘッダにつけるX-APPLICATION-IDを取得
	 * @return プロダクトIDを入れたヘッダ
	 */
	private RequestHeader getRequestHeader(){

		RequestHeader header = new RequestHeader();
		// Every request from this client carries the product ID under this header name.
		header.put("X-Application-Id",productId);

		return header;
	}

	/**
	 * エラーログ出力
	 *
	 * @param e
	 *            原因のException
	 */
	private void logOutputErrorResponse(final Exception e) {
		// For invalid responses, logs the error code and then one line per error with its message
		// ID and message. Other exceptions log their message together with the stack trace.
		if (e instanceof InvalidResponseException) {
			InvalidResponseException ire = (InvalidResponseException) e;
			Log.e("", "", ire);
			StringBuffer buf = new StringBuffer();
			buf.append("Request failed.").append("\n");
			buf.append("  ").append("Error code = ").append(ire.getStatusCode()).append("\n");
			if (ire.hasBody()) {
				ErrorResponseBody errorBody = ire.getBody();
				ErrorResponseBody.ErrorsArray errorsArray = errorBody.getErrors();
				Iterator<ErrorResponseBody.Errors> itr = errorsArray.iterator();
				while (itr.hasNext()) {
					ErrorResponseBody.Errors errors = itr.next();
					buf.append("    ").append(errors.getMessageId()).append(" : ")
											.append(errors.getMessage()).append("\n");
				}
			}
			Log.e("", buf.toString());
			buf.delete(0, buf.length());
		} else {
			Log.e("", e.getMessage(), e);
		}
	}



}

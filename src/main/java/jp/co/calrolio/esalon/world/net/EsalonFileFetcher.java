/*
 * Builds request URLs from the server name and directory strings held by EsalonApplication, then
 * runs them through four private workers. fetchWithHeaders and sendRequest issue GETs with Apache
 * HttpClient, uploadFile posts a multipart file, and downloadToFile uses HttpURLConnection.
 * Response bodies go to copyStreamToFile (line-based text) or copyBytesToFile (raw bytes), and
 * header values go to writeLinesToFile; each of these overwrites its target file. Network and file
 * failures are caught and reported as int codes. Each worker creates and shuts down its own client
 * or connection per call, so no connection state is shared between calls.
 */
package jp.co.calrolio.esalon.world.net;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import android.graphics.Point;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import jp.co.calrolio.esalon.world.app.EsalonApplication;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EsalonFileFetcher {
	BufferedWriter writer = null;

	/**
	 * httpの一連の処理を行う
	 *
	 * @param urlString API呼び出し文字列
	 * @param saveFile 書き込みファイル
	 * @param headerFile 書き込みヘッダーファイル
	 * @return int 取得に成功した場合(実行結果ヘッダーが0以外の場合も含む)は-1、取得に失敗した場合は以下のint値を返す
	 * 31: HTTPエラー発生
	 * 32: タイムアウト、503エラー、Exception発生
	 * 33: 書き込みエラー、インターネット接続でエラー、OutOfMemoryError発生
	 */
	private int fetchWithHeaders(String urlString, File saveFile, File headerFile) {
		// Starts at 32, so an exception reaching only the generic Exception branch returns 32; a
		// response without an execrtn header is one such case.
		int rtnCode = 32;
		HttpClient client = null;

		try {
			// Httpクライアント生成
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Connect and socket read timeouts are both 10 seconds; going past either lands in the
			// exception branches below.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			// リクエストパラメーター生成
			HttpGet get = new HttpGet(urlString);
			HttpResponse response = client.execute(get);

			int statusCode = response.getStatusLine().getStatusCode();
			Header header;
			String headerValue;
			if (HttpStatus.SC_OK == statusCode) {
				// 状態コード:200
				Header[] headers = response.getHeaders("execrtn");
				// Only the first execrtn header is read; if the header is absent the array is
				// empty, the index throws, and the generic Exception branch leaves the code at 32.
				headerValue = headers[0].getValue();
				// Any execrtn other than "0" still yields -1 below, but neither file is written,
				// so callers see success with both files untouched.
				if (headerValue.equals("0")) {
					// 正常取得
					// ヘッダーを取得、書き込み
					header = response.getFirstHeader("h_num");
					Header r_header = response.getFirstHeader("r_num");
					// The header file is written only when both counts are present, and a failed
					// write there is not reported; the body is saved regardless.
					if (header != null && r_header != null) {
						String h_num = header.getValue();
						String r_num = r_header.getValue();
						writeLinesToFile(new String[]{h_num, r_num}, headerFile);
					}

					// The body is saved as text through copyStreamToFile, so line endings become
					// \n; a failed copy maps to 33.
					if (!copyStreamToFile(response.getEntity().getContent(), saveFile)) {
						// エラー発生
						rtnCode = 33;
					} else {
						// 正常取得
						rtnCode = -1;
					}
				} else {
					// 実行結果が0以外
					rtnCode = -1;
				}
			} else {
				// httpエラー発生
				switch(statusCode){
				// 503 is grouped with timeouts as 32, and every other non-200 status gives 31.
				case HttpStatus.SC_SERVICE_UNAVAILABLE:
					// 503エラー発生
					rtnCode = 32;
					break;
				default:
					// その他のHTTPエラー発生
					rtnCode = 31;
					break;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Httpコネクション、もしくは通信タイムアウト
			rtnCode = 32;
		} catch (UnknownHostException e) {
			// 接続エラー発生
			rtnCode = 33;
		} catch (ClientProtocolException e) {
			// 接続エラー発生
			rtnCode = 33;
		} catch (SocketTimeoutException e) {
			// 接続エラー発生
			rtnCode = 33;
		} catch (IOException e) {
			// 接続エラー発生
			rtnCode = 33;
		} catch (Exception e) {
			// Exception発生
		} catch (OutOfMemoryError e) {
			// OutOfMemoryエラー発生
			rtnCode = 33;
		} finally {
			// Shutting down the connection manager releases the connection whether the request
			// succeeded, failed or threw.
			if (client != null) {
				// Connectionを切断
				client.getConnectionManager().shutdown();
			}
		}

		return rtnCode;
	}

	/**
	 * @param urlString
	 * @param srcFile
	 * @param dstFile
	 * @param boundsFile
	 * @return int 実行結果ヘッダーの値(正常時は0)、失敗した場合は以下のint値を返す
	 * 3: 書き込みエラー、Exception、OutOfMemoryError発生
	 * 31: HTTPエラー発生
	 * 32: タイムアウト、503エラー発生
	 * 33: インターネット接続でエラー発生
	 */
	private int uploadFile(String urlString, File srcFile, File dstFile, File boundsFile) {
		// No default is set here; every path below either assigns it or returns directly.
		int rtnCode;
		HttpClient client = null;

		try {
			// Httpクライアント生成
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			// リクエストパラメーター生成
			HttpPost post = new HttpPost(urlString);
			MultipartEntity entity = new MultipartEntity();
			// The source file is sent as the single multipart part named upfile.
			entity.addPart("upfile", new FileBody(srcFile));
			post.setEntity(entity);

			HttpResponse response = client.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			String headerValue;
			if (HttpStatus.SC_OK == statusCode) {
				// 状態コード:200
				Header[] headers = response.getHeaders("execrtn");
				headerValue = headers[0].getValue();
				// A non-numeric execrtn throws NumberFormatException, which is caught below as 3;
				// a missing header throws from the index and also ends as 3.
				int headerInt = Integer.valueOf(headerValue);
				// 実行結果の値をそのまま返す
				rtnCode = headerInt;
				switch(headerInt){
				case 0:
					// 正常取得
					// ヘッダーを取得、書き込み
					Header p1xHeader = response.getFirstHeader("P1X");
					Header p1yHeader = response.getFirstHeader("P1Y");
					Header p2xHeader = response.getFirstHeader("P2X");
					Header p2yHeader = response.getFirstHeader("P2Y");

					// All four corner values must be present; if any is missing, nothing is
					// written and 3 is returned even though the server reported 0.
					if (p1xHeader != null && p1yHeader != null
							&& p2xHeader != null && p2yHeader != null) {
						String p1x = p1xHeader.getValue();
						String p1y = p1yHeader.getValue();
						String p2x = p2xHeader.getValue();
						String p2y = p2yHeader.getValue();
						// The bounds file gets four lines in the order P1X, P1Y, P2X, P2Y, and it
						// is written before the image, so a failure here skips saving the body.
						if (!writeLinesToFile(new String[]{p1x, p1y, p2x, p2y}, boundsFile)) {
							return 3;
						}

						// The response body is saved byte for byte as dstFile; on success the code
						// stays at 0.
						if (!copyBytesToFile(response.getEntity().getContent(), dstFile)) {
							// エラー発生
							return 3;
						}
					} else {
						// エラー発生
						return 3;
					}
					break;
				}
			} else {
				// httpエラー発生
				switch(statusCode){
				case HttpStatus.SC_SERVICE_UNAVAILABLE:
					// 503エラー発生
					rtnCode = 32;
					break;
				default:
					// その他のHTTPエラー発生
					rtnCode = 31;
					break;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Httpコネクション、もしくは通信タイムアウト
			rtnCode = 32;
		} catch (UnknownHostException e) {
			// 接続エラー発生
			rtnCode = 33;
		} catch (ClientProtocolException e) {
			// 接続エラー発生
			rtnCode = 33;
		} catch (SocketTimeoutException e) {
			// 接続エラー発生
			rtnCode = 33;
		} catch (IOException e) {
			// 接続エラー発生
			rtnCode = 33;
		} catch (Exception e) {
			// Exception発生
			rtnCode = 3;
		} catch (OutOfMemoryError e) {
			// OutOfMemoryエラー発生
			rtnCode = 3;
		} finally {
			if (client != null) {
				// Connectionを切断
				client.getConnectionManager().shutdown();
			}
		}

		return rtnCode;
	}

	/**
	 * @param urlString
	 * @param file
	 * @param isImage trueならバイナリ、falseならテキストとして書き込む
	 * @return int 取得に成功した場合は-1、取得に失敗した場合は以下のint値を返す
	 * 23: 書き込みエラー、想定外の応答、Exception発生
	 * 25: 404エラー発生
	 * 27: OutOfMemoryError発生
	 * 32: タイムアウト発生
	 * 33: インターネット接続でエラー発生
	 */
	private int downloadToFile(String urlString, File file, boolean isImage) {
		// 23 is the fallback for a failed write, for any status other than 200 or 404, and for
		// exceptions that reach the generic Exception branch.
		int rtnCode = 23;
		HttpURLConnection urlConnection = null;

		try {
			urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			// connect() opens the connection so getResponseCode can read the status; the body
			// stream is only requested for a 200.
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			switch(urlConnection.getResponseCode()) {
			case HttpStatus.SC_OK:
				// インターネット接続OK
				boolean success;
				// isImage picks the copy mode: true copies raw bytes, false rewrites the body line
				// by line as text.
				if (isImage) {
					success = copyBytesToFile(urlConnection.getInputStream(), file);
				} else {
					success = copyStreamToFile(urlConnection.getInputStream(), file);
				}
				// 書き込み成功
				if (success) {
					rtnCode = -1;
					return rtnCode;
				}
				// 書き込み失敗
				return rtnCode;
			case HttpStatus.SC_NOT_FOUND:
				rtnCode = 25;
				return rtnCode;
			// Statuses other than 200 and 404, for example 500, return 23.
			default:
				return rtnCode;
			}
		} catch (ConnectTimeoutException e) {
			// Httpコネクション、もしくは通信タイムアウト
			rtnCode = 32;
		} catch (UnknownHostException e) {
			// インターネット接続エラー発生
			rtnCode = 33;
		} catch (ClientProtocolException e) {
			// インターネット接続エラー発生
			rtnCode = 33;
		} catch (SocketTimeoutException e) {
			// インターネット接続エラー発生
			rtnCode = 33;
		} catch (IOException e) {
			// インターネット接続エラー発生
			rtnCode = 33;
		} catch (Exception e) {
			// 不測の例外
		} catch (OutOfMemoryError e) {
			// OutOfMemoryエラー発生
			rtnCode = 27;
		} finally {
			if (urlConnection != null) {
				try {
					// This runs on every exit, including the early returns inside the switch,
					// because finally runs before a return completes.
					urlConnection.disconnect();
				} catch (Exception e) {
					// 切断時の例外は無視する
				}
			}
		}

		return rtnCode;
	}

	/**
	 * リクエストを送信する
	 * @param urlString
	 */
	private void sendRequest(String urlString) {
		HttpClient client = null;
		try {
			// Httpクライアント生成
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			// リクエストパラメーター生成
			HttpGet get = new HttpGet(urlString);
			HttpResponse response = client.execute(get);

			// Nothing is returned to the caller: the status and execrtn value are read but not
			// used, and every exception and OutOfMemoryError is swallowed.
			int statusCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				// 状態コード:200
				Header[] headers = response.getHeaders("execrtn");
				String headerValue = headers[0].getValue();
			}
		} catch (Exception e) {
			// 失敗は無視する
		} catch (OutOfMemoryError e) {
			// 失敗は無視する
		} finally {
			if (client != null) {
				// Connectionを切断
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * @param is
	 * @param outputFile
	 * @return
	 */
	private boolean copyStreamToFile(InputStream is, File outputFile) {
		BufferedReader reader = null;
		BufferedWriter writer = null;

		try {
			// The writer is opened first, so if the output file cannot be created, is is still
			// non-null and is closed in finally.
			writer = new BufferedWriter(new FileWriter(outputFile, false));
			// InputStreamReader without a charset decodes with the platform default, and
			// FileWriter encodes with the same default.
			reader = new BufferedReader(new InputStreamReader(is));
			// 以降はreaderを閉じればストリームも閉じられる
			is = null;

			String str;
			// readLine drops each line terminator and one \n is written back, so \r\n becomes \n
			// and a last line without a terminator gains one; an empty stream leaves an empty
			// file.
			while((str = reader.readLine()) != null)
			{
				writer.write(str);
				writer.write("\n");
			}

		} catch(Exception e) {
			// 書き込みに失敗した場合はダウンロード失敗とみなす
			return false;
		} catch(OutOfMemoryError e) {
			return false;
		} finally{
			// Closing the writer flushes its buffer, so a copy that fails partway still leaves the
			// text read so far on disk.
			if( writer != null ){
				try{
					writer.close();
				}catch(IOException e){
					/* do nothing*/
				}
			}
			if( reader != null ){
				try{
					reader.close();
				}catch(IOException e){
					/* do nothing*/
				}
			}
			if( is != null ){
				try{
					is.close();
				}catch(IOException e){
					/* do nothing*/
				}
			}
		}

		// Reached only when no exception occurred; the catch branches return false after finally
		// has closed the streams.
		return true;
	}

	/**
	 * @param lines
	 * @param outputFile
	 * @return
	 */
	private boolean writeLinesToFile(String[] lines, File outputFile) {
		BufferedWriter writer = null;
		try {
			// Overwrites outputFile with one value per line; a null element makes write throw, and
			// false is returned with the earlier lines already written.
			writer = new BufferedWriter(new FileWriter(outputFile, false));
			for (int i = 0; i < lines.length; i++) {
				writer.write(lines[i]);
				writer.write("\n");
			}
		} catch(Exception e) {
			// 書き込みに失敗した場合は失敗とみなす
			return false;
		} catch(OutOfMemoryError e) {
			return false;
		} finally{
			if( writer != null ){
				try{
					writer.close();
				}catch(IOException e){
					/* do nothing*/
				}
			}
		}

		return true;
	}

	/**
	 * @param is
	 * @param outputFile
	 * @return
	 */
	private boolean copyBytesToFile(InputStream is, File outputFile) {
		BufferedOutputStream writer = null;
		BufferedInputStream reader = null;

		try {
			writer = new BufferedOutputStream(new FileOutputStream(outputFile, false));
			reader = new BufferedInputStream(is);
			// 以降はreaderを閉じればストリームも閉じられる
			is = null;

			int current;
			// Copies one byte per read call; both streams are buffered, so the socket and disk are
			// not touched for every byte.
			while((current = reader.read()) != -1)
			{
				writer.write(current);
			}

		} catch(Exception e) {
			// 書き込みに失敗した場合はダウンロード失敗とみなす
			return false;
		} catch(OutOfMemoryError e) {
			return false;
		} finally{
			if( writer != null ){
				try{
					writer.close();
				}catch(IOException e){
					/* do nothing*/
				}
			}
			if( reader != null ){
				try{
					reader.close();
				}catch(IOException e){
					/* do nothing*/
				}
			}
			if( is != null ){
				try{
					is.close();
				}catch(IOException e){
					/* do nothing*/
				}
			}
		}

		return true;
	}

	/**
	 * 画像をアップロードする
	 * @param srcFile
	 * @param chinPoint
	 * @param dstFile
	 * @param boundsFile
	 * @return
	 */
	public int uploadPhoto(File srcFile, Point chinPoint, File dstFile, File boundsFile) {
		// chinPoint.x follows the doc dir directly, so that dir is expected to end with the first
		// query parameter name; y goes in chin_y.
		final String urlString = EsalonApplication.getName()
				+ EsalonApplication.getDocDir()
				+ chinPoint.x
				+ "&chin_y=" + chinPoint.y;
		// Returns uploadFile's code: the server's execrtn value (0 on success), or 3, 31, 32 or
		// 33.
		return uploadFile(urlString, srcFile, dstFile, boundsFile);
	}

	/**
	 * リストを取得する
	 * @param dstFile
	 * @param headerFile
	 * @param gender
	 * @param hairLength
	 * @param order
	 * @param thema
	 * @return
	 */
	public int downloadList(File dstFile, File headerFile, boolean[] gender, boolean[] hairLength, int order, int thema) {
		StringBuilder sbUrlString = new StringBuilder();
		sbUrlString.append(EsalonApplication.getName());
		sbUrlString.append(EsalonApplication.getConfigDir());

		// Thema
		switch (thema) {
		case 0:
			sbUrlString.append("?scope=NEWDAT");
			break;
		case 1:
			sbUrlString.append("?scope=HCN001");
			break;
		case 2:
			sbUrlString.append("?scope=HCS001");
			break;
		default:
			sbUrlString.append("?scope=ALLDAT");
			break;
		}

		// Gender
		if (gender[0]) sbUrlString.append("&gender[]=1");
		if (gender[1]) sbUrlString.append("&gender[]=2");
		// The 99 entries for gender and hair length are appended unconditionally, so each list has
		// a value even when no box is ticked.
		sbUrlString.append("&gender[]=99");

		// Hair length
		for (int i = 0; i < hairLength.length; i++) {
			if (!hairLength[i]) continue;
			// Each ticked index becomes its own hl[] value; for example {false,true,true} gives
			// &hl[]=1&hl[]=2.
			sbUrlString.append("&hl[]=").append(i);
		}
		sbUrlString.append("&hl[]=99");

		// ソート順
		switch (order) {
		case 1:
			sbUrlString.append("&sort=2");
			break;
		case 2:
			sbUrlString.append("&sort=3");
			break;
		default:
			sbUrlString.append("&sort=1");
			break;
		}

		// For thema 1, gender {true,false}, hairLength {false,true} and order 2, the query is
		// ?scope=HCN001&gender[]=1&gender[]=99&hl[]=1&hl[]=99&sort=3.
		return fetchWithHeaders(sbUrlString.toString(), dstFile, headerFile);
	}

	/**
	 * 画像データを取得
	 * @param dstFile
	 * @param path
	 * @return
	 */
	public int downloadImageData(File dstFile, String path) {
		return downloadToFile(EsalonApplication.getName()
				+ EsalonApplication.getDataPath()
				+ path, dstFile, true);
	}

	/**
	 * @param dstFile
	 * @param path
	 * @param angle
	 * @return
	 */
	public int downloadImage(File dstFile, String path, int angle) {
		String urlString = EsalonApplication.getName() + EsalonApplication.getRootDir();
		// 何度の画像か
		switch (angle) {
		case 1:
			urlString += "image_back/";
			break;
		case 2:
			urlString += "image_right/";
			break;
		case 3:
			urlString += "image_left/";
			break;
		default:
			urlString += "image_front/";
			break;
		}

		// path is appended with no encoding or separator, so it has to be relative to the chosen
		// folder.
		return downloadToFile(urlString + path, dstFile, true);
	}

	/**
	 * IDリストを送信する
	 * @param idList
	 */
	public void sendIdList(String[] idList) {
		// A null or empty list sends nothing, since there would be no first id to append.
		if (idList == null || idList.length < 1) return;

		StringBuilder sbUrlString = new StringBuilder();
		sbUrlString.append(EsalonApplication.getName());
		sbUrlString.append(EsalonApplication.getUrlBase());
		// The first id is appended bare, so the base URL is expected to end with its parameter
		// name; the rest follow as "&id[]=", its brackets escaped so that the URL is valid wherever
		// the base puts them.
		sbUrlString.append(idList[0]);
		for (int i = 1; i < idList.length; i++) {
			sbUrlString.append("&id%5B%5D=");
			sbUrlString.append(idList[i]);
		}

		// The caller gets no result, because sendRequest swallows every failure.
		sendRequest(sbUrlString.toString());
	}

	/**
	 * テキストとしてダウンロードします。
	 * @param dstFile
	 * @param org
	 * @return
	 */
	public int downloadResource(File dstFile, String org) {
		// Fetched as text, so the saved file gets \n line endings in the default charset.
		return downloadToFile(EsalonApplication.getName() + EsalonApplication.getTitle() + org, dstFile, false);
	}

	/**
	 * @param dstFile
	 * @param org
	 * @return
	 */
	public int downloadArchive(File dstFile, String org) {
		return downloadToFile(EsalonApplication.getName() + EsalonApplication.getTempDir() + org, dstFile, false);
	}

	/**
	 * バイナリとしてダウンロード
	 * @param dstFile
	 * @param org
	 * @return
	 */
	public int downloadPreview(File dstFile, String org) {
		// Uses the same directory as downloadAsset, but copies the body as raw bytes, whereas
		// downloadAsset rewrites it line by line as text.
		return downloadToFile(EsalonApplication.getName() + EsalonApplication.getImageDir() + org, dstFile, true);
	}

	/**
	 * @param dstFile
	 * @param org
	 * @return
	 */
	public int downloadAsset(File dstFile, String org) {
		return downloadToFile(EsalonApplication.getName() + EsalonApplication.getImageDir() + org, dstFile, false);
	}
}

/*
 * Sends HTTP requests to the configured servers and turns the replies into strings, login codes or
 * story lists. Login uses HttpURLConnection with an XML body and an encrypted ticket header built
 * from configured credentials and the current GMT minute. Topic, keyword, date and page-view
 * requests build form-style or JSON POST bodies and all pass through execute, which logs the
 * request and response, reads the whole body and then shuts its client down. The public wrappers
 * hand the raw strings to ParserUtils. Most failures are printed or logged and surface as a null
 * result rather than an exception.
 */
package com.tellerel.wolterskluwer_lib.utils;

import android.text.TextUtils;
import android.util.Log;

import com.tellerel.wolterskluwer_lib.constants.AppProperties;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class ServerUtils {
	/**
	 * Read once when the class loads; endpoint names such as "data" are appended with no
	 * separator, so the configured value must already end where a path segment can begin.
	 */
	public static final String STAGING_SERVER_ADDRESS = AppProperties.getInstance().getServerUrl();
	private static final String authServerAddress = AppProperties.getInstance().getAuthUrl();
	private final static String TAG = Tag.getTag(ServerUtils.class);

	private static boolean isRequestStarted = false;
	/**
	 * Buffer size, in characters, for the reader in retrieveInputStream.
	 */
	private static final int BYTES_MAX = 1024;

	/**
	 * method for login response
	 * 
	 * @param uName
	 * @param pWord
	 * @return
	 */
	private static String userLogin(String uName, String pWord) {
		// Posts the formatted login message to the auth address with the ticket header, then reads
		// the reply line by line, adding a newline after each line. Any exception, including a
		// read that exceeds the 4000 ms timeout, is logged and the method returns null.
		HttpURLConnection con = null;
		try {
			URL u = new URL(authServerAddress);
			con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("POST");
			con.setReadTimeout(4000);
			con.addRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.addRequestProperty("SOAPAction", "\"http://wk.lbo-cpg.core.auth.ws/cwd/2011/07/IAuthService/AuthenticateIcUser\"");
			con.addRequestProperty("product", AppProperties.getInstance().getProductName());
			con.addRequestProperty("loginticket", getLoginHeader());
			con.setDoOutput(true);
			con.setDoInput(true);
			con.connect();
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
			// MessageFormat puts the encrypted user name in place of {0} and the encrypted
			// password in place of {1}; single quotes in the configured pattern are treated as
			// quoting by MessageFormat.
			String msgLogin = MessageFormat.format(AppProperties.getInstance().getLoginFormattingMessage(), AESUtils.encryptString(uName), AESUtils.encryptString(pWord));
			wr.write(msgLogin);
			wr.flush();
			BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null)
				sb.append(line + "\n");
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			// Releases the socket and the streams on every path.
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	/**
	 * method for returning encrypted header string
	 * 
	 * @return
	 */
	private static String getLoginHeader() {
		// Builds "configuredUser:configuredPassword:stamp", where stamp is the current GMT time to
		// the minute as 12 digits, encrypts it and places it into the configured header pattern.
		// The ticket therefore changes every minute, and the Locale.US setting keeps the digits
		// ASCII on any device.
		Date date = new Date();
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		sdFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		String now = sdFormatter.format(date);
		String headerString = AppProperties.getInstance().getUserName() + ":" + AppProperties.getInstance().getPassWord() + ":" + now;
		String encryptedHeaderString = MessageFormat.format(AppProperties.getInstance().getEncryptedHeader(), AESUtils.encryptString(headerString));
		return encryptedHeaderString;
	}

	/**
	 * 
	 * @param uName
	 * @param pWord
	 * @return int number
	 */
	public static int getLoginResponseCode(String uName, String pWord) {
		// When userLogin fails, response is null and is passed to ParserUtils unchanged, so the
		// returned number depends on how the parser handles null.
		String response = userLogin(uName, pWord);
		Log.d(TAG, "Login response: " + response);
		return ParserUtils.getAuthorizeCode(response).getNum();
	}

	/**
	 * Network call for getting stories
	 * 
	 * @param CID
	 * @return Category List
	 */
	public static List<StoryModel> getStoriesForCategory(String CID, int position) {
		// The position argument is not sent to the server; it is only passed to the parser along
		// with the raw topic reply.
		return ParserUtils.getListFromJson(getStoriesForTopic(CID), position);
	}

	/**
	 * Network call for getting search results
	 * 
	 * @param keyword
	 * @param page
	 * @return story list
	 */
	public static List<StoryModel> getSearchResult(String keyword, int page) {
		// Keyword results use getListForStoriesJson while date results use getListFromJson, and
		// both pass 0 as the position.
		return ParserUtils.getListForStoriesJson(getStoriesForKeyword(keyword, page), 0);
	}

	public static List<StoryModel> getSearchResultByDate(String startdate, String enddate, int page) {
		return ParserUtils.getListFromJson(getStoriesByDate(startdate, enddate, page), 0);
	}

	/**
	 * Both dates are URL-encoded, so a space becomes "+". If encoding throws, the encoded values
	 * stay null. An empty end date leaves the enddate parameter out of the body, so only the start
	 * date and page are sent.
	 */
	private static String getStoriesByDate(String startDate, String endDate, int page) {
		String startdate = null;
		String enddate = null;
		try {
			startdate = URLEncoder.encode(startDate, "UTF-8");
			enddate = URLEncoder.encode(endDate, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String api = "bydate";
		String searchURL = STAGING_SERVER_ADDRESS + api;
		HttpPost httpPost = new HttpPost(searchURL);
		StringEntity se = null;
		try {
			if (!TextUtils.isEmpty(enddate)) {
				se = new StringEntity("startdate=" + startdate + "&enddate=" + enddate + "&appID=" + AppProperties.getInstance().getAppId() + "&page=" + page);
			} else {
				se = new StringEntity("startdate=" + startdate + "&appID=" + AppProperties.getInstance().getAppId() + "&page=" + page);
			}

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
		se.setContentEncoding("UTF-8");
		httpPost.setEntity(se);
		String result = null;
		try {
			result = execute(httpPost);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * retrieveing search result for keyword
	 * 
	 * @param keyword
	 * @return
	 */
	private static String getStoriesForKeyword(String keyword, int page) {
		// Only the keyword is URL-encoded; the appID and page values are appended as they are.
		String encodeKey = null;
		try {
			encodeKey = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String api = "format/search";
		String searchURL = STAGING_SERVER_ADDRESS + api;
		HttpPost httpPost = new HttpPost(searchURL);
		StringEntity se = null;
		try {
			se = new StringEntity("q=" + encodeKey + "&appID=" + AppProperties.getInstance().getAppId() + "&page=" + page);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
		se.setContentEncoding("UTF-8");
		httpPost.setEntity(se);
		String result = null;
		try {
			result = execute(httpPost);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * retrieving story list for the category(topicID)
	 * 
	 * @param CID
	 * @return
	 */
	private static String getStoriesForTopic(String CID) {
		// Always asks for 15 items, and CID is appended without URL encoding. For example, CID
		// "3002" produces the body "appID=<id>&topicID=3002&itemCount=15&popular=ReadThisWeek",
		// while any other CID omits the popular parameter.
		String topicURL = STAGING_SERVER_ADDRESS + "data";
		HttpPost httpPost = new HttpPost(topicURL);
		StringEntity se = null;
		try {
			// topic ids 3001-3003 are the "popular" categories
			if ("3001".equals(CID) || "3002".equals(CID) || "3003".equals(CID)) {
				String categoryName = null;
				if ("3001".equals(CID)) {
					categoryName = "Last24Hours";
				} else if ("3002".equals(CID)) {
					categoryName = "ReadThisWeek";
				} else if ("3003".equals(CID)) {
					categoryName = "SharedThisWeek";
				}

				se = new StringEntity("appID=" + AppProperties.getInstance().getAppId() + "&topicID=" + CID + "&itemCount=15&popular=" + categoryName);
			} else {
				se = new StringEntity("appID=" + AppProperties.getInstance().getAppId() + "&topicID=" + CID + "&itemCount=15");
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
		se.setContentEncoding("UTF-8");
		httpPost.setEntity(se);
		String result = null;
		try {
			result = execute(httpPost);
			// A reply of "{}" once trimmed means the topic has no stories, and its ID is recorded
			// in the shared static Home.topicIDList.
			if (result.trim().equals("{}")) {
				Home.topicIDList.add(CID);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * @param is
	 *            - input stream
	 * @return String
	 * @throws IOException
	 */
	private static String retrieveInputStream(InputStream is) throws IOException {
		// Lines are joined with no separator, so line breaks in the reply are dropped. A null
		// stream yields "" instead of an error, and closing the reader also closes the stream.
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		String line;
		if (is != null) {
			try {
				reader = new BufferedReader(new InputStreamReader(is), BYTES_MAX);
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Records a page view by posting the given JSON and discarding the reply; network and encoding
	 * errors are only printed.
	 */
	public static void getDetail(String jsonDetail) {

		String URI = STAGING_SERVER_ADDRESS + "pageview";
		HttpPost httpPost = new HttpPost(URI);
		httpPost.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		httpPost.addHeader("Accept-Encoding", "gzip, deflate");
		httpPost.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		httpPost.addHeader("Connection", "Close");
		httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
		try {
			StringEntity se = new StringEntity(jsonDetail, "application/json", "UTF-8");
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
			se.setContentEncoding("UTF-8");
			httpPost.setEntity(se);
			try {
				execute(httpPost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Executes the request with request/response logging and returns the
	 * response body as a stream.
	 *
	 * @param httpPost
	 * @return
	 * @throws IOException
	 */
	public static InputStream executeWithLogging(HttpPost httpPost) throws IOException {
		// Buffers the entire reply before returning it as a stream. getBytes uses the platform
		// default charset, which can differ from the charset the server used.
		String result = execute(httpPost);
		return new ByteArrayInputStream(result.getBytes());
	}

	private static String execute(HttpPost httpPost) throws IOException {
		// The request body is read here only for the log. StringEntity hands out a fresh stream on
		// each getContent call, so the same bytes are still sent by httpClient.execute below.
		String body = StreamUtils.toString(httpPost.getEntity().getContent());
		LogFile.d(TAG, "Request: " + httpPost.getURI() + " " + body);

		// A new client is created for every call, so no connections or cookies are shared between
		// requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			// The status code is only logged; an error status still returns its body as if the
			// request succeeded.
			int code = response.getStatusLine().getStatusCode();
			InputStream inputStream = response.getEntity().getContent();
			String result = ServerUtils.retrieveInputStream(inputStream);
			LogFile.d(TAG, "Response: " + code + " " + result);
			return result;
		} catch (IOException ioe) {
			LogFile.d(TAG, "Response: Error " + ioe.getMessage());
			// The IOException is rethrown after logging, so the callers' catch blocks decide the
			// result, which is null in each shown caller.
			throw ioe;
		} finally {
			// The body has been read in full, so the client's connections can go.
			httpClient.getConnectionManager().shutdown();
		}
	}
}

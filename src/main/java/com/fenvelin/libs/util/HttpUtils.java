/*
 * Sends HTTP GET, POST and DELETE requests and downloads, mostly through OkHttp, and wraps each
 * reply in an HttpResponse whose body stream is left open for the caller to read or close. One
 * shared OkHttpClient is built at class load, and each call either reuses it or derives a copy
 * with its own timeouts and cookie jar. One CookieManager backs both the OkHttp cookie jar and the
 * JVM-wide default CookieHandler, so cookie state is shared across calls. Multipart uploads and
 * isExistingURL use HttpURLConnection directly. Most public overloads fill in DEFAULT_TIMEOUT or
 * false and delegate to a few core methods.
 */
package com.fenvelin.libs.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Classe fournissant un lot de fonctions pratiques dans le cadre de requêtes HTTP
 *
 */
public class HttpUtils {
	
	/** Valeur de stattut HTTP renvoyée lorsque l'info est inconnue */
	private static final int STATUS_CODE_UNKNOWN = -1;
	
	/**
	 * buildRequest compares method names to these constants with equals, so only these exact
	 * upper-case strings select POST or DELETE handling.
	 */
	private static final String HTTP_METHOD_GET = "GET";
	private static final String HTTP_METHOD_POST = "POST";
	private static final String HTTP_METHOD_DELETE = "DELETE";
	
	/** Valeur de retour indiquant qu'une erreur à interrompu le téléchargement */
	public static final int DOWNLOAD_FAILED = -1;
	/** Valeur de retour indiquant que le téléchargement est réussi */
	public static final int DOWNLOAD_OK = 1;
	/** Valeur de retour indiquant qu'une erreur 404 ou 403 a interrompu le téléchargement */
	public static final int DOWNLOAD_NOT_FOUND = 0;
	
	/**
	 * Base client for every OkHttp call; derived clients come from its newBuilder(), so they share
	 * its connection pool and differ only in the settings applied per call.
	 */
	private static OkHttpClient defaultClient = null;
    /**
     * Accepts every cookie and is also installed as the JVM default CookieHandler, so
     * HttpURLConnection calls in this class store and send cookies through the same store.
     */
    private static final CookieManager cookieManager;
    /**
     * Adapts the shared CookieManager for OkHttp; it is attached only to clients built with
     * keep_session set to true.
     */
    private static JavaNetCookieJar cookieJar;
    static {
        defaultClient = new OkHttpClient.Builder()
                .build();

        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        cookieJar = new JavaNetCookieJar(cookieManager);
    }
	
	/**
	 * Any value that is not positive leaves OkHttp's own timeouts in place; -1 is just the value
	 * the overloads pass.
	 */
	private static final int DEFAULT_TIMEOUT = -1;
	
	
	private static OkHttpClient getClientForRequest() {
		return getClientForRequest(DEFAULT_TIMEOUT, false);
	}
	private static OkHttpClient getClientForRequest(int timeoutseconds) {
		return getClientForRequest(timeoutseconds, false);
	}
	private static OkHttpClient getClientForRequest(boolean keep_session) {
		return getClientForRequest(DEFAULT_TIMEOUT, keep_session);
	}
	/**
	 * Picks a client by two flags. Timeout 30 with keep_session false gives a new client with
	 * 30-second read, write and connect timeouts. Timeout -1 with keep_session false returns
	 * defaultClient itself, and timeout -1 with keep_session true returns a copy with only the
	 * cookie jar added.
	 */
	private static OkHttpClient getClientForRequest(int timeoutseconds, boolean keep_session) {
		OkHttpClient client;
		if (timeoutseconds > 0) {
			OkHttpClient.Builder builder = defaultClient.newBuilder();
			if (keep_session) {
				// The cookie jar wraps the static manager, so session cookies persist across every
				// session-keeping client, not just this one.
				builder = builder.cookieJar(cookieJar);
			}
			client = builder.readTimeout(timeoutseconds, TimeUnit.SECONDS)
					        .writeTimeout(timeoutseconds, TimeUnit.SECONDS)
							.connectTimeout(timeoutseconds, TimeUnit.SECONDS).build();
		} else {
			if (keep_session) {
				OkHttpClient.Builder builder = defaultClient.newBuilder();
				client = builder.cookieJar(cookieJar).build();
			} else {
				client = defaultClient;
			}
		}
		return client;
	}
	private static Request buildRequest(String url) {
		return buildRequest(url, HTTP_METHOD_GET);
	}
	private static Request buildRequest(String url, String method) {
		return buildRequest(url, method, null);
	}
	private static Request buildRequest(String url, String method, Map<String, String> postParams) {
		Request.Builder requestBuilder = new Request.Builder().url(url);
		// The longer host fragment contains the shorter one, so it must be tested first; swapping
		// the branches would send the referer header instead of the User-Agent to that host.
		if (url.contains("gpp3-wxs.ign.fr")) {
			requestBuilder = requestBuilder.header("User-Agent", "MAPVIEWER");
		} else if (url.contains("wxs.ign.fr")) {
			requestBuilder = requestBuilder.header("referer", "http://api.vendor.example");
		}
		// A form body is built only for POST or DELETE with a non-null map. A POST with a null map
		// matches neither branch and goes out as the builder's default GET.
		if ((method.equals(HTTP_METHOD_POST) || method.equals(HTTP_METHOD_DELETE)) && postParams != null) {
			FormBody.Builder formBodyBuilder = new FormBody.Builder();
			for (Map.Entry<String, String> entry: postParams.entrySet()) {
				// Pairs are added in the map's iteration order, and FormBody form-encodes each key
				// and value.
				formBodyBuilder = formBodyBuilder.add(entry.getKey(), entry.getValue());
			}
			RequestBody formBody = formBodyBuilder.build();
			if (method.equals(HTTP_METHOD_POST)) {
				requestBuilder = requestBuilder.post(formBody);
			} else {
				requestBuilder = requestBuilder.delete(formBody);
			}
		} else if (method.equals(HTTP_METHOD_DELETE)) {
			// DELETE without parameters gets OkHttp's empty-body delete().
			requestBuilder = requestBuilder.delete();
		}
		return requestBuilder.build();
	}
	/**
	 * The body stream is handed over unread and the Response is not closed here, so the connection
	 * is released only when the HttpResponse is closed or fully read by asString or asFile.
	 */
	private static HttpResponse convertResponse(Response response) {
		HttpResponse httpResponse;
		if (response != null && response.body() != null) {
			httpResponse = new HttpResponse(response.code(), response.body().byteStream());
		} else if (response.body() == null) {
			httpResponse = new HttpResponse(response.code(), null);
		} else {
			httpResponse = new HttpResponse(STATUS_CODE_UNKNOWN, null);
		}
		return httpResponse;
	}

	@Deprecated
	public static String getStringFromURLPOSTWithSession(String url, Map<String, String> params) {
		return getStringFromURLPOST(url, params, true);
	}

	@Deprecated
	public static String getStringFromURLWithSession(String url) throws Exception {
		return getStringFromURL(url, DEFAULT_TIMEOUT, true);
	}

	/**
	 * Joins the string form of each stored cookie with ';' into one Cookie header; for example,
	 * cookies whose string forms are a=1 and b=2 give a=1;b=2.
	 */
	private static void setCookiesIfNeeded(HttpURLConnection urlConnection) {
		List<HttpCookie> cookies = HttpUtils.cookieManager.getCookieStore().getCookies();
		if (cookies.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (HttpCookie cookie : cookies) {
				sb.append(cookie);
				sb.append(";");
			}
			// Runs only when at least one cookie was appended, so there is always a trailing ';'
			// to remove.
			sb.deleteCharAt(sb.length() - 1);
			String cookiesstring = sb.toString();
			urlConnection.setRequestProperty("Cookie", cookiesstring);
		}
	}

	/**
	 * Each Set-Cookie header is parsed on its own, and only the first cookie from each parse is
	 * kept, stored with a null URI.
	 */
	private static void retrieveCookiesIfNeeded(HttpURLConnection urlConnection) {
		List<String> cookiesHeader = urlConnection.getHeaderFields().get("Set-Cookie");

		if (cookiesHeader != null) {
			for (String cookie : cookiesHeader) {
				cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
			}
		}
	}


	/**
	 * Vérifie si une URL est correcte et accessible
	 * @param url URL à valider
	 * @return <i>True</i> si l'URL est accessible
	 */
	public static boolean isExistingURL(String url) {
		// Any failure, from a malformed URL to a connection error, makes the method return false.
		try {
			HttpURLConnection c;
			URL u = new URL(url);
			// The HTTPS cast only narrows the type; both branches are then used through the
			// HttpURLConnection interface.
			if (url.startsWith("https://")) {
				c = (HttpsURLConnection) u.openConnection();
			} else {
				c = (HttpURLConnection) u.openConnection();
			}
			c.setRequestMethod("GET");
			c.connect();
			int code = c.getResponseCode();
			c.disconnect();
			// Any status below 400 counts as existing, so 3xx codes return true as well as 2xx
			// codes.
			return code < 400;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Retourne une chaîne correspondant à l'URL spécifiée, avec le timeout par défaut
	 * @param url URL de la ressource à télécharger
	 * @return Contenu de la ressource
	 */
	@Deprecated
	public static String getStringFromURL(String url) throws Exception {
		return getStringFromURL(url, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Retourne une chaîne correspondant à l'URL spécifiée
	 * @param url URL de la ressource à télécharger
	 * @param timeoutseconds Timeout en secondes. Si &lt; 1, timeout par défaut.
	 * @return Contenu de la ressource
	 */
	@Deprecated
	public static String getStringFromURL(String url, int timeoutseconds) throws Exception {
		return getStringFromURL(url, timeoutseconds, false);
	}

	@Deprecated
	public static String getStringFromURL(String url, int timeoutseconds, boolean keep_session) throws Exception {
		// Exceptions propagate unchanged; asString closes the response stream whether or not
		// reading succeeds.
		try {
			return get(url, timeoutseconds, keep_session).asString();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * HttpURLConnection.getInputStream throws on 4xx and 5xx statuses, so those and every other
	 * failure make this return null.
	 */
	public static byte[] download(HttpURLConnection cnx) {
		byte[] bs = null;
		try {
			InputStream is = cnx.getInputStream();
			bs = convertStreamToByteArray(is);
		} catch (Exception e) {
		}
		return bs;
	}
	

	public static byte[] download(String url) {
		return download(url, DEFAULT_TIMEOUT);
	}

	/**
	 * Télécharge une ressource distante et la stocke dans un tableau de bytes
	 * @param url URL de la ressource distante
	 * @return Si le téléchargement a réussi: le contenu du fichier distant. Si erreur: <i>null</i>
	 */
	public static byte[] download(String url, int timeoutseconds) {
		// Returns bytes only for a 2xx response that has a body. Every other outcome, including an
		// exception of any type, ends with null.
		byte[] bs;

		try {
			OkHttpClient client = getClientForRequest(timeoutseconds);
			Request request = buildRequest(url);

			Response response = null;

			try {
				response = client.newCall(request).execute();
				if (response != null && response.isSuccessful() && response.body() != null) {
					// bytes() reads the whole body into memory; the finally block still closes the
					// response after this return.
					return response.body().bytes();
				}
			} finally {
				if (response != null) {
					response.close();
				}
			}
			bs = null;
		} catch(MalformedURLException e) {
			bs = null;
		} catch(IOException e) {
			bs = null;
		} catch(Exception e) {
			bs = null;
		}
		return bs;
	}

	public static boolean downloadFile(String url, String path) {
		return downloadFile(url, path, false, false);
	}

	/**
	 * Télécharge une ressource distante et la stocke dans un fichier local
	 * @param url URL de la ressource distante
	 * @param path Chemin du fichier dans lequel le contenu doit être copié
	 * @return <i>true</i> si le téléchargement c'est fait sans erreur
	 */
	public static boolean downloadFile(String url, String path, boolean ignoreNotFound, boolean useCache) {
		return downloadFileWithErrorCode(url, path, ignoreNotFound, useCache) == DOWNLOAD_OK;
	}
	
	
	/**
	 * Uses a plain get with the default client. A 404 or 403 with ignore_not_found set returns
	 * DOWNLOAD_OK without writing a file, a 500 returns DOWNLOAD_FAILED because asFileIfAvailable
	 * returns false, and a 200 writes the body to path.
	 */
	public static int downloadFileWithErrorCode(String url, String path, boolean ignore_not_found, boolean use_caches) {
        try {
			HttpResponse httpResponse = get(url);
			int responsecode = httpResponse.getCode();
			if (responsecode == HttpURLConnection.HTTP_NOT_FOUND || responsecode == HttpURLConnection.HTTP_FORBIDDEN) {
				// The body is not read on this path, so it is closed here to release the
				// connection.
				httpResponse.close();
				if (ignore_not_found) {
					return DOWNLOAD_OK;
				} else {
					return DOWNLOAD_NOT_FOUND;
				}
			} else {
				boolean downloaded = httpResponse.asFileIfAvailable(new File(path));
				if (!downloaded) {
					return DOWNLOAD_FAILED;
				}
			}
        } catch (IOException e) {
			// Only IOException is mapped to DOWNLOAD_FAILED; a runtime exception leaves the
			// method.
			return DOWNLOAD_FAILED;
		}
		return DOWNLOAD_OK;
	}
	
	@Deprecated
	public static String uploadFile(final File file, String url) {
		return uploadFile(file, url, null, DEFAULT_TIMEOUT);
	}

	/**
	 * Each post(File or byte[]) overload matches a deprecated upload* overload but returns the
	 * HttpResponse instead of the body text.
	 */
	public static HttpResponse post(String url, File file) throws IOException {
		return post(url, file, null, DEFAULT_TIMEOUT);
	}

	@Deprecated
	public static String uploadContent(byte[] data, String url, String filename) {
		return uploadContent(data, url, filename, null, DEFAULT_TIMEOUT);
	}

	public static HttpResponse post(String url, byte[] data, String filename) throws IOException {
		return post(url, data, filename, null, DEFAULT_TIMEOUT);
	}

	@Deprecated
	public static String uploadFile(File file, String url, String filepartname) {
		return uploadContent(file, null, url, null, filepartname, DEFAULT_TIMEOUT);
	}

	public static HttpResponse post(String url, File file, String filepartname) throws IOException {
		return post(url, file, null, null, filepartname, DEFAULT_TIMEOUT);
	}

	@Deprecated
	public static String uploadContent(byte[] data, String url, String filename, String filepartname) {
		return uploadContent(null, data, url, filename, filepartname, DEFAULT_TIMEOUT);
	}

	public static HttpResponse post(String url, byte[] data, String filename, String filepartname) throws IOException {
		return post(url, null, data, filename, filepartname, DEFAULT_TIMEOUT);
	}

	@Deprecated
	public static String uploadFile(File file, String url, int timeout) {
		return uploadFile(file, url, null, timeout);
	}

	public static HttpResponse post(String url, File file, int timeout) throws IOException {
		return post(url, file, null, timeout);
	}

	@Deprecated
	public static String uploadContent(byte[] data, String url, String filename, int timeout) {
		return uploadContent(data, url, filename, null, timeout);
	}

	public static HttpResponse post(String url, byte[] data, String filename, int timeout) throws IOException {
		return post(url, data, filename, null, timeout);
	}
	
	@Deprecated
	public static String uploadFile(File file, String url, String filepartname, int timeout) {
		return uploadContent(file, null, url, null, filepartname, timeout);
	}

	public static HttpResponse post(String url, File file, String filepartname, int timeout) throws IOException {
		return post(url, file, null, null, filepartname, timeout);
	}
	
	@Deprecated
	public static String uploadContent(byte[] data, String url, String filename, String filepartname, int timeout) {
		return uploadContent(null, data, url, filename, filepartname, timeout);
	}

	public static HttpResponse post(String url, byte[] data, String filename, String filepartname, int timeout) throws IOException {
		return post(url, null, data, filename, filepartname, timeout);
	}
	
	/**
	 * Writes one multipart part by hand with boundary *****. With defaults, the body is --*****,
	 * then a Content-Disposition line with name "file" and the file's own name, a blank line, the
	 * bytes, and --*****-- closing it, every line ending in CRLF.
	 */
	@Deprecated
	public static String uploadContent(final File file, final byte[] data, String url, String filename, String filepartname, int timeout) {
		String s = null;
		try
		{
			String crlf = "\r\n";
			String twoHyphens = "--";
			String boundary =  "*****";
			
			// An explicit filename wins; otherwise the file's own name is used, and with only data
			// it stays null and is written literally into the header.
			if (filename == null && file != null) {
				filename = file.getName();
			}
			if (filepartname == null) filepartname = "file";
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)u.openConnection();
			// Seconds become milliseconds, so 30 becomes 30000; a value that is not positive
			// leaves the connection's own timeouts.
			if (timeout > 0) {
				int timeoutms = timeout * 1000;
				conn.setConnectTimeout(timeoutms);
				conn.setReadTimeout(timeoutms);
			}
			
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			
			DataOutputStream request = new DataOutputStream(conn.getOutputStream());
			
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\""+filepartname+"\";filename=\""+filename+"\"" + crlf);
			request.writeBytes(crlf);
			
			// A file is streamed in 1024-byte chunks and takes precedence over data, which is
			// written only when file is null.
			if (file != null) {
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len=fis.read(buffer)) > 0) {
					request.write(buffer, 0, len);
				}
				fis.close();
			} else {
				request.write(data);
			}
			
			request.writeBytes(crlf);
			// The closing delimiter is the boundary with two trailing hyphens, marking the end of
			// the multipart body.
			request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			request.flush();
			request.close();

			conn.connect();
			// The reply is decoded as UTF-8; an error status makes getInputStream throw, so the
			// stack trace is printed and null is returned.
			s = convertStreamToString(conn.getInputStream());
		}
		catch (Exception e )
		{
			e.printStackTrace();
		}
		return s;
	}

	/**
	 *
	 * @param url URL du serveur distant
	 * @param file Fichier à envoyer
	 * @param data Contenu à envoyer si aucun fichier n'est fourni
	 * @param filename Nom du fichier envoyé
	 * @param filepartname Nom du paramètre dans la requête POST
	 * @param timeout Timeout en secondes
	 * @return Réponse du serveur
	 */
	public static HttpResponse post(String url, File file, byte[] data, String filename, String filepartname, int timeout) throws IOException {

		// Builds the same multipart body as uploadContent, but returns the status and body stream
		// instead of text.
		HttpResponse response;
		HttpURLConnection conn = (HttpURLConnection)(new URL(url)).openConnection();
		try {
			String crlf = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			if (filename == null && file != null) filename = file.getName();
			if (filepartname == null) filepartname = "file";
			if (timeout > 0) {
				int timeoutms = timeout * 1000;
				conn.setConnectTimeout(timeoutms);
				conn.setReadTimeout(timeoutms);
			}

			conn.setUseCaches(false);
			conn.setDoOutput(true);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

			DataOutputStream request = new DataOutputStream(conn.getOutputStream());

			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\""+filepartname+"\";filename=\""+filename+"\"" + crlf);
			request.writeBytes(crlf);

			if (file != null) {
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len=fis.read(buffer)) > 0) {
					request.write(buffer, 0, len);
				}
				fis.close();
			} else {
				request.write(data);
			}

			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			request.flush();
			request.close();

			conn.connect();
			// The input stream is passed on unread, so the caller must read or close the returned
			// HttpResponse.
			response = new HttpResponse(conn.getResponseCode(), conn.getInputStream());
		}
		catch (Exception e) {
			// Any failure while writing or reading yields a response built from the status code
			// and the error stream, with the exception attached for getException. An IOException
			// thrown by getResponseCode here leaves the method.
			response = new HttpResponse(conn.getResponseCode(), conn.getErrorStream(), e);
		}
		return response;
	}

	@Deprecated
	public static String getStringFromURLPOST(String url, Map<String, String> params) {
		return getStringFromURLPOST(url, params, false);
	}


	/**
	 * Obtient un String de la réponse faite par une requête POST
	 * @param url URL destinataire de la requête POST
	 * @param params Paramètres à joindre à la requête
	 * @return Contenu de la réponse à la requête, ou <i>null</i> en cas d'erreur
	 */
	@Deprecated
	public static String getStringFromURLPOST(String url, Map<String, String> params, boolean keep_session) {
		String s = null;
		try {
			HttpResponse httpresponse = post(url, params, keep_session);
			// asString reads the whole body and closes the stream; any failure prints its stack
			// trace and leaves s null.
			s = httpresponse.asString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	@Deprecated
	public static String getStringFromURLPOST(String url, String content_to_post, String content_type, String user_agent, boolean keep_session) {
		try {
			OkHttpClient client = getClientForRequest(keep_session);
			Request.Builder requestBuilder = new Request.Builder().url(url).header("User-Agent", user_agent).header("Content-Type", content_type);
			RequestBody body = RequestBody.create(MediaType.parse(content_type), content_to_post);
			Request request = requestBuilder.post(body).build();
			Response response = null;
			try {
				response = client.newCall(request).execute();
                HttpResponse httpResponse = convertResponse(response);
				// The body is fully read here, before the finally block closes the Response.
				return httpResponse.asString();
			} finally {
				if (response != null) {
					response.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	@Deprecated
	public static String getStringFromURLWithoutException(String url) {
		String s = null;
		try {
			s = getStringFromURL(url);
		} catch (Exception e) {
		}
		return s;
	}
	
	
	
	/**
	 * Reads until read() returns 0 or -1, then closes the input stream, so the caller cannot reuse
	 * it.
	 */
	public static byte[] convertStreamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		int nb;
		byte[] buf = new byte[4096];
		while ((nb = is.read(buf)) > 0) {
			bao.write(buf, 0, nb);
		}
		byte[] dat = bao.toByteArray();
		bao.close();
		is.close();
		return dat;
	}


	/**
	 * Transforme un InputStream en String et le ferme
	 * @param content InputStream à lire
	 * @return Chaîne contenue dans le stream lu
	 */
	public static String convertStreamToString(InputStream content) throws IOException {
		// The whole body is buffered before decoding, so a multi-byte UTF-8 character split across
		// two 4096-byte reads is still decoded correctly.
		int nb;
		byte[] buf = new byte[4096];
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		while ((nb = content.read(buf)) > 0) {
			bao.write(buf, 0, nb);
		}
		byte[] dat = bao.toByteArray();
		bao.close();
		content.close();
		return new String(dat, "UTF-8");
	}
	
	
	/**
	 * Encodes each key and value with URLEncoder and joins pairs with '&' in map order; for
	 * example, q mapped to "a b" and n mapped to "1" give q=a+b&n=1.
	 */
	private static String getQuery(Map<String, String> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (Map.Entry<String, String> entry : params.entrySet())
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}

	public static HttpResponse get(String url) throws IOException {
		return get(url, DEFAULT_TIMEOUT);
	}

	public static HttpResponse get(String url, int timeout) throws IOException {
		return get(url, timeout, false);
	}

	public static HttpResponse get(String url, boolean keep_session) throws IOException {
		return get(url, DEFAULT_TIMEOUT, keep_session);
	}

	/**
	 * Core GET path: picks a client from the timeout and session flags, builds a GET with the host
	 * headers and executes it.
	 */
	public static HttpResponse get(String url, int timeout, boolean keep_session) throws IOException {
		OkHttpClient client = getClientForRequest(timeout, keep_session);
		Request request = buildRequest(url);
		return executeRequest(client, request);
	}

	/**
	 * On success the Response stays open and its body passes to the HttpResponse. On failure the
	 * Response is closed if one was obtained, and the exception is rethrown. Precise rethrow lets
	 * the method declare only IOException although it catches Exception.
	 */
	public static HttpResponse executeRequest(OkHttpClient client, Request request) throws IOException {
		Response response = null;
		try {
			response = client.newCall(request).execute();
			return convertResponse(response);
		} catch (Exception e) {
			if (response != null) {
				response.close();
			}
			throw e;
		}
	}

	public static HttpResponse post(String url, Map<String, String> data) throws IOException {
		return post(url, data, DEFAULT_TIMEOUT, false);
	}

	public static HttpResponse post(String url, Map<String, String> data, int timeout) throws IOException {
		return post(url, data, timeout, false);
	}

	public static HttpResponse post(String url, Map<String, String> data, boolean keep_session) throws IOException {
		return post(url, data, DEFAULT_TIMEOUT, keep_session);
	}

	/**
	 * Core form POST: a null map sends a GET, as buildRequest shows.
	 */
	public static HttpResponse post(String url, Map<String, String> data, int timeout, boolean keep_session) throws IOException {
		OkHttpClient client = getClientForRequest(timeout, keep_session);
		Request request = buildRequest(url, HTTP_METHOD_POST, data);
		return executeRequest(client, request);
	}

	public static HttpResponse delete(String url) throws IOException {
		return delete(url, DEFAULT_TIMEOUT);
	}

	/**
	 * DELETE never keeps a session; only the timeout changes the client.
	 */
	public static HttpResponse delete(String url, int timeout) throws IOException {
		OkHttpClient client = getClientForRequest(timeout);
		Request request = buildRequest(url, HTTP_METHOD_DELETE);
		return executeRequest(client, request);
	}
}

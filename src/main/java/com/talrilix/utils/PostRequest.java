/*
 * Sends form-encoded HTTP POST requests with a fresh Apache client per call and returns the
 * response body as a string, or null for a null URL, a non-200 status or an I/O error.
 * executePostHttpRequest is the encrypted path: it encrypts each parameter value in place, posts,
 * and decrypts a 200 body. Every UniRequest entry point and the deprecated HttpPost overload route
 * through it, and the typed variants parse its string with Gson or org.json. executeNotEncrypted
 * performs the same steps without encryption, and I/O failures in either path set the shared
 * static error message.
 */
package com.talrilix.utils;

import com.talrilix.ComaxApplication;
import com.talrilix.tasks.LogTracker;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class providing a POST request to fetch data from the server.
 */
public class PostRequest
{
    /**
     * Only the two catch blocks assign this and nothing here clears it, so after a later success
     * it still holds the last failure message.
     */
    public static String   error;

    /**
     * Mutates the caller's map: each non-null value is replaced by its encrypted form, so passing
     * the same map twice encrypts twice. Values must be Strings or the cast throws
     * ClassCastException. Replacing the value of an existing key is not a structural change, so
     * updating during keySet iteration does not trip HashMap's concurrent-modification check.
     */
    private static void encryptParams(HashMap<String, Object> paramsMap)
    {
        if (paramsMap != null)
        {
            for (String key : paramsMap.keySet())
            {
            	Object value = paramsMap.get(key);
                if (value != null)
                {
                    value = Encrypter.encrypt((String)value);
                    paramsMap.put(key, value);
                }
            }
        }
    }

    public static String executeNotEncrypted(String serverUrl, HashMap<String, Object> headersMap, HashMap<String, Object> paramsMap)
    {
        if (serverUrl != null)
        {
            String result = null;
            new StringBuilder("call url: ").append(serverUrl);
            new StringBuilder("\theaders: ").append(PostRequest.mapToString(headersMap));
            new StringBuilder("\tparams: ").append(PostRequest.mapToString(paramsMap));
            // TCP no-delay and HTTP/1.1 are set on a client used for this call alone; the finally
            // block shuts its connection manager down whatever the outcome.
            final HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            final HttpClient httpClient = new DefaultHttpClient(params);
            final HttpPost httpPost = new HttpPost(serverUrl);
            httpPost.addHeader("User-Agent", Utils.getUserAgent(ComaxApplication.getInstance()));

            HttpResponse httpResponse = null;
            try
            {
                if (headersMap != null)
                {
                    for (final Entry<String, Object> entry : headersMap.entrySet())
                    {
                    	// A non-String header value throws ClassCastException, which the
                    	// IOException handler does not catch, though finally still releases the
                    	// client.
                    	httpPost.addHeader(entry.getKey(), (String)entry.getValue());
                    }
                }
                if (paramsMap != null)
                {
                    final List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
                    for (final Entry<String, Object> pairEntry : paramsMap.entrySet())
                    {
                        final NameValuePair pair = new BasicNameValuePair(pairEntry.getKey(), (String)pairEntry.getValue());
                        pairs.add(pair);
                    }

                    // Pairs go out as an application/x-www-form-urlencoded body in HashMap
                    // iteration order, e.g. a=1 and b=x y as a=1&b=x+y; without paramsMap the POST
                    // carries no body.
                    final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
                    httpPost.setEntity(entity);
                }

                httpResponse = httpClient.execute(httpPost);

                // Any status other than 200 leaves result null without setting error, so callers
                // see the same null as for a network failure.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                }

            } catch (final IOException e)
            {
                e.printStackTrace();
                PostRequest.error = "Sorry, try again";
            } finally
            {
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }
        return null;
    }

    private static String executePostHttpRequest(String serverUrl, HashMap<String, Object> headersMap, HashMap<String, Object> paramsMap)
    {
    	LogTracker.logMessage("executePostHttpRequest serverUrl:"+serverUrl+" headersMap:"+headersMap+" paramsMap:"+paramsMap);
    	if (serverUrl != null)
        {
            String result = null;
            new StringBuilder("call url: ").append(serverUrl);
            new StringBuilder("\theaders: ").append(PostRequest.mapToString(headersMap));
            new StringBuilder("\tparams: ").append(PostRequest.mapToString(paramsMap));
            final HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            final HttpClient httpClient = new DefaultHttpClient(params);
            final HttpPost httpPost = new HttpPost(serverUrl);
            httpPost.addHeader("User-Agent", Utils.getUserAgent(ComaxApplication.getInstance()));
            HttpResponse httpResponse = null;
            try
            {
            	// Encryption runs before the pairs are built so the form body carries encrypted
            	// values, and afterwards the caller's map holds those encrypted values too.
            	if (paramsMap != null)
            	{
            		PostRequest.encryptParams(paramsMap);
            	}

                
                if (headersMap != null)
                {
                    for (final Entry<String, Object> entry : headersMap.entrySet())
                    {
                    	httpPost.addHeader(entry.getKey(), (String)entry.getValue());
                    }
                }
                if (paramsMap != null)
                {
                    final List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
                    for (final Entry<String, Object> pairEntry : paramsMap.entrySet())
                    {
                        final NameValuePair pair = new BasicNameValuePair(pairEntry.getKey(), (String)pairEntry.getValue());
                        pairs.add(pair);
                    }

                    final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
                    httpPost.setEntity(entity);
                }

                httpResponse = httpClient.execute(httpPost);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                    // Only a 200 body is decrypted, and this decrypted text is what every caller
                    // receives and what the typed variants parse.
                    result = com.talrilix.utils.Encrypter.decrypt(result);
			    	LogTracker.logMessage("executePostHttpRequest Response:"+result);
                }

            } catch (final IOException e)
            {
                e.printStackTrace();
                PostRequest.error = "Sorry, try again";
            } finally
            {
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }
        return null;
    }

	/**
	 * Getting the HttpTransport.
	 * @return {@link HttpTransport}
	 */
	private static HttpTransport getHttpTransport() {
		return AndroidHttp.newCompatibleTransport();
	}

	@Deprecated
	public static String executeRequest(HttpPost post)
	{
		// Only UniRequest.MyHttpPostTransfer exposes its headers and params as maps here; any
		// other HttpPost returns null without being sent. Any exception from reading the maps or
		// from the request is printed and also yields null.
		if (post instanceof UniRequest.MyHttpPostTransfer)
		{
			UniRequest.MyHttpPostTransfer p = (UniRequest.MyHttpPostTransfer)post;
			String url = null;
			HashMap<String, Object> headers = null;
			HashMap<String, Object> params = null;
			try
			{
				url = p.getURI().toString();
				headers = p.getHeadersAsMap();
				params = p.getParamsAsMap();
				return executePostHttpRequest(url, headers, params);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	public static <T> T executeRequest(UniRequest request, Class<T> responseType)
	{
		T result = null;
		// Null when the request is null or the call failed; otherwise Gson maps the JSON text onto
		// responseType, and malformed JSON raises Gson's JsonSyntaxException to the caller.
		String result_tag = executeRequestAsStringResult(request);
		if (result_tag != null)
		{
			Gson gson = new Gson();
			result = gson.fromJson(result_tag, responseType);
		}
		return result;
	}

	public static String executeRequestAsStringResult(UniRequest request)
	{
		String result = null;
		if (request != null)
		{
			// Delegates to the encrypted path, so the returned text is already decrypted.
			result = executePostHttpRequest(request.getUrl(), request.getHttpHeadersMap(), request.getHttpParamsMap());
		}
		return result;
	}

	public static JSONObject executeRequestAsJsonResult(UniRequest request) throws JSONException
	{
		JSONObject result = null;
		String result_tag = executeRequestAsStringResult(request);
		if (result_tag != null)
		{
			// JSONException propagates when the body is not a JSON object, for example a bare
			// array or plain text.
			result = new JSONObject(result_tag);
		}
		return result;
	}

	/**
	 * Renders a map with a and b as {a=1 b=2 }, with a space after every entry including the last,
	 * in HashMap iteration order; a null map gives the text null.
	 */
	private static String mapToString(HashMap<String, Object> map)
	{
		if (map != null)
		{
			final StringBuilder str = new StringBuilder();
			str.append("{");
			for (final Entry<String, Object> entry : map.entrySet())
			{
				str.append(entry.getKey());
				str.append("=");
				str.append(entry.getValue());
				str.append(" ");
			}
			str.append("}");

			return str.toString();
		}
		return "null";
	}
}

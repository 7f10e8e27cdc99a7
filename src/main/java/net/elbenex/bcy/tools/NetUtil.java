/*
 * Runs blocking HTTP calls through one shared OkHttpClient. Each public request method builds a
 * Request, passes the URL through toServer so bcy.server can redirect it, and hands it to execute.
 * execute turns every failure into "". The property is read again on every request, so setting or
 * clearing it takes effect on the next call.
 */
package net.elbenex.bcy.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步的网络请求，在线程池中调用。出错、状态码不是2xx或回答不是JSON对象（如出错页面）时返回""，不返回null。
 * 系统属性bcy.server（如"http://127.0.0.1:8080"）设置后，所有请求都发到这个地址，
 * 只替换url的协议、主机和端口，路径和参数不变。
 */
public class NetUtil {

	/**
	 * Read with System.getProperty on each request, never cached.
	 */
	private static final String SERVER_PROPERTY = "bcy.server";

	/**
	 * Every uploaded file is sent with this generic type whatever its content.
	 */
	private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

	/**
	 * One client serves all requests, so connections are pooled across calls. The write timeout,
	 * which covers sending bodies such as files, is twice the others.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(15, TimeUnit.SECONDS)
			.writeTimeout(30, TimeUnit.SECONDS)
			.build();

	/**
	 * 发送get请求
	 */
	public static String Get(String url) {
		// Blocks the calling thread until the answer arrives or a timeout hits.
		Request request = new Request.Builder().url(toServer(url)).get().build();
		return execute(request);
	}

	/**
	 * 发送不带参数的post请求
	 */
	public static String postForm(String url) {
		// An empty form still sends a POST, with an empty urlencoded body.
		return postForm(url, new HashMap<String, String>());
	}

	/**
	 * 以application/x-www-form-urlencoded发送表单
	 */
	public static String postForm(String url, Map<String, String> form) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		Request request = new Request.Builder().url(toServer(url)).post(builder.build()).build();
		return execute(request);
	}

	/**
	 * 以multipart/form-data发送表单和文件，每个文件的part名为它的key，filename为文件名
	 */
	public static String postForm(String url, Map<String, String> form, Map<String, File> files) {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> entry : form.entrySet()) {
			builder.addFormDataPart(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			// The part reads the file from disk when the request is written. The part name is the
			// map key, and the filename is the file's own name.
			builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE_TYPE, file));
		}
		Request request = new Request.Builder().url(toServer(url)).post(builder.build()).build();
		return execute(request);
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network and a network not yet connected both give false.
		return info != null && info.isConnected();
	}

	/**
	 * 把url的协议、主机和端口换成bcy.server的，未设置时不变
	 */
	private static String toServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		// HttpUrl.get throws IllegalArgumentException on a malformed server or url, and this runs
		// before execute, so the exception reaches the caller.
		HttpUrl origin = HttpUrl.get(server);
		return HttpUrl.get(url).newBuilder()
				.scheme(origin.scheme())
				.host(origin.host())
				.port(origin.port())
				.build()
				.toString();
	}

	private static String execute(Request request) {
		try {
			// An IOException here, such as a refused connection or a timeout, is printed and gives
			// "".
			Response response = client.newCall(request).execute();
			try {
				// A non-2xx status gives "" without reading the body.
				if (!response.isSuccessful()) {
					return "";
				}
				String body = response.body().string();
				// Any body that is not a JSON object gives "", including an array, a bare value or
				// an HTML page.
				return new JsonParser().parse(body).isJsonObject() ? body : "";
			} catch (JsonParseException e) {
				return "";
			} finally {
				// Runs on every path, early returns included, so the connection is released.
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}

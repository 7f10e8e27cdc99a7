/*
 * Base class for request managers: it runs work on the app's shared thread pool and sends HTTP
 * calls through NetUtil. Parameterised posts and file uploads first pass their parameters through
 * createBody. createBody builds a JSON string holding the parameters, a request time, and a sign
 * made by AES-encrypting the joined values and the time. That JSON goes out as the single form
 * field param, and uploads add a token field and a file part. The thread pool is read once, when
 * the class loads, so the application object must already exist when a manager class is first
 * used.
 */
package net.elbenex.bcy.manager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.tools.NetUtil;
import net.elbenex.bcy.tools.UnixTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseManager {
    /**
     * Static, so every BaseManager subclass shares this one pool.
     */
    static ExecutorService threadPool = AppApplication.getApp().getThreadPool();

    public void RunInThread(Runnable runnable) {
        threadPool.execute(runnable);
    }

    /**
     * 调用get方法
     *
     * @param path
     * @return
     */
    public String get(String path) {
        return NetUtil.Get(path);
    }

    /**
     * 发送post请求，参数经签名后放在param字段中
     *
     * @param path
     * @param params
     * @return
     */
    public String post(String path, Map<String, String> params) {
        String paramsStr = createBody(params);
        //以键值对的形式保存到键值对中
        Map<String, String> body = new HashMap<>();
        // The server receives the parameters only inside this one JSON field, not as separate form
        // fields.
        body.put("param", paramsStr);

        //执行post请求
        return NetUtil.postForm(path, body);
    }

    /**
     * 发送不带参数的post请求
     *
     * @param path
     * @return
     */
    public String post(String path) {
        return NetUtil.postForm(path);
    }

    /**
     * 以上传文件的形式执行上传
     *
     * @param path  路径
     * @param token 用户在服务器的令牌
     * @param file  文件
     * @return
     */
    public String postWithFile(String path, String token, File file) {
        // An empty map still yields a sign over the request time alone, so uploads always carry
        // sign and request_time.
        String paramsStr = createBody(new HashMap<String, String>());

        //将上述的数据保存到键值对中
        Map<String, String> body = new HashMap<>();
        body.put("param", paramsStr);
        body.put("token", token);

        //将所有的文件名称和文件加载到HashMap中
        Map<String, File> files = new HashMap<>();
        files.put("file", file);

        //发送到服务器
        return NetUtil.postForm(path, body, files);
    }

    /**
     * 生成请求体：将参数值和请求时间拼接后用AES加密作为签名，
     * 与参数、请求时间一起组成JSON字符串
     *
     * @param params
     * @return
     */
    public String createBody(Map<String, String> params) {
        String DIVIDE = "|*|";
        String sing_string = "";
        String sign = "";
        String REQUEST_TIME = UnixTimeUtil.getUnixTime();

        // Values are joined in the map's entrySet order, each one followed by the divider, and
        // then the time is appended. For values a and b with time T, the signed text is a|*|b|*|T.
        // A HashMap does not keep insertion order, so the sign depends on how the map iterates.
        for (Map.Entry<String, String> param : params.entrySet()) {
            sing_string = sing_string + param.getValue() + DIVIDE;
        }
        sing_string = sing_string + REQUEST_TIME;
        try {
            AESHelper aes = new AESHelper();
            sign = aes.encrypt(sing_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.put(param.getKey(), param.getValue());
            }
            // These puts come after the parameter loop, so a parameter named sign or request_time
            // is overwritten here.
            body.put("sign", sign);
            body.put("request_time", REQUEST_TIME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}

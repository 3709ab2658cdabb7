/*
 * Sends POST requests through one shared HTTP client and returns the response body decoded as GBK;
 * it also fetches a verification image. getcode stores the session cookie value in COOKIE, and
 * both getWebWithPost overloads send it back as JSESSIONID, so requests join that session only
 * after getcode has run. The client and the cookie are static, so every caller shares them, and
 * getNetManager hands out a single instance. Failures inside getWebWithPost are printed and come
 * back as null instead of being thrown.
 */
package lvz.cwisclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebPostManager {
    /**
     * One client for the whole process, so its cookie store and connections are shared by every
     * request made here.
     */
    private static HttpClient client = new DefaultHttpClient();
    /**
     * Holds the value of the client's first cookie, set by getcode; until then requests send an
     * empty JSESSIONID.
     */
    private static String COOKIE = "";
    private static WebPostManager webPostManager = new WebPostManager();
    static {//the standard proxy setting, when set, is the client's default proxy
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0)
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
    }
    private WebPostManager() {
    }
    /**
     * Returns the instance built at class load; the null branch creates one only if that field has
     * been cleared.
     */
    public static WebPostManager getNetManager() {
        if (webPostManager == null) {
            webPostManager = new WebPostManager();
        }
        return webPostManager;
    }
    /**
     * Turns each map entry into one form field, encodes the body as GBK, and returns the body only
     * on status 200. Any other status, or an exception, returns null, and an empty map sends an
     * empty form.
     */
    public String getWebWithPost(String url, Map<String, String> map){
        HttpPost httpRequest = new HttpPost(url);
        // 封装请求参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Iterator<String> i = map.keySet().iterator();
        String key;
        while (i.hasNext()) {
            key = i.next();
            params.add(new BasicNameValuePair(key, map.get(key)));
        }

        httpRequest.setHeader("Cookie", "JSESSIONID=" + COOKIE);

        String strResult = null;
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(params,
                    "GBK"));
            HttpResponse httpResponse = client.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                InputStream is = httpResponse.getEntity().getContent();
                strResult = readFromStream(is);
            }
            EntityUtils.consume(httpResponse.getEntity());//also after a refusal, so the client's one connection is free again
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Same flow as the map overload, but the POST carries no body, only the session cookie.
     */
    public String getWebWithPost(String url){
        HttpPost httpRequest = new HttpPost(url);

        httpRequest.setHeader("Cookie", "JSESSIONID=" + COOKIE);

        String strResult = null;
        try {

            HttpResponse httpResponse = client.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                InputStream is = httpResponse.getEntity().getContent();
                strResult = readFromStream(is);
            }
            EntityUtils.consume(httpResponse.getEntity());//also after a refusal, so the client's one connection is free again
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }


    /**
     * Joins lines without any separator, so line breaks are dropped: "a\r\nb" comes back as "ab".
     */
    public static String readFromStream(InputStream inputStream) throws Exception {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(
                inputStream, "GBK"));
        String data = null;
        while ((data = br.readLine()) != null) {
            sb.append(data);
        }
        return sb.toString();
    }

    /**
     * Posts to the image endpoint, then takes the first cookie in the client's store as the
     * session id before decoding the body into a Bitmap. If the store is empty, get(0) throws and
     * the exception reaches the caller.
     */
    public Bitmap getcode() throws Exception{
        HttpPost httpPost = new HttpPost("http://cityjw.dlut.edu.cn:7001/ACTIONVALIDATERANDOMPICTURE.APPPROCESS");
        HttpResponse httpResponse = client.execute(httpPost);
        COOKIE = ((AbstractHttpClient) client).getCookieStore().getCookies().get(0).getValue();
        byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }
}

/*
 * Builds HTTP connections through a process-wide HttpEngine that keeps the context and connection
 * mode from whichever newInstance call creates it. Each newInstance call returns a fresh
 * NetConnect, which a caller drives in order: getConnected(url, method) to configure and open the
 * connection, writeData to send a POST body, then readData to collect a 200 or 206 body, after
 * which the connection is closed. In 3G WAP mode the request goes to a fixed host, with the
 * original host carried in an X-Online-Host header. A failure in getConnected drops the shared
 * instance, so the next newInstance builds a new one.
 */
package com.welderen.galterio.engine.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求发送, 接受响应, 使用的Http协议.
 */
public class HttpEngine {
    /**
     * Shared by all callers; set by the first newInstance and reset to null by a failed
     * getConnected.
     */
    private static HttpEngine instance = null;
    private Context mContext = null;
    /**
     * Read by setParameter through the enclosing instance; it keeps the value given to the
     * constructor.
     */
    private int mConnectType = CONNECT_TYPE_ALL;

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String WIFI="wifi";
    public static final String MOBILE="mobile";
    /**
     * Each NetConnect owns one connection and its streams; readData disconnects at the end, so a
     * NetConnect serves a single request.
     */
    public class NetConnect {
        private HttpURLConnection httpURLConnection = null;
        private DataOutputStream dos = null;
        private DataInputStream dis = null;
        /**
         * 获取连接到的HttpURLConnection
         * @return
         */
        public HttpURLConnection getConnected(String urlAddress, String pRequestMethod){
            try {
                setParameter(urlAddress, pRequestMethod);
            }catch (Exception e) {
                // Clearing the shared instance makes the next newInstance build a new HttpEngine
                // with that call's context and mode.
                instance = null;
                e.printStackTrace();
                return null;
            }
            try {
                getConnected();
            }catch (Exception e){
                instance = null;
                e.printStackTrace();
                return null;
            }
            return httpURLConnection;
        }
        /**
         * 设置完参数就返回连接实例。
         * 注意：在getConnected方法前调用。
         */
        public HttpURLConnection setParameter(String urlAddress, String pRequestMethod) throws Exception {
            URL url = null;
            if(CONNECT_TYPE_3GWAP==mConnectType){
                int pos = urlAddress.indexOf("//");
                int pos1 = urlAddress.indexOf("/",pos + 2);
                url = new URL("http://10.0.0.172:80"+urlAddress.substring(pos1));
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("X-Online-Host", urlAddress.substring(pos + 2, pos1));
            }
            else{
                url = new URL(urlAddress);
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }
            // A system property, so this setting reaches the whole process rather than only this
            // connection; the per-connection timeouts are set just below.
            System.setProperty("sun.net.client.defaultConnectTimeout", "30000");	//设置系统ConnectTimeout
            httpURLConnection.setConnectTimeout(CONNECTION_TIME);
            httpURLConnection.setReadTimeout(30000);
            // Output is enabled only for POST, and the Charset header below is likewise added only
            // for POST.
            httpURLConnection.setDoOutput(POST.equals(pRequestMethod));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            // 设置请求方式,GET or POST
            if (POST.equals(pRequestMethod)) {
                httpURLConnection.setRequestMethod(POST);
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
            }else {
                httpURLConnection.setRequestMethod(GET);
            }
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            return httpURLConnection;
        }
        /**
         * 获取连接到的HttpURLConnection
         * @return
         */
        private HttpURLConnection getConnected() throws Exception{
            if(httpURLConnection == null){
                throw new Exception();
            }
            httpURLConnection.connect();
            return httpURLConnection;
        }
        /**
         * 发送数据
         * @param dataBuf
         * @return
         */
        public int writeData(byte[] dataBuf){
            int result = CONNECT_OK;
            try{
                // Any failure returns CONNECT_ERROR, including a call made before getConnected
                // opened a connection.
                dos = new DataOutputStream(httpURLConnection.getOutputStream());
                dos.write(dataBuf);
            }catch(Exception e){
                result = CONNECT_ERROR;
            }
            return result;
        }
        /**
         * 提取服务端的响应数据
         * @return
         */
        public byte[] readData(){
            byte[] allBytes = null;
            try{
                int responseCode =httpURLConnection.getResponseCode();
                // Only 200 and 206 give data. A response without a declared length (chunked) is
                // read to its end; a Content-Length of 0 returns null.
                if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL){
                    dis = new DataInputStream(httpURLConnection.getInputStream());
                    int len = httpURLConnection.getContentLength();
                    if(len != 0) {
                        allBytes = readBytes(dis, len);
                    }
                }
            }catch(Exception e){
                allBytes = null;
            }finally{
                // Runs on every path, so after readData this NetConnect's connection is closed and
                // cannot be read again.
                httpURLConnection.disconnect();
            }
            return allBytes;
        }

    }

    // 常量定义
    // 网络连接超时时间（单位：ms）
    public final int CONNECTION_TIME = 30*1000;
    // 网络连接成功
    public static final int CONNECT_OK = 0;
    // 网络连接错误
    public static final int CONNECT_ERROR = -1;


    /** 不过滤，全网 */
    public static final int CONNECT_TYPE_ALL=0;
    /** Wi-Fi或3G.net */
    public static final int CONNECT_TYPE_WIFI_3GNET=1;
    /** 3G.wap */
    public static final int CONNECT_TYPE_3GWAP=2;

    public HttpEngine(Context context, int connectType) {
        mContext = context;
        mConnectType = connectType;
    }

    /**
     * When the active network's type name is wifi and this engine is in 3G WAP mode, it asks
     * WifiManager to disable Wi-Fi.
     */
    private void formatHttpEngine(){
        ConnectivityManager mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        String netName = mConnMgr.getActiveNetworkInfo().getTypeName();
        if (null != netName) {
            if (WIFI.equals(netName.toLowerCase())) {
                if(CONNECT_TYPE_3GWAP==mConnectType){
                    wifiManager(false);
                }
            }
        }
    }
    private boolean wifiManager(boolean flag){
        WifiManager wifiManager =(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.setWifiEnabled(flag);
    }

    private NetConnect getNetConnect(){
        return new NetConnect();
    }

    private static byte[] readBytes(InputStream in, int len) throws IOException {
        // The starting buffer is capped at 8192, so a large declared length is not allocated up
        // front. It reads exactly len bytes and throws EOFException if the stream ends early; a
        // negative len (no declared length) reads to the end of the stream.
        // Example: len 20000 reads 8192, 8192, then 3616.
        ByteArrayOutputStream out = new ByteArrayOutputStream(len < 0 ? 8192 : Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (len < 0 || remaining > 0) {
            int n = in.read(buf, 0, len < 0 ? buf.length : Math.min(buf.length, remaining));
            if (n < 0) {
                if (len < 0) {
                    break;
                }
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * @param context	此参数必须不能为空
     * @return NetConnect	网络连接对象
     * @category 网络连接对象的获取(缺省)
     */
    public static synchronized NetConnect newInstance(Context context) {
        // Uses the same shared instance as the two-argument form, so the mode a caller gets
        // depends on which call created it.
        if (instance == null) {
            instance = new HttpEngine(context, CONNECT_TYPE_ALL);
            System.out.println("new HttpEngine !!!!!!!!!");
        }
        return instance.getNetConnect();
    }

    /**
     * @param context	此参数必须不能为空
     * @param connectType   连接类型(CONNECT_TYPE_ALL...)
     * @return NetConnect	网络连接对象
     * @category 网络连接对象的获取(参数指定)
     */
    public static synchronized NetConnect newInstance(Context context, int connectType) {
        // A different connectType is ignored while an instance exists; it applies only on first
        // creation or after a failed getConnected cleared the instance.
        if (instance == null) {
            instance = new HttpEngine(context, connectType);
            System.out.println("new HttpEngine !!!!!!!!!");
        }
        return instance.getNetConnect();
    }
}

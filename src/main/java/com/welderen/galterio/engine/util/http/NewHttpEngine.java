/*
 * Implements HttpInterface with one reusable connection per instance, routing directly or through
 * a WAP proxy depending on whether a Wi-Fi network is connected. A request runs in order: optional
 * setConnectionType, getConnected(url), which tears down the previous connection before opening a
 * new one, writeData for a POST body, and readData for the response. While connecting, a Timer set
 * to the connect timeout calls disConnected from its own thread unless readData or a later
 * disConnected cancels it, so mConn and the streams are shared between the caller and that timer
 * thread. Failed connects are retried about once a second within what remains of the timeout.
 */
package com.welderen.galterio.engine.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class NewHttpEngine implements HttpInterface {
    public final static String SERVER_URL = "http://203.0.113.10/VideoService/Action.do";

    public static final int CONNECT_TYPE_ALL = 0;//Wi-Fi  wap 自动选择
    public static final int CONNECT_TYPE_WIFI_3GNET = 1;//  Wi-Fi：3G/2G强制走net通道
    public static final int CONNECT_TYPE_3GWAP = 2;


    protected Context mContext = null;
    /**
     * Also reached from the timer thread through disConnected.
     */
    protected Timer connectTimer = null;
    protected HttpURLConnection mConn = null;
    protected DataOutputStream dos = null;
    protected DataInputStream dis = null;
    private URL mURL = null;
    // 2 = POST, otherwise GET
    private int connectionType = 2;
    /**
     * Only CONNECT_TYPE_WIFI_3GNET changes routing; CONNECT_TYPE_ALL and CONNECT_TYPE_3GWAP both
     * route by Wi-Fi state in setParameter.
     */
    private int mConnectType = CONNECT_TYPE_ALL;

    public NewHttpEngine(Context context){
        mContext = context;
    }

    public NewHttpEngine(Context context, int connectType) {
        mContext = context;
        mConnectType = connectType;
    }

    /**
     * Each stream and the connection are skipped once null, so a second call only cancels the
     * already cancelled timer again; close and disconnect errors are ignored.
     */
    public void disConnected(){
        System.out.println("999disConnected()................");
        if(connectTimer != null){
            connectTimer.cancel();
        }
        if(dis != null){
            try {
                dis.close();
                dis = null;
            }catch(Exception e){
            }
        }
        if(dos != null){
            try {
                dos.close();
                dos = null;
            }catch(Exception e){
            }
        }
        if(mConn != null){
            try {
                mConn.disconnect();
            }catch(Exception e){
            }
            mConn = null;
        }


    }

    private boolean getConnectedType(){
        // True when any network whose type name is wifi is connected, whether or not it is the
        // active one.
        ConnectivityManager mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = mConnMgr.getAllNetworkInfo();
        boolean isNet=false;
        for(int i=0;i<infos.length;i++){
            NetworkInfo ni = infos[i];
            String netName= ni.getTypeName();
            if(ni.isConnected() && netName.toLowerCase().equals(HttpEngine.WIFI)){
                isNet=true;
            }
        }
        System.out.println("333getConnectedType():" + isNet);
        return isNet;
    }

    public int writeData(byte[] dataBuf){
        int result = -1;
        try{
            // The output stream is opened once and reused, so several writeData calls add to one
            // request body; any failure, including no connection, returns -1.
            if(dos == null){
                dos = new DataOutputStream(mConn.getOutputStream());
            }
            System.out.println("666writeData()......................");
            dos.write(dataBuf);
            result = 0;
        }catch(Exception e){

        }
        return result;
    }
    /**
     * Unlike HttpEngine.readData, this leaves the connection open; it is closed only by
     * disConnected, at the next getConnected or by an explicit call.
     */
    public byte[] readData(){
        byte[] allBytes = null;
        try{
            int responseCode = mConn.getResponseCode();
            System.out.println("777readData().............code:" + responseCode);
            if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL){
                // The connect timer is cancelled here only on 200 or 206. On any other code it runs
                // until disConnected cancels it, or fires and closes the connection.
                if(connectTimer != null){
                    connectTimer.cancel();
                }
                if(dis == null){
                    dis = new DataInputStream(mConn.getInputStream());
                }
                int len = mConn.getContentLength();
                // -1 (no Content-Length, e.g. chunked) is read to the end of the stream
                if(len != 0) {
                    System.out.println("888readData().................len:" + len);
                    allBytes = readBytes(dis, len);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            allBytes = null;
        }

        return allBytes;
    }

    /**
     * Same reading rule as HttpEngine.readBytes: exactly len bytes, or up to the end of the stream
     * when len is negative, with EOFException if the stream ends early.
     */
    private static byte[] readBytes(InputStream in, int len) throws IOException {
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
     * Takes effect at the next getConnected, because setParameter reads it while building the
     * connection; any value other than 2 gives GET.
     */
    public void setConnectionType(int type){
        System.out.println("111setConnectionType...........:"+type);
        connectionType = type;
    }

    public String getFileName(){
        String fileName = null;
        if(mURL != null){
            // getFile includes any query, so /a/b.png?x=1 yields b.png?x=1; in WAP mode mURL is
            // the proxy URL but keeps the same path.
            fileName = mURL.getFile();

            String[] fileNames = fileName.split("\\/");

            if(fileNames.length > 0) {
                fileName = fileNames[fileNames.length - 1];
            }
        }
        return  fileName;
    }

    public int getConnected(String urlAddress){
        int result = -1;
        // Clears the previous connection, streams and timer so this instance holds only the new
        // request. Returns 0 when connected and -1 on any failure.
        disConnected();
        try {
            setParameter(urlAddress);
        }catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            getConnected();
            result = 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public HttpURLConnection getHttpURLConnection(){
        return mConn;
    }
    protected void setParameter(String urlAddress) throws Exception {
        System.out.println("222setParameter...............url:" + urlAddress);
        long xxxz = System.currentTimeMillis();
        boolean isConnect = getConnectedType();
        // Direct route when Wi-Fi is connected or the mode forces it; otherwise, including
        // CONNECT_TYPE_ALL on mobile, the proxy is used. Example: CONNECT_TYPE_3GWAP with Wi-Fi
        // connected still goes direct.
        if (isConnect || mConnectType == CONNECT_TYPE_WIFI_3GNET) {
            mURL = new URL(urlAddress);
            mConn = (HttpURLConnection) mURL.openConnection();
        } else {
            // go through the WAP proxy
            int pos = urlAddress.indexOf("//");
            // Same host and path split as HttpEngine.setParameter; a URL with no slash after the
            // host makes substring throw, and getConnected returns -1.
            int pos1 = urlAddress.indexOf("/", pos + 2);
            mURL = new URL("http://10.0.0.172:80" + urlAddress.substring(pos1));
            mConn = (HttpURLConnection) mURL.openConnection();
            mConn.setRequestProperty("X-Online-Host", urlAddress.substring(pos + 2, pos1));
        }
        System.out.println("333mURL.openConnection().............:" + (System.currentTimeMillis() - xxxz));
        // Only the connect timeout is set here; it also sets the timer delay and the retry count
        // in getConnected.
        mConn.setConnectTimeout(30000);
        mConn.setDoOutput(connectionType == 2);
        mConn.setDoInput(true);
        mConn.setUseCaches(false);
        if (connectionType == 2) {
            mConn.setRequestMethod(HttpEngine.POST);
            mConn.setRequestProperty("Charset", "UTF-8");
        } else {
            mConn.setRequestMethod(HttpEngine.GET);
        }
        mConn.setRequestProperty("Connection", "Keep-Alive");
        mConn.setRequestProperty("User-Agent", "MTV_SH_ANDROID");
    }

    protected void getConnected() throws Exception {
        if (mConn == null) {

            throw new NullPointerException();
        }
        System.out.println("444getConnected()..................mConn.getConnectTimeout():" + mConn.getConnectTimeout());


        // When the connect timeout passes, the timer thread calls disConnected and sets mConn to
        // null, unless readData cancelled it first on success, or disConnected (also at the start
        // of the next request) did.
        connectTimer = new Timer();
        connectTimer.schedule(
            new TimerTask() {
                public void run() {
                    disConnected();
                }
            }, mConn.getConnectTimeout());
        long xxxz = System.currentTimeMillis();
        try {
            mConn.connect();
            System.out.println("555mConn.connect():" + (System.currentTimeMillis() - xxxz));
        } catch (Exception ex) {

            // mConn is null here when the timer already fired and disConnected ran, leaving
            // nothing to retry.
            if (mConn == null) {
                throw new Exception();
            }
            // Time left of the timeout. Example: a connect that failed after 4000 ms with the
            // 30000 ms timeout leaves 26000, allowing up to 26 retries.
            int timeOut = (int) (mConn.getConnectTimeout() - (System.currentTimeMillis() - xxxz));
            int count = 0;
            // Retries once per second and stops at the first connect that succeeds. When every
            // attempt fails, the first failure is thrown to the caller.
            while (count < timeOut / 1000) {
                System.out.println(" Reconnect :" + count);
                try {
                    Thread.sleep(1000);
                    count++;
                    mConn.connect();
                    return;
                } catch (Exception ex1) {

                }
            }
            throw ex;
        }

    }

    /**
     * Returns a new engine on each call, unlike HttpEngine.newInstance, so callers share no
     * connection state.
     */
    public static HttpInterface newInstance(Context context) {
        return new NewHttpEngine(context);
    }



}

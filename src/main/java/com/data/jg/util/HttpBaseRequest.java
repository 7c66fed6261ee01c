/*
 * Base class for one HTTP exchange that can run on its own thread, since run calls doRequest.
 * doRequest opens a connection through createConnection, using the URL, content type, method and
 * connect timeout set beforehand. It writes the bytes from getParamData if there are any, then
 * reads the status. A subclass gets the body through onReceiveData on HTTP 200, or gets onError
 * with the status and message otherwise, or with -1 and the exception text. The setters must be
 * called before doRequest or start, because createConnection reads the fields only when it opens
 * the connection.
 */
package com.data.jg.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * http网络请求抽象类<br>
 *
 *
 * */
public abstract class HttpBaseRequest extends Thread{

    /**
     * Filled in by doRequest, so getConnection returns null before the first request and a
     * connection that is already disconnected afterwards.
     */
    private HttpURLConnection conn;

    protected String url;

    /**
     * Defaults are POST, a raw byte content type and a five-second connect timeout.
     */
    private String contentType = "application/octet-stream";
    private String method = "POST";
    private int timeout = 5000;

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpURLConnection getConnection() {
        return conn;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setRequestMethod(String requestMethod){
        this.method = requestMethod;
    }

    public void setTimeOut(int time){
        this.timeout = time;
    }


    public void doRequest(){

        int code;

        try{
            Log.i("http",url);
            conn = createConnection(this.url);
            byte[] data = getParamData();
            // Output is enabled only when there is a body; with the default null, no body is sent
            // at all.
            conn.setDoOutput(data != null);
            conn.connect();
            if(data!=null){
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }

            code = conn.getResponseCode();
            Log.i("http", "getResponseCode , code:" + code);

            if (code == HttpURLConnection.HTTP_OK) {
                String result = receiveData(conn.getInputStream());
                if(result == null){
                    Log.w("http","result is null");
                }else{
                    Log.i("result",result);
                }
                // The callback runs inside the try, so an exception thrown by onReceiveData ends
                // up reported through onError with code -1.
                onReceiveData(result);
            }
            else{
                String msg = conn.getResponseMessage();
                onError(code, msg);
                Log.w("request error", "code:" + code + ";msg:" + msg);
            }
        }catch(Exception e){
            // Any failure, including a bad URL or a timeout, is reported as code -1 with the
            // exception text, never as an HTTP status.
            onError(-1, e.toString());
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * 读取数据<br>
     * */
    protected String receiveData(InputStream inputStream)throws IOException {
        // Reads the stream to its end in 1 KB chunks; toString decodes the bytes with the platform
        // default charset.
        ByteArrayOutputStream bytestr = new ByteArrayOutputStream();
        int len = 0;
        byte[] buf = new byte[1024];
        while ((len = inputStream.read(buf)) != -1)
        {
            bytestr.write(buf, 0, len);
        }
        inputStream.close();
        return bytestr.toString();
    }

    /**作为一个独立的线程*/
    @Override
    public void run() {
        // Calling start runs the request on a new thread, while calling run directly keeps it on
        // the caller's thread.
        doRequest();
    }


    protected HttpURLConnection createConnection(String path)throws IOException {

        URL url = null;
        HttpURLConnection conn = null;

        // Clears the process-wide default cookie handler, which affects every HttpURLConnection in
        // the process, not just this request.
        if (CookieHandler.getDefault() != null) {
            CookieHandler.setDefault(null);
        }

        // 尝试创建连接
        url = new URL(path);
        conn = (HttpURLConnection)url.openConnection();

        // Only the connect timeout is set, so a slow response can block the read for as long as
        // the platform default allows.
        conn.setConnectTimeout(timeout);
        conn.addRequestProperty("Charset", "UTF-8");
        conn.addRequestProperty("content-type", contentType);
        conn.setRequestMethod(method);

        return conn;
    }

    /**结果成功时的回调接口*/
    protected abstract void onReceiveData(String result) ;

    /**
     * Subclasses override this to supply a request body; returning null means no body is sent.
     */
    public byte[] getParamData(){
        return null;
    }

    /**结果失败的回调接口*/
   protected abstract void onError(int code, String result);

}

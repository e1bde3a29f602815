/*
 * Default HTTP proxy that performs a GET through HttpURLConnection and returns the response body
 * as a string. It returns "" on every failure: an empty URL, a status other than 200 or 301, a 301
 * that points back to the same URL, or any exception. A 301 is followed by calling onRequest again
 * with the same headers. The callback overload makes the same blocking call and then hands the
 * result to the callback on the caller's thread.
 */
package com.kwai.allin.ad.base;

import android.text.TextUtils;

import com.kwai.allin.ad.OnHttpProxy;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 此类用于网络请求，解耦合，可以使用自己的Http框架
 */
public class HttpUtil implements OnHttpProxy {
  private static final String TAG = "HttpUtil";
  /**
   * The single shared instance returned by getInstance.
   */
  private static final HttpUtil util = new HttpUtil();

  /**
   * Errors raised while closing are printed and ignored, so the finally block can always close
   * both streams.
   */
  private static void close(Closeable closable) {
    if (closable != null) {
      try {
        closable.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public static HttpUtil getInstance() {
    return util;
  }

  @Override
  public String onRequest(String url, Map<String, String> headerMap) {
    InputStream inputStream=null;
    ByteArrayOutputStream bos=null;
    try {


      if(TextUtils.isEmpty(url)){
        return "";
      }
      String result = "";
      URL urlObj = new URL(url);
      HttpURLConnection urlConnection = (HttpURLConnection)urlObj.openConnection();
      // Both timeouts are in milliseconds: 5 seconds for reading and 10 seconds for connecting.
      urlConnection.setReadTimeout(5000);
      urlConnection.setConnectTimeout(10000);
      urlConnection.setRequestMethod("GET");

      if (headerMap != null && headerMap.size() > 0) {
        for (String key : headerMap.keySet()) {
          urlConnection.setRequestProperty(key, headerMap.get(key));
        }
      }

      Log.d(TAG, "url:" +urlObj.toString());
      // Reading the status code sends the request.
      int status = urlConnection.getResponseCode();
      // 301时按Location重新请求
      if (status == HttpURLConnection.HTTP_MOVED_PERM) {
        String location = urlConnection.getHeaderField("Location");
        // A redirect back to the same URL returns "" rather than requesting the same URL again.
        if(location.equals(url)) {
          Log.e("requestImpl", "重定向问题：url和重定向url相同");
          return result;
        }
        return onRequest(location, headerMap);
      }else if(status!=HttpURLConnection.HTTP_OK){
        Log.e(TAG,
                status+" "+urlConnection.getRequestMethod()+" "+urlConnection.getResponseMessage()+" ");
        return result;
      }
      inputStream = urlConnection.getInputStream();

      // The body is gathered in memory in 4096-byte chunks until read returns -1.
      bos = new ByteArrayOutputStream();//字节数组输出流
      byte[] buffer = new byte[4096];
      int len = 0;

      while ((len = inputStream.read(buffer)) != -1) {
        bos.write(buffer, 0, len);
      }
      // Converts the bytes using the platform default charset.
      result=bos.toString();

      return result;
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "网络请求失败" + e.getMessage());
    } finally {
      close(inputStream);
      close(bos);
    }
    // Reached only when an exception was caught.
    return "";
  }

  @Override
  public void onRequest(String url, Map<String, String> headerMap, OnProxyResult result) {

    // Blocks the calling thread; a null callback means the result is dropped.
    String data=onRequest(url,headerMap);
    if(result!=null) {
      result.onResult(data);
    }
  }
}

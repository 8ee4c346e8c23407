/*
 * Builds signed request URLs and API signatures with HMAC. Each signer puts its parameters into a
 * sorted map, turns the map into JSON, and hashes that JSON with a secret key. It then adds the
 * lowercase hex digest, the access key id and an expiry time to the URL. The keys are read from
 * the App singleton when the class loads, so App must be set up before any method here is first
 * called. Expiry windows are five minutes for API calls, fifteen for uploads and one hour for file
 * links.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.text.TextUtils;

import app.resource.ResString;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrizo.player.App;
import com.melrizo.player.vo.ApiSecure;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.device.DeviceInfo;

public abstract class SignatureUtil {

  /**
   * Read once during class initialization; later changes to the App's keys are not seen here.
   */
  private static final String accessKey = App.getInstance().apiKeys.accessKey;
  private static final String signKey = App.getInstance().apiKeys.signKey;
  private static final String uploadAccessKey = App.getInstance().apiKeys.uploadAccessKey;
  private static final String uploadSignKey = App.getInstance().apiKeys.uploadSignKey;
  private static final String apiSignKey = App.getInstance().apiKeys.apiSignKey;
  private static final String apiAccessKey = App.getInstance().apiKeys.apiAccessKey;

  /**
   * Puts AccessKeyId and Expires into the caller's own map, so that map is changed, and an
   * immutable map throws here. The TreeMap fixes the JSON key order: with Name and Id the keys
   * come out as AccessKeyId, Expires, Id, Name. Expires is epoch milliseconds five minutes ahead,
   * stored as a string.
   */
  public static ApiSecure createApiSecure(String accessKeyId, String signKey, Map<String, String> params) {
    long timeout = 5 * 60 * 1000;
    long expires = new Date().getTime() + timeout;
    params.put("AccessKeyId", accessKeyId);
    params.put("Expires", String.valueOf(expires));
    TreeMap<String, String> sortedParams = new TreeMap<>(params);
    Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
    String json = new Gson().toJson(sortedParams, mapType);

    return new ApiSecure(accessKeyId, hmacSha1(json, signKey), expires);
  }

  public static String signedUrl(
    String serialNum,
    String assetsBucket,
    String assetsPath,
    boolean origin,
    boolean s3) {
    // The domain falls back in order. Device info's domain is used whenever device info exists,
    // even if that field is empty. Otherwise the repository's domain is used, and failing that,
    // the default string resource.
    Context ctx = App.getInstance().getApplicationContext();
    String domain = App.getInstance().deviceRepository.getDomain();
    DeviceInfo d = App.getInstance().deviceRepository.getDeviceInfo();
    if (d != null) {
      domain = d.domain;
    } else if (TextUtils.isEmpty(domain)) {
      domain = ctx.getString(ResString.defaultDomain);
    }
    // The asset's own bucket wins when non-empty; otherwise the device bucket is used, or the
    // default resource when there is no device info.
    String bucketHost = d != null ? d.bucket : ctx.getString(ResString.defaultBucket);
    String bucket = TextUtils.isEmpty(assetsBucket) ? bucketHost : assetsBucket;
    String url = buildSignedUrl(domain, bucket, assetsPath, origin, s3);
    if (!TextUtils.isEmpty(serialNum)) {
      // DeviceId is appended after signing, so the signature does not cover it.
      url = url + "&DeviceId=" + serialNum;
    }
    return url;
  }

  public static String fileCdnUrl(String serverHost, boolean origin, boolean s3, String category) {
    DeviceInfo d = App.getInstance().deviceRepository.getDeviceInfo();
    // One fixed category value selects a fixed catalogue bucket. Other categories use the device's
    // sound bucket, or a fixed default when there is no device info.
    String bucketHost = "massivemusic".equals(category) ?
            "optisound-catalogue" : d != null ? d.soundBucket : "optisound-prd";
    return buildSignedUrl(App.getInstance().settings.getFileCdnUrl(),
            bucketHost,
            serverHost,
            origin,
            s3);
  }

  private static String buildSignedUrl(
    String domain, String bucketName, String path, boolean origin, boolean s3) {
    // Unlike in createApiSecure, Expires is stored as a Long, so it goes into the JSON as a number
    // and into the URL through %d. The TreeMap iterates the keys as AccessKeyId, Bucket, Expires,
    // Key.
    long timeout = 60 * 60 * 1000;
    Map<String, Object> params = new TreeMap<>();
    params.put("AccessKeyId", accessKey);
    params.put("Bucket", bucketName);
    params.put("Key", path);
    params.put("Expires", new Date().getTime() + timeout);

    String json = JsonUtil.toJson(params);
    String signature = hmacSha1(json, signKey);
    String signedUrl =
        String.format(
            "%s/%s/%s?AccessKeyId=%s&Expires=%d&Signature=%s",
            domain,
            params.get("Bucket"),
            params.get("Key"),
            params.get("AccessKeyId"),
            params.get("Expires"),
            signature);

    // origin takes precedence; s3 is appended only when origin is false.
    if (origin) {
      signedUrl += "&origin=true";
    } else if (s3) {
      signedUrl += "&s3=true";
    }

    return signedUrl;
  }

  public static String uploadUrl(String deviceId, String baseUrl) {
    // The three %s placeholders are filled at the end, in the order access key id, signature,
    // expiry.
    String url = baseUrl + deviceId + "/upload?AccessKeyId=%s&Signature=%s&Expires=%s";
    Map<String, Object> params = new TreeMap<>();
    long timeout = 15 * 60 * 1000;
    params.put("AccessKeyId", uploadAccessKey);
    params.put("Expires", new Date().getTime() + timeout);
    // The signed Name is "/" + deviceId + "/upload", the same path the URL appends after baseUrl.
    params.put("Name", "/" + deviceId + "/upload");

    String json = JsonUtil.toJson(params);
    String signature = hmacSha1(json, uploadSignKey);

    return String.format(url, uploadAccessKey, signature, params.get("Expires"));
  }

  public static String fileUploadUrl(String baseUrl, String devid, String localPath) {
    Map<String, Object> params = new TreeMap<>();
    long timeout = 15 * 60 * 1000;
    params.put("AccessKeyId", uploadAccessKey);
    params.put("Expires", new Date().getTime() + timeout);
    // The name and type fields are signed, while the URL carries only the access key id, signature
    // and expiry.
    params.put("name", devid);
    params.put("type", localPath);

    String json = JsonUtil.toJson(params);
    String signature = hmacSha1(json, uploadSignKey);

    return String.format(
        "%s?AccessKeyId=%s&Signature=%s&Expires=%s", baseUrl, uploadAccessKey, signature, params.get("Expires"));
  }

  /**
   * Returns 40 hex characters. Checked exceptions, such as an unknown algorithm or an invalid key,
   * leave through sneakyThrow without being declared.
   */
  private static String hmacSha1(String value, String key) {
    try {
      // Get an hmac_sha1 key from the raw key bytes
      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
      SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

      // Get an hmac_sha1 Mac instance and initialize with the signing key
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(signingKey);

      // Compute the hmac on input data bytes
      byte[] rawHmac = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
      return toHex(rawHmac);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Works like hmacSha1 but with SHA-256, so the result has 64 hex characters.
   */
  public static String hmacSha256(String value, String key) {
    try {
      // Get an hmac_sha256 key from the raw key bytes
      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
      SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");

      // Get an hmac_sha256 Mac instance and initialize with the signing key
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(signingKey);

      // Compute the hmac on input data bytes
      byte[] rawHmac = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
      return toHex(rawHmac);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static String smallUrl(String cdn, String assetId) {
    Map<String, String> params = new HashMap<>();
    params.put("Name", "getSmallUrl");
    params.put("Id", assetId);
    try {
      ApiSecure secure = createApiSecure(apiAccessKey, apiSignKey, params);

      // The pairs are joined with "&", so they read as query parameters only if cdn already
      // contains a query part.
      return cdn
          + "&AccessKeyId="
          + secure.accessKeyId
          + "&Signature="
          + secure.signature
          + "&Expires="
          + secure.expires;
    } catch (Exception e) {
      // ignore
    }

    // Returned when building the signature throws.
    return null;
  }

  private static String toHex(byte[] bytes) {
    Formatter formatter = new Formatter();
    for (byte b : bytes) {
      // %02x pads each byte to two lowercase digits: 0x0a becomes "0a" and the byte -1 becomes
      // "ff".
      formatter.format("%02x", b);
    }
    return formatter.toString();
  }

  // Rethrows the original exception without declaring checked exceptions
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

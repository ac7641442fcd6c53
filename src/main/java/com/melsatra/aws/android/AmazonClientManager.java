/*
 * Stores S3 session credentials in one SharedPreferences and builds an AmazonS3Client from them,
 * keeping the client until the stored values change. The expected order is validateCredentials,
 * then setCredentials with freshly fetched values when it returns false, then s3.
 * validateCredentials records the owner and setCredentials records only the keys. Every method
 * that writes the preferences also drops the cached client, so the next s3 call rebuilds it from
 * what is stored. All methods are synchronized on the manager, so a rebuild never interleaves with
 * a reset.
 */
package com.melsatra.aws.android;

import android.content.SharedPreferences;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.melsatra.application.NVAppConfig;

/**
 * Keeps the temporary AWS credentials the cloud hands out (getAWSCredential) in the given
 * preferences, together with the user and policy type they were fetched for, and builds the S3
 * client from them. The client talks to NVAppConfig.S3_ENDPOINT with path-style addresses
 * (endpoint/bucket/key). expires is the end of validity in epoch milliseconds.
 */
public class AmazonClientManager {
    private static final String KEY_ID = "aws_key_id";
    private static final String KEY_SECRET = "aws_key_secret";
    private static final String KEY_TOKEN = "aws_session_token";
    private static final String KEY_EXPIRES = "aws_expires";
    private static final String KEY_USER = "aws_user";
    private static final String KEY_POLICY = "aws_policy_type";

    private final SharedPreferences sharedPreferences;
    /**
     * Built on the first s3 call and set back to null by every writer, so it never outlives a
     * change of credentials.
     */
    private AmazonS3Client s3Client;

    public AmazonClientManager(SharedPreferences settings) {
        this.sharedPreferences = settings;
    }

    /** The S3 client, or null while no credentials are stored. */
    public synchronized AmazonS3Client s3() {
        if (s3Client == null) {
            String keyID = sharedPreferences.getString(KEY_ID, null);
            String keySecret = sharedPreferences.getString(KEY_SECRET, null);
            String token = sharedPreferences.getString(KEY_TOKEN, null);
            // All three parts are needed for session credentials, and expiry is not checked here,
            // only in validateCredentials.
            if (keyID == null || keySecret == null || token == null) {
                return null;
            }
            AmazonS3Client client = new AmazonS3Client(new BasicSessionCredentials(keyID, keySecret, token));
            client.setEndpoint(NVAppConfig.S3_ENDPOINT);
            client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
            s3Client = client;
        }
        return s3Client;
    }

    /**
     * True when credentials for this user and policy type are stored and not expired. Otherwise
     * the stored ones are dropped and the user and policy type are recorded, so the credentials
     * that setCredentials stores next belong to them.
     */
    public synchronized boolean validateCredentials(String username, String policyType) {
        // String.valueOf turns a null argument into "null", so these comparisons never throw. An
        // expires value that is missing or not a number parses as 0, which always counts as
        // expired.
        boolean valid = sharedPreferences.getString(KEY_ID, null) != null
                && String.valueOf(username).equals(sharedPreferences.getString(KEY_USER, null))
                && String.valueOf(policyType).equals(sharedPreferences.getString(KEY_POLICY, null))
                && System.currentTimeMillis() < parseExpires(sharedPreferences.getString(KEY_EXPIRES, null));
        if (!valid) {
            s3Client = null;
            // clear removes every key in these preferences, not only the ones above, so they must
            // not hold other data.
            sharedPreferences.edit().clear()
                    .putString(KEY_USER, username)
                    .putString(KEY_POLICY, policyType)
                    .commit();
        }
        return valid;
    }

    /**
     * expires must be epoch milliseconds as a decimal string, or the next validateCredentials
     * treats these credentials as expired. The user and policy keys are left as
     * validateCredentials wrote them.
     */
    public synchronized void setCredentials(String keyID, String keySecret, String sessionToken, String expires) {
        s3Client = null;
        sharedPreferences.edit()
                .putString(KEY_ID, keyID)
                .putString(KEY_SECRET, keySecret)
                .putString(KEY_TOKEN, sessionToken)
                .putString(KEY_EXPIRES, expires)
                .commit();
    }

    /** Forgets the credentials and their owner (logout). */
    public synchronized void wipe() {
        // Nothing is kept afterwards, not even the owner, so the next validateCredentials returns
        // false.
        s3Client = null;
        sharedPreferences.edit().clear().commit();
    }

    private static long parseExpires(String expires) {
        try {
            return Long.parseLong(expires);
        } catch (Exception e) {
            return 0;
        }
    }
}

/*
 * Reads the app's own signing certificate from the package manager and returns its subject name in
 * canonical form, or null on any failure. getSignatureOU takes the first signature from
 * getSignature and has loadCertificate parse those bytes as an X.509 certificate.
 */
package com.valrevia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class SignatureUtils {

    /**
     * 获取当前应用的签名
     *
     * @param context 环境
     * @return 签名
     * @throws PackageManager.NameNotFoundException 找不到
     */
    private static Signature getSignature(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // Only the first entry is used; any further signatures the package reports are ignored.
        return packageInfo.signatures[0];
    }

    /**
     * 获取签名证书的主体名称（规范格式）
     *
     * @param context 环境
     * @return 主体名称
     */
    public static String getSignatureOU(Context context) {
        try {
            // 获取签名证书
            Signature signature = getSignature(context);
            // 加载证书
            X509Certificate cert = loadCertificate(signature);
            // 获取主体名称
            X500Principal principal = cert.getSubjectX500Principal();
            // The result is the whole canonical subject name, with attribute keywords in upper
            // case and values normalized to lower case.
            return principal.getName(X500Principal.CANONICAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载证书
     *
     * @param signature 签名
     * @return 证书
     * @throws Exception 异常
     */
    private static X509Certificate loadCertificate(Signature signature) throws Exception {
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        // Signature.toByteArray gives the encoded certificate bytes that the X.509 factory parses.
        ByteArrayInputStream in = new ByteArrayInputStream(signature.toByteArray());
        return (X509Certificate) certFactory.generateCertificate(in);
    }
}

/*
 * Creates client SSL sockets to a given address and port. Each createcSSLSocket call builds a
 * fresh SSLContext from key managers loaded out of a PKCS#12 keystore in the resources directory
 * plus the trust managers held in trustAllCerts. It then opens the socket through that context's
 * factory. getOnlyInstance hands out one shared instance.
 */
package com.welmeria.docsafe.server.background;

import com.welmeria.docsafe.server.util.DirPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public class SslSocketFactory {
    
    // logger
    private static Logger log = Logger.getLogger(SslSocketFactory.class);
	
	// a global only instance
	private static SslSocketFactory sslSocketFactory;
	
	private final String DEFAULT_KEYSTORE = "keys/client.pfx";

	private final String DEFAULT_KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";
	
    /**
     * 单例模式, 私有构造函数
     */
    private SslSocketFactory() {
    	File file = new File("testtesttest.file");
    	try {
			file.createNewFile();
		} catch (IOException e) {
			log.error(e);
		}
    }
    
	/**
     * 获得唯一实例对象
     * @return SslSocketFactory对象
     */
    public static SslSocketFactory getOnlyInstance() {
    	if (sslSocketFactory == null)
    		sslSocketFactory = new SslSocketFactory();
    	return sslSocketFactory;
    }
    
    /**
     * 创建一个连接到指定地址和端口的sslsocket
     * @param ip 终端地址
     * @param port 端口
     * @return sslsocket
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public SSLSocket createcSSLSocket(String ip, int port) throws IOException, GeneralSecurityException {
    	// A new context is built on every call, so the keystore file is read again for every
    	// socket.
    	SSLSocketFactory sslSocketFactory = getSSLSocketFactory();
    	SSLSocket ssLSocket = (SSLSocket) sslSocketFactory.createSocket(ip, port);
    	return ssLSocket;
    }
    
    private SSLSocketFactory getSSLSocketFactory()
            throws IOException, GeneralSecurityException {

        KeyManager[] kms = getKeyManagers();

        // Passing null as the SecureRandom makes the context use the provider's default randomness
        // source.
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(kms, trustAllCerts, null);

        SSLSocketFactory ssf = context.getSocketFactory();
        return ssf;
    }

    protected KeyManager[] getKeyManagers() throws IOException,
            GeneralSecurityException {
        String alg = KeyManagerFactory.getDefaultAlgorithm();
        KeyManagerFactory kmFact = KeyManagerFactory.getInstance(alg);
        // The path is a plain string join, so the resources directory string must end in a
        // separator for keys/client.pfx to resolve.
        InputStream fis = new FileInputStream(DirPath.getResourcesDir() + DEFAULT_KEYSTORE);
        KeyStore ks;
        try {
            ks = KeyStore.getInstance("pkcs12");
            // The finally block closes the stream whether load succeeds or throws.
            ks.load(fis, DEFAULT_KEYSTORE_PASSWORD.toCharArray());
        } finally {
            fis.close();
        }
        // The same password unlocks both the keystore and its private key entries; a key stored
        // under a different password makes init fail.
        kmFact.init(ks, DEFAULT_KEYSTORE_PASSWORD.toCharArray());
        
        KeyManager[] kms = kmFact.getKeyManagers();
        return kms;
    }
    
    TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) {
        }
    } };
}

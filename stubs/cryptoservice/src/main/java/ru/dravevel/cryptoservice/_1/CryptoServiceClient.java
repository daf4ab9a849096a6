package ru.dravevel.cryptoservice._1;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crypto service client: one instance per service URL. The URL only names the
 * service; nothing is contacted, the signing is done in-process by {@link CryptoService}.
 */
public class CryptoServiceClient {

    private static final Map<String, CryptoServiceClient> instances = new HashMap<String, CryptoServiceClient>();

    private final CryptoService service = new CryptoService();

    public static synchronized CryptoServiceClient getInstance(String url) {
        CryptoServiceClient client = instances.get(url);
        if (client == null) {
            client = new CryptoServiceClient();
            instances.put(url, client);
        }
        return client;
    }

    public CryptoService getService() {
        return service;
    }
}

/*
 * Loads ebpp.properties once from the directory named by the rnip.properties.path system property,
 * and serves its values through a lazily created shared instance.
 */
package com.valritix.unifo.bridge.utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertyUtil {

	protected Properties props 								= null;
	private static PropertyUtil instance                    = null;

	/**
	 * Synchronized, so concurrent first calls build a single instance. If loading throws, instance
	 * stays null and the next call tries again.
	 */
	public static synchronized PropertyUtil getInstance() throws FileNotFoundException, IOException {
		if (instance == null){
             instance = new PropertyUtil();
		}

		return instance;
	}
	
	protected PropertyUtil() throws FileNotFoundException, IOException {
		String config 		  = System.getProperty("rnip.properties.path") + "/ebpp.properties";
		props 				  = new Properties();
		try (FileInputStream in = new FileInputStream(config)) {
			props.load(in);
		}
	}
	
    public String getProperty(String propertyName) {
        // A missing key gives an empty string rather than null.
        return props.getProperty(propertyName, "");
    }		

}

/*
 * Shared constants for the program's on-disk layout. Every path is relative and rooted at the
 * "userdata/" folder, and callers turn it into an absolute path with Path.getPath, which prefixes
 * the install or home root. For example, CONFIG_CONFIG_FILE_PATH is "userdata/conf/config.xml".
 */
package org.miridor.is.backend.util;

public interface Configuration {

	/**
	 * Key that Path reads from init.properties and also sets as a system property when it picks a
	 * home folder.
	 */
	public static final String MIRIDOR_IS_HOME_KEY = "MiriDorIS.Home";
	
	/**
	 * Ends in "/" so the derived constants can append their subfolders directly.
	 */
	public static final String USERDATA_FOLDER_PATH = "userdata/";
	
	/**********************************
	 * paths to index files
	 **********************************/

	public static final String ACCESS_DATA_FOLDER_PATH = USERDATA_FOLDER_PATH + "index/accessdata/";
	
	public static final String DEFAULT_INDEX_FOLDER_PATH = USERDATA_FOLDER_PATH + "index/lucene/";
	public static final String DUMMY_INDEX_FOLDER_PATH = USERDATA_FOLDER_PATH + "indexTest/lucene/";

	/**********************************
	 * paths to cache folders
	 **********************************/
	public static final String CACHE_FOLDER_PATH = USERDATA_FOLDER_PATH + "cache/";
	
	
	/**********************************
	 * paths to crawl logs
	 **********************************/
	public static final String CRAWLS_LOG_BASE_FOLDER_PATH = USERDATA_FOLDER_PATH + "logs/crawl/";
	



	
	/*****************************
	 * paths to query logging DB *
	 *****************************/
	public static final String QUERY_LOG_FOLDER_PATH = USERDATA_FOLDER_PATH + "querylog/db/";
	
	
	 /*****************
	 * paths to configuration files *
	 *****************/
	public static final String CONF_FOLDER_PATH = USERDATA_FOLDER_PATH + "conf/";
	
	/**
	 * Separators here are always "/"; Path.getPath swaps them for the platform separator.
	 */
	public static final String REPO_CONFIG_FILE_PATH = CONF_FOLDER_PATH + "repo_config.xml";
	public static final String CONFIG_CONFIG_FILE_PATH = CONF_FOLDER_PATH + "config.xml";
	public static final String CRAWL_CONFIG_FILE_PATH = CONF_FOLDER_PATH + "crawl_config.xml";
	public static final String SEARCH_CONFIG_FILE_PATH = CONF_FOLDER_PATH + "search_config.xml";
	public static final String MIMETYPES_CONFIG_FILE_PATH = CONF_FOLDER_PATH + "mimetypes.xml";
	


	
	
}

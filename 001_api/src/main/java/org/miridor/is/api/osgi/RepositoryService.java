package org.miridor.is.api.osgi;

import java.util.List;

import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.RepositoryNotFoundException;

/**
 * Manages repository configurations addressed by int ID, plus global defaults for mime types and
 * file locations. Methods that persist configuration can throw FileException.
 */
public interface RepositoryService {

	public List<RepositoryInfo> getRepositories() throws FileException;

	public RepositoryInfo getRepositoryInfo(int id) throws RepositoryNotFoundException, FileException;

	/**
	 * Tries to reach the configured repository. The boolean result reports whether it could be
	 * reached, while unknown IDs throw instead.
	 */
	public boolean testConnection(int id) throws RepositoryNotFoundException, FileException;

	public void addRepositoryInfo(RepositoryInfo newRepository) throws FileException;

	/**
	 * Removes the given repository. RepositoryNotFoundException is thrown if it is not registered.
	 */
	public void removeRepositoryInfo(RepositoryInfo oldRepository) throws RepositoryNotFoundException, FileException;

	/**
	 * Replaces a stored configuration, presumably matched by the ID carried in newRepository.
	 */
	public void updateRepositoryInfo(RepositoryInfo newRepository) throws RepositoryNotFoundException, FileException;

	public List<String> getDefaultMimeTypesToExtract();

	/**
	 * Returns whether the mime type was present in the defaults and has been removed.
	 */
	public boolean removeMimeTypeFromDefaults(String mimeType);

	/**
	 * Adds "normal" mime types to the defaults, like text/plain, text/html or html.
	 */
	public void initDefaultMimeTypesToExtract();

	/**
	 * Returns the default contribution url or document repository url. When submitting a document to the semantic
	 * document system, the document will be stored at this url.
	 */
	public String getDefaultContributionURL() ;

	/**
	 * The name keeps the spelling "InComming". It has to match everywhere it is used, including
	 * setDefaultInCommingFilePath.
	 */
	public String getDefaultInCommingFilePath();
	
	/**
	 * Sets the default contribution url or document repository url. When submitting a document to the semantic document
	 * system, the document will be stored at this url.
	 * @throws FileException 
	 */
	public void setDefaultContributionURL(String defaultContributionURL) throws FileException; 

	/**
	 * Persists the new default path, which is why it can throw FileException.
	 */
	public void setDefaultInCommingFilePath(String defaultInCommingFilePath) throws FileException;

}

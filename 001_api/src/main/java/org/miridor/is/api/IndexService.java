package org.miridor.is.api;

import java.util.List;

import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.exception.AuthorizationException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.exception.RepositoryNotFoundException;

public interface IndexService {

  /**
   * All index operations take the auth key first, and a repository that cannot be resolved raises
   * RepositoryNotFoundException.
   */
  boolean exists(String authKey, String uri) throws IndexException, AuthorizationException;

  void addIndexable(String authKey, KnowledgeArtifact ka) throws IndexException, AuthorizationException, RepositoryNotFoundException;

  /**
   * The batch form throws the same exceptions as addIndexable, so one bad artifact can fail the
   * whole call.
   */
  void addIndexables(String authKey, List<KnowledgeArtifact> kas) throws IndexException, AuthorizationException, RepositoryNotFoundException;
  
  void updateIndexable(String authKey, KnowledgeArtifact ka) throws IndexException, AuthorizationException, RepositoryNotFoundException;

  void deleteIndexable(String authKey, KnowledgeArtifact ka) throws IndexException, AuthorizationException, RepositoryNotFoundException;
  
  /**
   * These operations work on a whole repository, chosen by its numeric id and not by an artifact.
   */
  void optimize(String authKey, int repositoryId) throws IndexException, AuthorizationException, RepositoryNotFoundException;
  
  /**
   * Start and stop come as a pair. A reindex that has started keeps running until
   * stopCompleteReIndex is called for the same repository id.
   */
  void startCompleteReIndex(String authKey, int repositoryId) throws IndexException, AuthorizationException, RepositoryNotFoundException;
  
  void stopCompleteReIndex(String authKey, int repositoryId) throws IndexException, AuthorizationException, RepositoryNotFoundException;

  /**
   * Returns true if push indexing is enabled for the repository with the given id.
   * This method should be used by the external index services.
   * @param repositoryId
   * @return
   * @throws IndexException
   * @throws RepositoryNotFoundException
   */
  boolean isPushIndexEnabled(int repositoryId) throws IndexException, RepositoryNotFoundException;

  /**
   * Return true if the Index service is able to handle requests for the
   * Repository <code>repositoryId</code> with the authorisation key 
   * <code>authKey</code>. If the Repository or the Private-Key is not found within
   * the authorisation database, the method will also return false.
   * 
   * @param authKey
   * @param repositoryId
   * @return
   */
  boolean check(String authKey, int repositoryId);
}

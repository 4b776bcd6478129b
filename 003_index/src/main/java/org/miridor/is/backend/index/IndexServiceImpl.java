/*
 * Implements the push-index service: each public operation first checks the repository's
 * push-index settings and auth key through the RepositoryService. It then passes adds, updates and
 * deletes to the IndexManagerService. Alongside the index it keeps a per-repository, file-backed
 * AccessData record of known artifact IDs, each with a date or byte size, and uses it to decide
 * between add and update. The fields accessData and actualRepositoryId hold which repository's
 * record is loaded, and it is reloaded whenever an artifact of another repository arrives. A
 * complete re-index is bracketed by startCompleteReIndex and stopCompleteReIndex, which together
 * drop every recorded ID that was not pushed in between.
 */
package org.miridor.is.backend.index;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.AccessData;
import org.semanticdesktop.aperture.accessor.base.FileAccessData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.IndexService;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.exception.AuthorizationException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.exception.RepositoryNotFoundException;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.api.osgi.RepositoryService;
import org.miridor.is.backend.util.Path;

public class IndexServiceImpl implements IndexService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private IndexManagerService indexManagerService = null;
	private RepositoryService repositoryService;
	/**
	 * -1 means no repository's access data has been marked as loaded yet; it is compared with each
	 * incoming repository ID to decide whether initializeAccessData must run first.
	 */
	private int actualRepositoryId = -1;
	/**
	 * Access data of the repository last loaded; null until the first initialization, and
	 * replaced, not merged, on each switch of repository.
	 */
	private AccessData accessData;
	/**
	 * Each repository's file is this folder plus its numeric ID, resolved through Path.getPath,
	 * e.g. repository 7 uses "userdata/index/accessdata/7".
	 */
	private String ACCESS_DATA_FOLDER = "userdata/index/accessdata/";
	/**
	 * Only repositories with an entry here collect pushed IDs; startCompleteReIndex creates the
	 * entry and stopCompleteReIndex reads it, but does not remove it.
	 */
	private Map<Integer, List<String>> idsOfRepository = new HashMap<Integer, List<String>>();

	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public void setIndexManagerService(IndexManagerService indexManagerService) {
		this.indexManagerService = indexManagerService;
	}

	/**
	 * Turns each failure of checkAutorization into false with its own log line, so callers get a
	 * plain yes or no instead of exceptions.
	 */
	public boolean check(String pushIndexAuthKey, int repositoryId) {

		try {
			logger.info("Checking Authorisation for RepositoryId '"
					+ repositoryId + "'");

			checkAutorization(pushIndexAuthKey, repositoryId);
			return true;
		} catch (AuthorizationException e) {
			logger.error("A wrong AuthKey was given for Repository with ID '"
					+ repositoryId + "'");
			return false;
		} catch (RepositoryNotFoundException e) {
			logger
					.error("Repository with ID '"
							+ repositoryId
							+ "' does not exist in the repo_config.xml of MiriDor IS Backend");
			return false;
		} catch (IndexException e) {
			logger
					.error("Repository with ID '"
							+ repositoryId
							+ "' caused Problems while reading repositories from repo_config.xml of MiriDor IS Backend");
			return false;
		}

	}

	public boolean exists(String pushIndexAuthKey, String id)
			throws IndexException, AuthorizationException {
		logger.info("Check if KnowledgeArtifact '" + id + "' exists");
		try {
			// True when at least one indexed document has this value in its "id" field; any
			// failure of the lookup is wrapped in IndexException.
			return indexManagerService.docFreq("id", id) > 0;
		} catch (Exception e) {
			logger.error("Error while checking for existence of KnowledgeArtifact '"+id+"'");
			
			throw new IndexException(e);
		}
	}

	public boolean isPushIndexEnabled(int repositoryId) throws IndexException,
			RepositoryNotFoundException {
		try {
			return repositoryService.getRepositoryInfo(repositoryId)
					.isPushIndexEnabled();
		} catch (FileException e) {
			// A FileException from reading the repository configuration is reported to callers as
			// an IndexException.
			throw new IndexException(e);
		}
	}

	public void addIndexable(String pushIndexAuthKey,
			KnowledgeArtifact knowledgeArtifact) throws IndexException,
			AuthorizationException, RepositoryNotFoundException {
		String kaId = knowledgeArtifact.getId();
		Integer repositoryId = knowledgeArtifact.getRepository();

		logger.info("Trying to add KnowledgeArtifact '" + kaId + "'");

		// Checked outside the try, so AuthorizationException and RepositoryNotFoundException reach
		// the caller unwrapped, while every later failure becomes an IndexException.
		checkAutorization(pushIndexAuthKey, repositoryId);
		try {
			updateIndexAndAccessData(knowledgeArtifact);
		} catch (Exception e) {
			logger.error("Failed to add KnowledgeArtifact '"+kaId+"'");
			throw new IndexException(e);
		}

	}

	public void addIndexables(String pushIndexAuthKey,
			List<KnowledgeArtifact> knowledgeArtifacts) throws IndexException,
			AuthorizationException, RepositoryNotFoundException {
		logger.info("Trying to add " + knowledgeArtifacts.size()
				+ " KnowledgeArtifacts");
		try {
			// Each artifact is checked against its own repository; a wrong key is logged and that
			// artifact skipped while the rest go on, but any other exception ends the loop and
			// skips the commit.
			for (KnowledgeArtifact knowledgeArtifact : knowledgeArtifacts) {

				Integer repositoryId = knowledgeArtifact.getRepository();

				try {
					checkAutorization(pushIndexAuthKey, repositoryId);
					updateIndexAndAccessData(knowledgeArtifact);
				} catch (AuthorizationException e) {
					logger
							.error("A wrong AuthKey was given for Repository with ID '"
									+ repositoryId + "'", e);
				}
			}
			// One commit is requested for the whole batch, only after every artifact has been
			// handled.
			indexManagerService.requestCommit();
		} catch (Exception e) {
			logger.error("Failed to add " + knowledgeArtifacts.size()
						+ " KnowledgeArtifacts");
			throw new IndexException(e);
		}

	}

	public void deleteIndexable(String pushIndexAuthKey,
			KnowledgeArtifact knowledgeArtifact) throws IndexException,
			AuthorizationException, RepositoryNotFoundException {
		logger.info("Trying to delete KnowledgeArtifact '"
				+ knowledgeArtifact.getId() + "'");

		checkAutorization(pushIndexAuthKey, knowledgeArtifact.getRepository());

		try {
			// Loads the record of the artifact's repository if another one is loaded, so the
			// known-ID test below looks at the right file.
			if (actualRepositoryId != knowledgeArtifact.getRepository()) {
				initializeAccessData(knowledgeArtifact.getRepository());
			}
			// Only IDs recorded in the access data are removed from the index; an ID unknown there
			// leaves the index untouched.
			if (isKnownAccessDataId(knowledgeArtifact.getId())) {
				deleteFromAccessData(knowledgeArtifact);
				indexManagerService.deleteItem(knowledgeArtifact.getId());
			}

			actualRepositoryId = knowledgeArtifact.getRepository();
		} catch (Exception e) {
			logger.error("Failed to delte KnowledgeArtifact '"+knowledgeArtifact.getId()+"'");
			throw new IndexException(e);
		}
	}

	public void updateIndexable(String pushIndexAuthKey,
			KnowledgeArtifact knowledgeArtifact) throws IndexException,
			AuthorizationException, RepositoryNotFoundException {
		logger.info("Trying to update KnowledgeArtifact '"
				+ knowledgeArtifact.getId() + "'");
		checkAutorization(pushIndexAuthKey, knowledgeArtifact.getRepository());
		try {
			// The same path as an add: an ID unknown to the access data is added rather than
			// updated. The wrapped exception carries only a short message, not the cause, which is
			// logged instead.
			updateIndexAndAccessData(knowledgeArtifact);
		} catch (IndexException e) {
			logger.error("Failed to update KnowledgeArtifact '"
					+ knowledgeArtifact.getId() + "'", e);
			throw new IndexException("indexException");
		} catch (FileException e) {
			logger.error("Failed to update KnowledgeArtifact '"
					+ knowledgeArtifact.getId() + "'", e);
			throw new IndexException("fileException");
		}
	}

	public void optimize(String pushIndexAuthKey, int repositoryId)
			throws IndexException, AuthorizationException,
			RepositoryNotFoundException {

		Long optimizeTime = null;

		// The start time is taken only when debug logging is on, so the timing line costs nothing
		// otherwise.
		if (logger.isDebugEnabled()) {
			optimizeTime = System.currentTimeMillis();
		}

		logger.info("trying to optimize Index ...");
		// 1st check if repositoryId exists and push indexing is enabled
		checkAutorization(pushIndexAuthKey, repositoryId);
		// Optimizing is requested from the index manager; the repository ID is used only for the
		// check and the log line.
		indexManagerService.requestOptimize();

		if (logger.isDebugEnabled() && optimizeTime != null) {
			logger.debug("optimize for repository with ID '" + repositoryId
					+ "'" + createPerformanceLogEntry(optimizeTime));
		}

	}

	public void startCompleteReIndex(String pushIndexAuthKey, int repositoryId)
			throws IndexException, AuthorizationException,
			RepositoryNotFoundException {

		Long startTime = null;

		if (logger.isDebugEnabled()) {
			startTime = System.currentTimeMillis();
		}
		logger.info("trying start complete re-indexing of repository with id'"
				+ repositoryId + "'");

		// 1st check if repositoryId exists and push indexing is enabled
		checkAutorization(pushIndexAuthKey, repositoryId);

		Integer repositoryID = Integer.valueOf(repositoryId);

		if (idsOfRepository.containsKey(repositoryID)) {
			idsOfRepository.remove(repositoryID);
		}

		// Any list from an earlier re-index is replaced by an empty one, so only IDs pushed from
		// now on count at stop time.
		idsOfRepository.put(repositoryID, new ArrayList<String>());

		try {
			// Deletes from the index every ID in this repository's access data and clears it, then
			// loads a fresh record and marks it current.
			clearAccessDataAndIndex(repositoryId);
			// reinitialize the AccessData
			initializeAccessData(repositoryId);
			actualRepositoryId = repositoryId;
		} catch (Exception e) {
			throw new IndexException(e);
		}

		if (logger.isDebugEnabled() && startTime != null) {
			logger.debug("startCompleteReIndex for repository with ID '"
					+ repositoryID + "'"
					+ createPerformanceLogEntry(startTime));
		}

	}

	public void stopCompleteReIndex(String pushIndexAuthKey, int repositoryId)
			throws IndexException, AuthorizationException,
			RepositoryNotFoundException {

		checkAutorization(pushIndexAuthKey, repositoryId);
		Long stopTime = null;

		if (logger.isDebugEnabled()) {
			stopTime = System.currentTimeMillis();
		}

		Integer repositoryID = Integer.valueOf(repositoryId);

		// Without a prior start there is no ID list, and nothing is deleted.
		if (idsOfRepository.containsKey(repositoryID)) {
			List<String> kaids = idsOfRepository.get(repositoryID);
			// the access data of another repository may have been loaded since the start
			if (actualRepositoryId != repositoryId) {
				// Reloading here gives access to the stored IDs of this repository, not of the one
				// loaded last.
				try {
					initializeAccessData(repositoryId);
				} catch (FileException e) {
					throw new IndexException(e);
				}
				actualRepositoryId = repositoryId;
			}
			if (accessData != null) {
				// When no artifact was pushed since the start, nothing is deleted, so an empty
				// re-index does not wipe the repository.
				if (kaids.size() > 0) {
					Set<?> accessDataIDs = accessData.getStoredIDs();
					if (accessDataIDs != null) {
						Iterator<?> i = accessDataIDs.iterator();

						while (i.hasNext()) {
							String adId = i.next().toString();
							// An ID pushed during the re-index is kept; every other stored ID is
							// taken as no longer present.
							if (kaids.contains(adId)) {
								logger.debug("KnowledgeArtifact with ID '"
										+ adId
										+ "' is in the accessData of repository with ID '"
										+ repositoryId + "'");
							} else {
								logger
										.debug("Trying to delete Indexable KnowledgeArtifact with id'"
												+ adId + "'");
								try {
									// The ID is removed from the access data only after the index
									// delete succeeds; a failing delete is logged, keeps the ID,
									// and the loop goes on.
									indexManagerService.deleteItem(adId);
									accessData.remove(adId);
								} catch (Exception e) {
									logger
											.error(
													"Problems while removing Indexable KnowledgeArtifact with id'"
															+ adId
															+ "' from the Index",
													e);
								}
							}
						}
						// flush after AccessData was cleard of obsolete IDs
						flushAccessData();
					} else {
						logger.error("Could NOT get IDs from AccessData");
					}
				} else {
					logger
							.info("no KnowledgeArtifact for repository with id'"
									+ repositoryId
									+ "' have been added to the Index during last CompleteReIndexing.");
				}
			}
		} else {
			logger
					.info("'stopCompleteReIndex' was called without calling 'startCompleteReIndex' for Repository with ID'"
							+ repositoryId + "'");
		}

		if (logger.isDebugEnabled() && stopTime != null) {
			logger.debug("stopCompleteReIndex for RepositorID '" + repositoryID
					+ "' " + createPerformanceLogEntry(stopTime));
		}
	}

	private void updateIndexAndAccessData(KnowledgeArtifact knowledgeArtifact)
			throws FileException, IndexException {
		logKnowledgeArtifact(knowledgeArtifact, logger);

		Integer repositoryId = knowledgeArtifact.getRepository();
		String kaId = knowledgeArtifact.getId();
		// While a re-index of this repository is running, the ID is noted so stopCompleteReIndex
		// keeps it.
		if (idsOfRepository.containsKey(repositoryId)) {
			idsOfRepository.get(repositoryId).add(kaId);
		}

		// The Integer is unboxed for this comparison, so an artifact without a repository ID fails
		// here.
		if (actualRepositoryId != repositoryId) {
			initializeAccessData(repositoryId);
		}

		// check if updated or added...
		logger.debug("Scope for KA '" + kaId + "' is '"
				+ knowledgeArtifact.getScope() + "'");

		// The access data decides the operation: a recorded ID is updated in the index, any other
		// is added and then recorded.
		if (isKnownAccessDataId(kaId)) {
			logger.debug("Updating existing item '" + kaId + "'");

			indexManagerService.updateItem(knowledgeArtifact);
			// update accessData
			updateAccessData(knowledgeArtifact);
		} else {
			logger.debug("Adding new item '" + kaId + "'");

			indexManagerService.addItem(knowledgeArtifact);
			addToAccessData(knowledgeArtifact);
		}
		// Set only at the end, so if a step above throws, the next call sees the old ID and loads
		// the record again.
		actualRepositoryId = knowledgeArtifact.getRepository();
	}

	private void checkAutorization(String pushIndexAuthKey, int repositoryId)
			throws AuthorizationException, RepositoryNotFoundException,
			IndexException {
		RepositoryInfo repositoryInfo = null;
		try {
			repositoryInfo = repositoryService.getRepositoryInfo(repositoryId);
		} catch (FileException e) {
			throw new IndexException(e);
		}

		// A repository unknown to the configuration is reported as an authorization failure here,
		// not as RepositoryNotFoundException.
		if (repositoryInfo == null) {
			throw new AuthorizationException(
					"No repository with ID '" + repositoryId
							+ "' is specified in the MiriDor IS Backend!");
		}
		// An unset flag counts as disabled; testing it first keeps the unboxing in the next test
		// from failing.
		if (repositoryInfo.isPushIndexEnabled() == null) {
			throw new AuthorizationException(
					"The 'Push-IndexService' of this MiriDor IS Backend is disabled for repository '"
							+ repositoryInfo.getRepoName() + "'!");
		}
		if (!repositoryInfo.isPushIndexEnabled()) {
			throw new AuthorizationException(
					"The 'Push-IndexService' of this MiriDor IS Backend is disabled for repository '"
							+ repositoryInfo.getRepoName() + "'!");
		}
		// The key must match the stored one exactly, by String.equals.
		if (!repositoryInfo.getPushIndexAuthKey()
				.equals(pushIndexAuthKey)) {
			throw new AuthorizationException("Your authorization key hash '"
					+ pushIndexAuthKey
					+ "' does "
					+ "NOT macht to the one specified in the MiriDor IS Backend "
					+ "for repository '" + repositoryInfo.getRepoName() + "'!");
		}
	}

	/**
	 * Replaces the field with a record read from the repository's file; actualRepositoryId is left
	 * to the caller to set.
	 */
	private void initializeAccessData(int repositoryId) throws FileException {
		File accessDataFile = new File(
				Path.getPath(ACCESS_DATA_FOLDER + String.valueOf(repositoryId)));
		accessData = new FileAccessData(accessDataFile);
		try {
			accessData.initialize();
		} catch (Exception e) {
			throw new FileException(e);
		}

	}

	private void clearAccessDataAndIndex(int repositoryId) throws FileException {
		logger.debug("clear AccessData for repositoryId '" + repositoryId + "'");

		File accessDataFile = new File(
				Path.getPath(ACCESS_DATA_FOLDER + String.valueOf(repositoryId)));

		// With no file there is nothing to remove, and the accessData field is left as it was.
		if (accessDataFile.exists()) {
			logger.debug("Found AccessData for repositoryId '" + repositoryId
					+ "'");
			accessData = new FileAccessData(accessDataFile);
			try {
				accessData.initialize();
				Set<String> ids = accessData.getStoredIDs();

				Iterator<String> idsI = ids.iterator();

				// Delete all the Item belonging to repositoryId from the index

				while (idsI.hasNext()) {
					String idToDelete = idsI.next();
					// A failed delete of one ID is logged and the rest are still tried, so the
					// record is cleared even if some items stay in the index.
					try {
						logger.debug("trying to delete '" + idToDelete + "'");

						indexManagerService.deleteItem(idToDelete);
					} catch (IndexException e) {
						logger.error("Could NOT delete '" + idToDelete
								+ "' from Index", e);
					}
				}

				// now clear the whole AccessData
				accessData.clear();
			} catch (IOException e) {
				throw new FileException(e);
			}
		} else {
			logger.debug("No AccessData found for repositoryId '" + repositoryId
					+ "'");
		}

	}

	/**
	 * Refreshes the stored value for a known ID: a stored "date" is compared with the changed
	 * date, else a stored "byteSize" with the current size, and only a differing value is written.
	 * E.g. stored date "1000" and changed time 2000 store "2000". A stored date never falls back
	 * to the byte size check. With no record loaded it loads the artifact's repository and retries
	 * once.
	 */
	private void updateAccessData(Indexable knowledgeArtifact)
			throws IndexException {
		if (accessData != null) {

			String id = knowledgeArtifact.getId().toString(), accessDataOut = null;

			/*
			 * first check if the accessData contains a stored date value. If
			 * the date value is available this is taken for the update,
			 * otherwise a check is made for the byte size of the document.
			 */
			accessDataOut = accessData.get(id, "date");

			if (accessDataOut != null) {
				// -1 marks an unparsable stored value, which is then skipped with a warning like a
				// missing one.
				long savedValue = -1, updatedValue;

				try {
					savedValue = Long.parseLong(accessDataOut);
				} catch (Exception e) {
					logger.error("Coul NOT parse String to long value!", e);
				}
				if (savedValue != -1
						&& knowledgeArtifact.getChanged() != null) {
					updatedValue = knowledgeArtifact.getChanged().getTime();
					if (savedValue != updatedValue) {
						accessData.put(id, "date",
								String.valueOf(updatedValue));
					}
				} else {
					logger.warn("NO accessData Value for knowledgeArtifact with id "
							+ id);
				}
			} else {
				accessDataOut = accessData.get(knowledgeArtifact.getId()
						.toString(), "byteSize");
				if (accessDataOut != null) {
					long savedValue = -1, updatedValue;

					try {
						savedValue = Long.parseLong(accessDataOut);
					} catch (Exception e) {
						logger.error("Coul NOT parse String to long value!", e);
					}
					if (savedValue != -1
							&& knowledgeArtifact.getSize() > 0) {
						updatedValue = knowledgeArtifact.getSize();
						if (savedValue != updatedValue) {
							accessData.put(id, "byteSize",
									String.valueOf(updatedValue));
						}
					} else {
						logger.warn("NO accessData Value for knowledgeArtifact with id "
								+ id);
					}
				} else {
					logger
							.warn("NO accessData Value for knowledgeArtifact with id "
									+ id);
				}
			}
			flushAccessData();
		} else {
			// After a successful initialization accessData is set, so the retry takes the first
			// branch and does not recurse again.
			if (startInitializeAccessData(knowledgeArtifact)) {
				updateAccessData(knowledgeArtifact);
			} else {
				logger.warn("Could NOT initialize accessData!");
			}
		}
	}

	/**
	 * Records a new ID with the first value available: the created date in milliseconds, else the
	 * changed date, else the byte size. E.g. created null and changed at 5000 ms store "date" =
	 * "5000". A failing getter counts as missing. A size of 0 is stored, only -1 is skipped.
	 */
	private void addToAccessData(Indexable knowledgeArtifact)
			throws IndexException {
		/*
		 * store a date value if available, otherwise store
		 * the 'byteSize' value
		 */
		if (accessData != null) {
			String id = knowledgeArtifact.getId().toString();
			Date tmpDate = null;

			try {
				tmpDate = knowledgeArtifact.getCreated();
			} catch (Exception e) {
				tmpDate = null;
				logger.warn(
						"Unable to get the creation date of knowledgeArtifact with id "
								+ id, e);
			}

			if (tmpDate != null) {
				accessData.put(id, "date", String
						.valueOf(tmpDate.getTime()));
			} else {

				try {
					tmpDate = knowledgeArtifact.getChanged();
				} catch (Exception e) {
					logger.warn(
							"Unable to get the change date of knowledgeArtifact with id "
									+ id, e);
				}

				if (tmpDate != null) {
					accessData.put(id, "date", String
							.valueOf(tmpDate.getTime()));
				} else {
					// crappy help... but store the byte size of this document,
					// so to have at least some hint...
					long size = -1;
					try {
						size =  knowledgeArtifact.getSize();
					} catch (Exception e) {
						size = -1;
						logger
								.error(
										"Error wehn Trying to get the byte size of  knowledgeArtifact with id "
												+ id, e);
					}
					if (size != -1) {
						accessData.put(id, "byteSize",
								String.valueOf(size));
					} else {
						logger
								.warn("There is no Value for setting up AccessData for knowledgeArtifact with id "
										+ id);
					}
				}
			}
			flushAccessData();
		} else {
			if (startInitializeAccessData(knowledgeArtifact)) {
				addToAccessData(knowledgeArtifact);
			} else {
				logger.warn("Could NOT initialize accessData!");
			}
		}
	}

	private void deleteFromAccessData(Indexable knowledgeArtifact)
			throws IndexException {
		if (accessData != null) {
			String id = knowledgeArtifact.getId().toString();
			// Removal is skipped for an unknown ID, but the record is written back either way.
			if (accessData.isKnownId(id)) {
				accessData.remove(id);
			}
			flushAccessData();
		} else {
			if (startInitializeAccessData(knowledgeArtifact)) {
				deleteFromAccessData(knowledgeArtifact);
			} else {
				logger.warn("Could NOT initialize accessData!");
			}
		}
	}

	/**
	 * Writes the record to its file and reads it back; an IOException is only logged, so callers
	 * go on even when nothing was saved.
	 */
	private void flushAccessData() {
		try {
			if (accessData != null) {
				accessData.store();
				// reload the stored data after writing
				accessData.initialize();
			}
		} catch (IOException e) {
			logger.error("Error when trying to flush AccessData", e);
		}
	}

	/**
	 * Loads the access data of the artifact's repository and returns true, or returns false when
	 * the repository ID cannot be read, e.g. when unboxing a null ID throws. actualRepositoryId is
	 * not changed here.
	 */
	private boolean startInitializeAccessData(Indexable knowledgeArtifact)
			throws IndexException {

		int repositoryId = -1;

		try {
			repositoryId = knowledgeArtifact.getRepository();

		} catch (Exception e) {
			repositoryId = -1;
			logger.warn("accessData is NOT initialized!");
		}

		if (repositoryId != -1) {
			try {
				initializeAccessData(repositoryId);
				return true;
			} catch (FileException e) {
				throw new IndexException(e);
			}

		}
		return false;
	}

	private boolean isKnownAccessDataId(String id) {
		if (accessData != null) {
			// Without a loaded record no ID is known, so callers treat the artifact as new.
			return accessData.isKnownId(id);
		} else {
			return false;
		}
	}

	private void logKnowledgeArtifact(KnowledgeArtifact knowledgeArtifact,
			Logger logger) {

		// The content is only turned into a string when debug logging is on.
		if (logger.isDebugEnabled()) {
			logger.debug("knowledgeArtifact.getContent() :: "
					+ knowledgeArtifact.getContent());
		}

	}

	private String createPerformanceLogEntry(Long startTime) {
		// Elapsed milliseconds divided by 1000F give seconds as a float, e.g. 2500 ms gives " took
		// 2.5 sec".
		return " took "
				+ ((System.currentTimeMillis() - startTime) / 1000F) + " sec";
	}

}

/*
 * Drives IndexServiceImpl with a real IndexManager and a proxy RepositoryService that knows three
 * repository ids around a random base. After each batch of writes it waits for the index thread
 * before searching. It checks the key and push-setting rules, and checks that the per-repository
 * access data files under userdata/index/accessdata let a second service instance recognise an
 * item added by the first. It also checks that a re-index removes the repository's earlier items,
 * while items pushed during it and items of another repository are written. Each test removes its
 * items and access data files in finally, because the index and the access data live in the shared
 * home.
 */
package org.miridor.is.backend.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Random;

import org.junit.Test;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.osgi.RepositoryService;
import org.miridor.is.backend.util.Path;

/**
 * The push index service: its authorization rules, and the access data that tells known items
 * from new ones across a restart.
 */
public class IndexServiceImplTest {

	/**
	 * JUnit creates one instance per test method, so each test has its own repository ids repo - 1
	 * to repo + 1 and its own access data file.
	 */
	private final int repo = 200000 + new Random().nextInt(100000);

	@Test
	public void checksKeyAndPushIndexSetting() throws Exception {
		IndexServiceImpl service = service(new IndexManager());

		// check passes only when the key matches the repository's push key and push indexing is
		// enabled for that repository.
		assertTrue(service.check("secret", repo));
		assertFalse(service.check("wrong", repo));
		assertFalse(service.check("secret", repo + 1)); // push indexing not enabled
		assertFalse(service.check("secret", repo + 2)); // unknown repository
	}

	@Test
	public void knownItemsAreUpdatedAfterRestart() throws Exception {
		// A repository's access data is a file named by its id under this folder.
		File accessData = new File(Path.getPath("userdata/index/accessdata/" + repo));
		IndexManager im = new IndexManager();
		KnowledgeArtifact ka = IndexManagerTest.item("push:" + repo, repo, "first");
		try {
			// The first push is an add, and it records the item in the repository's access data
			// file.
			service(im).addIndexable("secret", ka);
			IndexManagerTest.waitForIndexThread();
			assertTrue(accessData.isFile());

			ka.setContent("second");
			// A new IndexManager and a new service act as after a restart: they must read the
			// access data and treat the id as known, so this push replaces the document instead of
			// adding a second one.
			service(new IndexManager()).addIndexable("secret", ka);
			IndexManagerTest.waitForIndexThread();
			// Queried through the first manager; both managers work on the same index in the home.
			assertEquals(1, IndexManagerTest.hits(im, "id", ka.getId()));
			assertEquals(1, IndexManagerTest.hits(im, "content", "second"));

			service(im).deleteIndexable("secret", ka);
			IndexManagerTest.waitForIndexThread();
			assertEquals(0, IndexManagerTest.hits(im, "id", ka.getId()));
		} finally {
			accessData.delete();
		}
	}

	@Test
	public void existsUpdateOptimizeAndReIndex() throws Exception {
		File accessData = new File(Path.getPath("userdata/index/accessdata/" + repo));
		IndexManager im = new IndexManager();
		IndexServiceImpl service = service(im);
		KnowledgeArtifact a = IndexManagerTest.item("push:" + repo + ":a", repo, "first");
		KnowledgeArtifact b = IndexManagerTest.item("push:" + repo + ":b", repo, "second");
		try {
			service.addIndexable("secret", a);
			IndexManagerTest.waitForIndexThread();
			assertTrue(service.exists("secret", a.getId()));
			a.setContent("changed" + repo);
			// updateIndexable replaces the document, so the new content is found exactly once.
			service.updateIndexable("secret", a);
			IndexManagerTest.waitForIndexThread();
			assertEquals(1, IndexManagerTest.hits(im, "content", "changed" + repo));

			// a complete re-index starts by removing the repository's items; the optimize comes with it
			service.optimize("secret", repo);
			service.startCompleteReIndex("secret", repo);
			IndexManagerTest.waitForIndexThread();
			// The item is already gone while the re-index is still running, before
			// stopCompleteReIndex.
			assertFalse(service.exists("secret", a.getId()));
			// b is pushed during the re-index and must survive stopCompleteReIndex.
			service.addIndexable("secret", b);
			IndexManagerTest.waitForIndexThread();
			service.stopCompleteReIndex("secret", repo);
			IndexManagerTest.waitForIndexThread();
			assertEquals(1, IndexManagerTest.hits(im, "id", b.getId()));
		} finally {
			// Cleanup goes through the manager directly, without the service's key check, and
			// waits for the thread before the access data file is deleted.
			im.deleteItem(b.getId());
			IndexManagerTest.waitForIndexThread();
			accessData.delete();
		}
	}

	/**
	 * A re-index of one repository reads and changes its own access data only, while items of
	 * another repository are pushed, deleted or kept in between.
	 */
	@Test
	public void reIndexBesideAnotherRepository() throws Exception {
		// A second repository the proxy also accepts, with its own access data file.
		int other = repo - 1;
		File accessData = new File(Path.getPath("userdata/index/accessdata/" + repo));
		File otherAccessData = new File(Path.getPath("userdata/index/accessdata/" + other));
		IndexManager im = new IndexManager();
		IndexServiceImpl service = service(im);
		KnowledgeArtifact b = IndexManagerTest.item("push:" + repo + ":b", repo, "b");
		KnowledgeArtifact c = IndexManagerTest.item("push:" + other + ":c", other, "c");
		KnowledgeArtifact d = IndexManagerTest.item("push:" + other + ":d", other, "d");
		try {
			service.addIndexable("secret", c);
			// c was pushed just before the re-index of repo started; deleting it afterwards must
			// still reach the index, because c belongs to the other repository.
			service.startCompleteReIndex("secret", repo);
			service.deleteIndexable("secret", c);
			IndexManagerTest.waitForIndexThread();
			assertEquals(0, IndexManagerTest.hits(im, "id", c.getId()));

			service.addIndexable("secret", b);
			// d of the other repository is added while repo is re-indexed and must not be dropped
			// when the re-index stops.
			service.addIndexable("secret", d);
			service.stopCompleteReIndex("secret", repo);
			IndexManagerTest.waitForIndexThread();
			assertEquals(1, IndexManagerTest.hits(im, "id", b.getId()));
			assertEquals(1, IndexManagerTest.hits(im, "id", d.getId()));
		} finally {
			// Deletes all three ids, including c, which is already gone, so nothing of this test
			// stays in the shared index.
			for (KnowledgeArtifact ka : new KnowledgeArtifact[] { b, c, d })
				im.deleteItem(ka.getId());
			IndexManagerTest.waitForIndexThread();
			accessData.delete();
			otherAccessData.delete();
		}
	}

	/**
	 * A service whose repositories repo and repo - 1 take pushes with key "secret", repo + 1 takes
	 * none, and no other repository exists.
	 */
	private IndexServiceImpl service(IndexManager im) {
		IndexServiceImpl service = new IndexServiceImpl();
		service.setIndexManagerService(im);
		// The proxy answers every RepositoryService method alike from its first argument cast to
		// Integer, and returns null for any id outside the three.
		service.setRepositoryService((RepositoryService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RepositoryService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						int id = (Integer) args[0];
						if (id != repo && id != repo + 1 && id != repo - 1)
							return null;
						RepositoryInfo ri = new RepositoryInfo();
						ri.setRepoId(id);
						// Push indexing is off for repo + 1 only; every known repository uses the
						// same key.
						ri.setPushIndexEnabled(id != repo + 1);
						ri.setPushIndexAuthKey("secret");
						return ri;
					}
				}));
		return service;
	}
}

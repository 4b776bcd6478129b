/*
 * Builds the RDF property URIs used to describe items from several sources, as static URI
 * constants grouped by source and item kind in nested classes. Each level declares its own
 * DEFAULT_NS string by appending a segment to its parent's, and each constant is that namespace
 * plus a local name; for example, JSPWIKI.PAGE.AUTHOR is MIRIDOR_IS_ROOT followed by
 * jspwiki/page/author. Nested classes create their URI objects when the class is first
 * initialized, so touching one source does not build the others. The one method, getLastSubPath,
 * returns the last slash-separated segment of any URI, such as the local name of one of these
 * constants.
 */
package org.miridor.is.backend.crawl;

import java.util.StringTokenizer;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Serves only as a holder for nested namespace classes and the one static helper; being abstract,
 * it is never instantiated.
 */
public abstract class TWIS_CRAWL_NS {

	/**
	 * Is a compile-time constant, so every DEFAULT_NS built from it with literal suffixes is also
	 * a constant expression, and the strings do not depend on class initialization order.
	 */
	protected static final String MIRIDOR_IS_ROOT = "http://www.miridor.org/";

	/**
	 * Each nested source class extends its outer class, and each nested DEFAULT_NS hides the
	 * inherited one of the same name, so unqualified DEFAULT_NS inside a class means that class's
	 * own namespace.
	 */
	public static abstract class JSPWIKI extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
				+ "jspwiki/";

		/**
		 * Properties here resolve against PAGE's DEFAULT_NS, not JSPWIKI's, because the field
		 * declared in PAGE hides the inherited one.
		 */
		public static abstract class PAGE extends JSPWIKI {
			public static final String DEFAULT_NS = JSPWIKI.DEFAULT_NS + "page/";

			// related jspwiki:page properties
			public static final URI NAME = new URIImpl(DEFAULT_NS + "name");
			public static final URI URL = new URIImpl(DEFAULT_NS + "url");
			/**
			 * The Java name and the local part differ here (MODIFIED vs lastModified), so anyone
			 * searching stored data must use the string, not the constant name.
			 */
			public static final URI MODIFIED = new URIImpl(DEFAULT_NS + "lastModified");
			public static final URI AUTHOR = new URIImpl(DEFAULT_NS + "author");
			public static final URI VERSION = new URIImpl(DEFAULT_NS + "version");
			public static final URI CONTENT = new URIImpl(DEFAULT_NS + "content");

		}
	}

	/**
	 * Mirrors the JSPWIKI layout under mediawiki/page/, adding CREATED and NAMESPACE and using
	 * modified rather than lastModified as the local part.
	 */
	public static abstract class MEDIAWIKI extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
				+ "mediawiki/";

		/**
		 * For example, NAMESPACE below resolves to MIRIDOR_IS_ROOT followed by
		 * mediawiki/page/namespace.
		 */
		public static abstract class PAGE extends MEDIAWIKI {
			public static final String DEFAULT_NS = MEDIAWIKI.DEFAULT_NS + "page/";

			// related mediawiki:page properties
			public static final URI NAME = new URIImpl(DEFAULT_NS + "name");
			public static final URI URL = new URIImpl(DEFAULT_NS + "url");
			public static final URI CREATED = new URIImpl(DEFAULT_NS + "created");
			public static final URI MODIFIED = new URIImpl(DEFAULT_NS + "modified");
			public static final URI AUTHOR = new URIImpl(DEFAULT_NS + "author");
			public static final URI VERSION = new URIImpl(DEFAULT_NS + "version");
			public static final URI CONTENT = new URIImpl(DEFAULT_NS + "content");
			public static final URI NAMESPACE = new URIImpl(DEFAULT_NS + "namespace");

		}
	}

	/**
	 * Nests three levels deep, so change-log properties sit under cvs/res/change-log/.
	 */
	public static abstract class CVS extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
				+ "cvs/";

		public static abstract class RES extends CVS {
			public static final String DEFAULT_NS = CVS.DEFAULT_NS
					+ "res/";

			/**
			 * Qualifies CHANGE_LOG.DEFAULT_NS explicitly, although the unqualified name would
			 * resolve to the same hiding field.
			 */
			public static abstract class CHANGE_LOG extends RES {
				public static final String DEFAULT_NS = RES.DEFAULT_NS
						+ "change-log/";

				// related cvs:res_change-log properties
				public static final URI URL = new URIImpl(CHANGE_LOG.DEFAULT_NS
						+ "url");
				public static final URI AUTHOR = new URIImpl(
						CHANGE_LOG.DEFAULT_NS + "author");
				public static final URI COMMENT = new URIImpl(
						CHANGE_LOG.DEFAULT_NS + "comment");
				public static final URI DATE = new URIImpl(
						CHANGE_LOG.DEFAULT_NS + "date");
				public static final URI CONTENT = new URIImpl(
						CHANGE_LOG.DEFAULT_NS + "content");
			}
		}
	}

	/**
	 * Keeps all properties on RES under sourcesafe/res/, with no further nesting.
	 */
	public static abstract class SOURCE_SAFE extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
				+ "sourcesafe/";

		public static abstract class RES extends SOURCE_SAFE {
			public static final String DEFAULT_NS = SOURCE_SAFE.DEFAULT_NS
					+ "res/";

			// related sourcesafe:res properties
			public static final URI DATE = new URIImpl(RES.DEFAULT_NS + "date");
			public static final URI AUTHOR = new URIImpl(RES.DEFAULT_NS
					+ "author");
			public static final URI VERSION = new URIImpl(RES.DEFAULT_NS
					+ "version");
			public static final URI COMMENT = new URIImpl(RES.DEFAULT_NS
					+ "comment");
			public static final URI LABEL = new URIImpl(RES.DEFAULT_NS
					+ "label");
			/**
			 * Is a separate local part from COMMENT, so a label's comment and a version's comment
			 * become distinct properties.
			 */
			public static final URI LABELCOMMENT = new URIImpl(RES.DEFAULT_NS
					+ "labelcomment");
			public static final URI FILENAME = new URIImpl(RES.DEFAULT_NS
					+ "filename");
			public static final URI PATHNAME = new URIImpl(RES.DEFAULT_NS
					+ "pathname");
		}
	}

	/**
	 * The namespace segment is the string corba/, which is what ends up in every ADDRESS URI.
	 */
	public static abstract class COBRA extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT + "corba/";

		/**
		 * For example, COMPANY resolves to MIRIDOR_IS_ROOT followed by corba/address/company.
		 */
		public static abstract class ADDRESS extends COBRA {
			public static final String DEFAULT_NS = COBRA.DEFAULT_NS
					+ "address/";

			// related cobra:address properties
			public static final URI CREATED = new URIImpl(ADDRESS.DEFAULT_NS
					+ "created");
			public static final URI CHANGED = new URIImpl(ADDRESS.DEFAULT_NS
					+ "changed");
			public static final URI COMPANY = new URIImpl(ADDRESS.DEFAULT_NS
					+ "company");
			public static final URI LOCATION = new URIImpl(ADDRESS.DEFAULT_NS
					+ "location");
			public static final URI PERSON = new URIImpl(ADDRESS.DEFAULT_NS
					+ "person");
			public static final URI CONTACT = new URIImpl(ADDRESS.DEFAULT_NS
					+ "contact");
			public static final URI INFORMATION = new URIImpl(
					ADDRESS.DEFAULT_NS + "information");
		}
	}

	/**
	 * Declares no DEFAULT_NS of its own, so PAGE below builds directly on the root and page
	 * properties carry no page/ segment.
	 */
	public static abstract class CONFLUENCE_WIKI extends TWIS_CRAWL_NS {

		public static abstract class PAGE extends CONFLUENCE_WIKI {
			/**
			 * Page properties therefore end up as confluence/ plus the local name, e.g.
			 * confluence/title for TITLE.
			 */
			public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
					+ "confluence/";

			// related confluence:page properties
			public static final URI SPACE = new URIImpl(PAGE.DEFAULT_NS
					+ "space");
			public static final URI ID = new URIImpl(PAGE.DEFAULT_NS
					+ "id");
			public static final URI CONTENT = new URIImpl(PAGE.DEFAULT_NS
					+ "content");
			public static final URI URL = new URIImpl(PAGE.DEFAULT_NS
					+ "url");
			public static final URI VERSION = new URIImpl(PAGE.DEFAULT_NS
					+ "version");
			public static final URI CREATOR = new URIImpl(PAGE.DEFAULT_NS
					+ "creator");
			public static final URI MODIFIED = new URIImpl(PAGE.DEFAULT_NS
					+ "modified");
			public static final URI MODIFIER = new URIImpl(PAGE.DEFAULT_NS
					+ "modifier");
			public static final URI PARENT_ID = new URIImpl(PAGE.DEFAULT_NS
					+ "parentId");
			public static final URI TITLE = new URIImpl(PAGE.DEFAULT_NS
					+ "title");
			public static final URI CREATED = new URIImpl(PAGE.DEFAULT_NS
					+ "created");
			public static final URI CONTENT_STATUS = new URIImpl(
					PAGE.DEFAULT_NS + "contentStatus");

			/**
			 * COMMENT and ATTACHMENT both extend PAGE and append their own segment, e.g.
			 * confluence/comment/title, keeping them apart from the page's own TITLE.
			 */
			public static abstract class COMMENT extends PAGE {
				public static final String DEFAULT_NS = PAGE.DEFAULT_NS
						+ "comment/";

				// related confluence:comment properties
				public static final URI CONTENT = new URIImpl(COMMENT.DEFAULT_NS
						+ "content");
				public static final URI TITLE = new URIImpl(COMMENT.DEFAULT_NS
						+ "title");
				/**
				 * The local part is taken exactly as written in the string, which differs from the
				 * CREATOR local parts of PAGE and ATTACHMENT.
				 */
				public static final URI CREATOR = new URIImpl(
						COMMENT.DEFAULT_NS + "sreator");
			}

			/**
			 * The nested COMMENT URI here (confluence/attachment/comment) is a property of an
			 * attachment, unrelated to the COMMENT class above.
			 */
			public static abstract class ATTACHMENT extends PAGE {
				public static final String DEFAULT_NS = PAGE.DEFAULT_NS
						+ "attachment/";

				// related confluence:attachment properties
				public static final URI TITLE = new URIImpl(
						ATTACHMENT.DEFAULT_NS + "title");
				public static final URI CREATED = new URIImpl(
						ATTACHMENT.DEFAULT_NS + "created");
				public static final URI CREATOR = new URIImpl(
						ATTACHMENT.DEFAULT_NS + "creator");
				public static final URI CONTENT_TYPE = new URIImpl(
						ATTACHMENT.DEFAULT_NS + "contentType");
				public static final URI COMMENT = new URIImpl(
						ATTACHMENT.DEFAULT_NS + "comment");
				public static final URI URL = new URIImpl(
						ATTACHMENT.DEFAULT_NS + "url");
			}
		}
	}

	/**
	 * Like CONFLUENCE_WIKI, declares no namespace itself; ISSUE supplies jira/ directly.
	 */
	public static abstract class JIRA extends TWIS_CRAWL_NS {

		/**
		 * Issue properties sit under jira/ with no issue/ segment.
		 */
		public static abstract class ISSUE extends JIRA {
			public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
					+ "jira/";

			// related jira issue properties
			public static final URI REPORTER = new URIImpl(ISSUE.DEFAULT_NS
					+ "reporter");
			public static final URI ASSIGNEE = new URIImpl(ISSUE.DEFAULT_NS
					+ "assignee");
			public static final URI CREATED = new URIImpl(ISSUE.DEFAULT_NS
					+ "created");
			public static final URI DUEDATE = new URIImpl(ISSUE.DEFAULT_NS
					+ "duedate");
			public static final URI DESCRIPTION = new URIImpl(
					ISSUE.DEFAULT_NS + "description");
			public static final URI URL = new URIImpl(ISSUE.DEFAULT_NS
					+ "url");
			public static final URI TYPE = new URIImpl(ISSUE.DEFAULT_NS
					+ "type");
			public static final URI KEY = new URIImpl(ISSUE.DEFAULT_NS
					+ "key");
			/**
			 * MODIFIED maps to the local part updated, not modified.
			 */
			public static final URI MODIFIED = new URIImpl(ISSUE.DEFAULT_NS
					+ "updated");
			public static final URI PROJECT = new URIImpl(ISSUE.DEFAULT_NS
					+ "project");
			public static final URI SUMMARY = new URIImpl(ISSUE.DEFAULT_NS
					+ "summary");

			/**
			 * Comments extend ISSUE and append comment/, e.g. AUTHOR becomes MIRIDOR_IS_ROOT
			 * followed by jira/comment/author.
			 */
			public static abstract class COMMENT extends ISSUE {
				public static final String DEFAULT_NS = ISSUE.DEFAULT_NS
						+ "comment/";

				// related jira comment properties
				public static final URI CONTENT = new URIImpl(COMMENT.DEFAULT_NS
						+ "content");
				public static final URI AUTHOR = new URIImpl(COMMENT.DEFAULT_NS
						+ "author");
				public static final URI CREATED = new URIImpl(
						COMMENT.DEFAULT_NS + "created");
			}
		}
	}

	/**
	 * Unlike the other sources, holds its properties directly with no nested item class, and it is
	 * declared without abstract.
	 */
	public static class BUGZILLA_BUG extends TWIS_CRAWL_NS {

		/**
		 * The namespace segment is the literal buzilla/, which all the constants below inherit.
		 */
		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
				+ "buzilla/";

		// related bug properties
		public static final URI URL = new URIImpl(DEFAULT_NS + "url");
		public static final URI TITEL = new URIImpl(DEFAULT_NS + "titel");
		public static final URI KEYWORDS = new URIImpl(DEFAULT_NS + "keywords");
		public static final URI REPORTER = new URIImpl(DEFAULT_NS + "reporter");
		public static final URI ASSIGNEE = new URIImpl(DEFAULT_NS + "assignee");
		public static final URI PRIORITY = new URIImpl(DEFAULT_NS + "priority");
		public static final URI CREATED = new URIImpl(DEFAULT_NS + "created");
		public static final URI CHANGED = new URIImpl(DEFAULT_NS + "changed");
		public static final URI PRODUCT = new URIImpl(DEFAULT_NS + "product");
		public static final URI COMPONENT = new URIImpl(DEFAULT_NS + "component");
		public static final URI DESCRIPTION = new URIImpl(DEFAULT_NS + "description");
		/**
		 * ID maps to the local part bugid, so the result ends in buzilla/bugid.
		 */
		public static final URI ID = new URIImpl(DEFAULT_NS + "bugid");
		public static final URI STATUS = new URIImpl(DEFAULT_NS + "status");
	}

	public static abstract class XPLANNER extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
				+ "xplanner/";

		/**
		 * TASK does not extend XPLANNER, so it must qualify XPLANNER.DEFAULT_NS; it still reads
		 * MIRIDOR_IS_ROOT through the enclosing class.
		 */
		public static abstract class TASK {
			public static final String DEFAULT_NS = XPLANNER.DEFAULT_NS
					+ "task/";

			// related xplanner:task properties
			public static final URI ID = new URIImpl(TASK.DEFAULT_NS + "id");
			public static final URI NAME = new URIImpl(TASK.DEFAULT_NS + "name");
			/**
			 * MODIFIED maps to the local part lastupdate, giving xplanner/task/lastupdate.
			 */
			public static final URI MODIFIED = new URIImpl(TASK.DEFAULT_NS + "lastupdate");
			public static final URI CREATED = new URIImpl(TASK.DEFAULT_NS + "created");
			public static final URI DESCRIPTION = new URIImpl(TASK.DEFAULT_NS + "description");
			public static final URI PERSONNAME = new URIImpl(TASK.DEFAULT_NS + "personname");
			public static final URI STORYNAME = new URIImpl(TASK.DEFAULT_NS + "storyname");
			public static final URI URL = new URIImpl(TASK.DEFAULT_NS + "url");
		}
	}

	/**
	 * Holds its three properties directly under book/, with TITEL using the local part titel.
	 */
	public static abstract class BOOK extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT
				+ "book/";

		// related book properties
		public static final URI AUTHOR = new URIImpl(DEFAULT_NS + "author");
		public static final URI TITEL = new URIImpl(DEFAULT_NS + "titel");
		public static final URI ISBN = new URIImpl(DEFAULT_NS + "isbn");
	}

	/**
	 * Ticket properties go under otrs/ticket/.
	 */
	public static abstract class OTRS extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT + "otrs/";

		public static abstract class TICKET extends OTRS {
			public static final String DEFAULT_NS = OTRS.DEFAULT_NS + "ticket/";

			public static final URI TITLE = new URIImpl(TICKET.DEFAULT_NS
					+ "title");
			public static final URI PRIORITY = new URIImpl(TICKET.DEFAULT_NS
					+ "priority");
			public static final URI USER = new URIImpl(TICKET.DEFAULT_NS
					+ "user");
			public static final URI CONTENT = new URIImpl(TICKET.DEFAULT_NS
					+ "content");
			public static final URI CREATED = new URIImpl(TICKET.DEFAULT_NS
					+ "created");
			/**
			 * MODIFIED maps to the local part changed.
			 */
			public static final URI MODIFIED = new URIImpl(TICKET.DEFAULT_NS
					+ "changed");
			public static final URI URL = new URIImpl(TICKET.DEFAULT_NS
					+ "url");
		}

	}

	/**
	 * Resource properties go under svn/res/; for example, SIZE becomes MIRIDOR_IS_ROOT followed by
	 * svn/res/size.
	 */
	public static abstract class SVN extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT + "svn/";

		public static abstract class RES extends SVN {
			public static final String DEFAULT_NS = SVN.DEFAULT_NS + "res/";

			public static final URI URL = new URIImpl(RES.DEFAULT_NS + "url");
			public static final URI REVISION = new URIImpl(RES.DEFAULT_NS
					+ "revision");
			/**
			 * MODIFIED maps to changed, as in OTRS.TICKET, but the namespaces differ, so the two
			 * URIs are distinct.
			 */
			public static final URI MODIFIED = new URIImpl(RES.DEFAULT_NS
					+ "changed");
			public static final URI LASTAUTHOR = new URIImpl(RES.DEFAULT_NS
					+ "lastauthor");
			public static final URI NAME = new URIImpl(RES.DEFAULT_NS + "name");
			public static final URI COMMITMESSAGE = new URIImpl(RES.DEFAULT_NS
					+ "commitmessage");
			public static final URI SIZE = new URIImpl(RES.DEFAULT_NS + "size");

		}
	}

	/**
	 * Uses the same local parts as XPLANNER.TASK plus type, but under genesis-world/task/, so none
	 * of its URIs equal XPLANNER's.
	 */
	public static abstract class GENESIS_WORLD extends TWIS_CRAWL_NS {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT + "genesis-world/";

		/**
		 * Constant names here use underscores (PERSON_NAME) while the local parts do not
		 * (personname).
		 */
		public static abstract class TASK extends GENESIS_WORLD {
			public static final String DEFAULT_NS = GENESIS_WORLD.DEFAULT_NS + "task/";
			public static final URI TYPE = new URIImpl(TASK.DEFAULT_NS + "type");
			public static final URI ID = new URIImpl(TASK.DEFAULT_NS + "id");
			public static final URI NAME = new URIImpl(TASK.DEFAULT_NS + "name");
			public static final URI MODIFIED = new URIImpl(TASK.DEFAULT_NS + "lastupdate");
			public static final URI CREATED = new URIImpl(TASK.DEFAULT_NS + "created");
			public static final URI DESCRIPTION = new URIImpl(TASK.DEFAULT_NS + "description");
			public static final URI PERSON_NAME = new URIImpl(TASK.DEFAULT_NS + "personname");
			public static final URI STORY_NAME = new URIImpl(TASK.DEFAULT_NS + "storyname");
			public static final URI URL = new URIImpl(TASK.DEFAULT_NS + "url");
		}
	}

	/**
	 * Neither CONF nor REPO extends the outer class; they reach MIRIDOR_IS_ROOT as nested members
	 * of it.
	 */
	public static abstract class CONF {

		public static final String DEFAULT_NS = MIRIDOR_IS_ROOT + "configuration/";

		/**
		 * Repository properties go under configuration/repository/.
		 */
		public static abstract class REPO {
			public static final String DEFAULT_NS = CONF.DEFAULT_NS + "repository/";

			/**
			 * The local parts below are all lowercase; FILE_SIZE_MAX_BYTE, for example, maps to
			 * file_size_max_bytes.
			 */
			public static final URI SOURCE_TYPE = new URIImpl(REPO.DEFAULT_NS + "sourcetype");
			public static final URI ID = new URIImpl(REPO.DEFAULT_NS + "id");
			public static final URI SCOPE = new URIImpl(REPO.DEFAULT_NS + "scope");
			public static final URI MIMETYPE_ADD = new URIImpl(REPO.DEFAULT_NS + "mimetype_add");
			public static final URI MIMETYPE_REMOVE = new URIImpl(REPO.DEFAULT_NS + "mimetype_remove");
			public static final URI FILE_SIZE_MAX_BYTE = new URIImpl(REPO.DEFAULT_NS + "file_size_max_bytes");
			public static final URI LINK_PATH = new URIImpl(REPO.DEFAULT_NS + "linkpath");
			public static final URI JIRA_PROJECT_KEY = new URIImpl(REPO.DEFAULT_NS + "jira_project");
			public static final URI EXTRACT_ARCHIVE_CONTENTS = new URIImpl(REPO.DEFAULT_NS + "extract_archive_contents");
			public static final URI DOMAIN = new URIImpl(REPO.DEFAULT_NS + "domain");

		}
	}

	/**
	 * Returns the last part of a uri path-iteration
	 * @param uri
	 * @return last part of the path-iteration
	 */
	public static String getLastSubPath(URI uri) {
		// Splits the URI's string form on slash; StringTokenizer skips empty tokens, so doubled
		// and trailing slashes add nothing and a namespace ending in page/ yields page.
		StringTokenizer st = new StringTokenizer(uri.toString(), "/");
		// Starts empty so that a URI whose string is empty or contains only slashes returns an
		// empty string.
		String lastSubPath = "";
		// Keeps overwriting until the tokens run out, so only the final one survives; for a URI
		// ending in jira/comment/author the result is author.
		while (st.hasMoreTokens()) {
			lastSubPath = st.nextToken();
		}
		// Fragments and queries are not split off, so a last segment of a#b comes back whole as
		// a#b.
		return lastSubPath;
	}

}

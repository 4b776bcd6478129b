/* Stand-in for the Aperture framework's ImapCrawler (not served by any registry here): written from its callers in 002_backend (CrawlerFactory, ImapProcessor); the mail server is reached through JavaMail. */
package org.semanticdesktop.aperture.crawler.imap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.crawler.base.CrawlerBase;
import org.semanticdesktop.aperture.crawler.mail.MailMessages;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.imap.ImapDataSource;
import org.semanticdesktop.aperture.datasource.imap.ImapDataSource.ConnectionSecurity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crawls the messages of an IMAP account: the base folder of its ImapDataSource (every folder when
 * it is empty) and all folders below it. A message's id is
 * "imap://user@host[:port]/folder;UIDVALIDITY=v/;UID=n"; messages never change, so a known id is
 * reported unmodified without reading the message. A failed login or folder ends the crawl with
 * FATAL_ERROR, so no message is reported removed.
 */
public class ImapCrawler extends CrawlerBase {

	private static Logger logger = LoggerFactory.getLogger(ImapCrawler.class);

	@Override
	protected ExitCode crawlObjects() {
		ImapDataSource ds = (ImapDataSource) getDataSource();
		String host = ds.getHostname();
		String user = ConfigurationUtil.getUsername(ds.getConfiguration());
		Properties properties = new Properties();
		String protocol = ds.getConnectionSecurity() == ConnectionSecurity.PLAIN ? "imap" : "imaps";
		if (ds.getConnectionSecurity() == ConnectionSecurity.SSL_NO_CERT) {
			properties.put("mail.imaps.ssl.trust", "*");
		}
		Store store = null;
		try {
			store = Session.getInstance(properties).getStore(protocol);
			int colon = host.lastIndexOf(':');
			if (colon < 0) {
				store.connect(host, user, ConfigurationUtil.getPassword(ds.getConfiguration()));
			} else {
				store.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)), user,
						ConfigurationUtil.getPassword(ds.getConfiguration()));
			}
			String prefix = "imap://" + encode(user) + "@" + host + "/";
			String basepath = ds.getBasepath();
			Folder base = basepath == null || basepath.isEmpty() ? store.getDefaultFolder() : store.getFolder(basepath);
			if (!base.exists()) {
				logger.error("There is no folder " + basepath + " on " + host);
				return ExitCode.FATAL_ERROR;
			}
			crawl(base, prefix);
			for (Folder folder : base.list("*")) {
				crawl(folder, prefix);
			}
		} catch (MessagingException | NumberFormatException e) {
			logger.error("Cannot crawl the mail of " + user + " on " + host, e);
			return ExitCode.FATAL_ERROR;
		} finally {
			try {
				if (store != null) {
					store.close();
				}
			} catch (MessagingException e) {
				logger.warn("Cannot close the connection to " + host, e);
			}
		}
		return isStopRequested() ? ExitCode.STOP_REQUESTED : ExitCode.COMPLETED;
	}

	private void crawl(Folder folder, String prefix) throws MessagingException {
		if ((folder.getType() & Folder.HOLDS_MESSAGES) == 0 || isStopRequested()) {
			return;
		}
		folder.open(Folder.READ_ONLY);
		try {
			UIDFolder uidFolder = (UIDFolder) folder;
			String folderId = prefix + encode(folder.getFullName()).replace("%2F", "/") + ";UIDVALIDITY="
					+ uidFolder.getUIDValidity() + "/;UID=";
			Message[] messages = folder.getMessages();
			FetchProfile profile = new FetchProfile();
			profile.add(UIDFolder.FetchProfileItem.UID);
			folder.fetch(messages, profile);
			for (Message message : messages) {
				if (isStopRequested()) {
					return;
				}
				String url = folderId + uidFolder.getUID(message);
				reportAccessingObject(url);
				if (accessData != null && accessData.isKnownId(url)) {
					reportUnmodifiedDataObject(url);
					continue;
				}
				DataObject object;
				try {
					object = MailMessages.newDataObject(url, message, message.getSize(), source,
							getRDFContainerFactory(url));
				} catch (MessagingException | IOException e) {
					logger.warn("Cannot read " + url, e);
					continue;
				}
				if (accessData != null) {
					accessData.put(url, "byteSize", String.valueOf(message.getSize()));
				}
				reportNewDataObject(object);
			}
		} finally {
			folder.close(false);
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
